/*
 * Keeps a disk cache of encrypted config documents and feeds the chosen config to the offline
 * store, IAP and CRM popup managers. initFromResource runs at start: it decrypts a bundled
 * default, loads the cache index, drops expired entries and prefers cached entry 0 over the
 * default. When online it then syncs the user profile. startRefresh runs a RefreshThread that asks
 * the server for newer configs by etag and stores the answers through storeConfig. Server answers
 * arrive on another thread through onResult and are picked up by awaitResponse, which polls shared
 * fields; lastStatus carries the latest result code between these steps.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import com.solsatra.android.GAND.GloftFIEF.S800x480.OfflineStore;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ProductInfo;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ProfileClient;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ScreenInfo;
import com.solsatra.android.wrapper.WrapperState;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class ConfigManager
{
  /**
   * Created lazily by getInstance; all shared state is reached through it.
   */
  private static ConfigManager instance = null;
  /**
   * Shared result code, set by decryptConfig, readCachedConfig, awaitResponse and the refresh
   * thread, and read by the code that follows the setting call.
   */
  static int lastStatus;

  /**
   * Lets loadCache parse the index record once; it stays false after a failed load, so the next
   * call retries.
   */
  private static boolean cacheLoaded = false;
  /**
   * When false, storeConfig still encrypts but returns 0 without touching the cache.
   */
  private static boolean storeEnabled = true;
  /**
   * Cleared while a refresh runs; during that time getCacheCount answers -11.
   */
  static boolean configReady = true;
  /**
   * Set by cancel() to end the spin in waitForSignal.
   */
  private static boolean cancelled = false;

  /**
   * Body of the latest hestia answer, read by the refresh thread and by getAssetUrl.
   */
  String result;
  /**
   * Guards startRefresh so that one RefreshThread runs at a time; the thread clears it when it
   * ends.
   */
  boolean busy = false;
  int requestType;
  /**
   * Filled by onResult from the network thread and consumed by awaitResponse; a pendingCode of -1
   * means there is no answer waiting to be taken.
   */
  private String pendingAction = null;
  private String pendingName = null;
  private volatile int pendingCode = -1;
  private Exception pendingError = null;
  private int pendingHttpCode;
  // each entry holds: expiry time in seconds, record name, etag
  static Vector cacheEntries;
  /**
   * hasError and errorLog are reset at the start of a refresh and of initFromResource, success
   * only by a refresh; errorLog gathers messages in order.
   */
  boolean hasError;
  String errorLog;
  boolean success;

  public ConfigManager()
  {
    // cacheEntries is static, so each new instance starts the shared list over empty; getInstance
    // builds only one.
    cacheEntries = new Vector();
    pendingName = null;
    new ProductInfo();
  }

  public static void cancel()
  {
    cancelled = true;
  }

  public final String getPlaceholder()
  {
    return null;
  }

  /**
   * Spins until cancel() is called, which the profile does once its creation ends.
   */
  private void waitForSignal(ProfileClient profile)
  {
    // Cleared before setup so that an earlier cancel() cannot end this wait at once.
    cancelled = false;
    profile.setup("me", null);
    int waiting = 1;
    do
    {
      if (cancelled) {
        waiting = 0;
      } else {
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException) {}
      }
    } while (waiting != 0);
  }

  final void applyConfig(String config)
  {
    ProductInfo json = new ProductInfo(config);
    if (json.has("game")) {
      json.get("game");
    }
  }

  /**
   * Runs a request off the caller's thread; the work is chosen by the owner's requestType, and
   * busy is released at the end of run.
   */
  static final class RefreshThread extends Thread
  {
    private final ConfigManager owner;
    private Object[] args;

    RefreshThread(ConfigManager owner, Object[] args)
    {
      this.owner = owner;
      this.args = args;
    }

    @Override
    public final void run()
    {
      int i = 0;
      switch (owner.requestType)
      {
      case 0:
        String resourcePath = (String)args[1];
        String deviceId = (String)args[2];
        ConfigManager.lastStatus = ConfigManager.getInstance().initFromResource(resourcePath, deviceId);
        break;
      case 1:
        int j = ((Integer)args[1]).intValue();
        ConfigManager localConfigManager = ConfigManager.getInstance();
        localConfigManager.hasError = false;
        localConfigManager.errorLog = "";
        localConfigManager.success = false;

        // While false, getCacheCount returns -11 instead of touching the cache; the k == 0 pass
        // sets it back on a 304, a stored config or a failed download.
        ConfigManager.configReady = false;

        // The index is loaded and expired entries are dropped before the etags are read, so the
        // requests use the entries still kept.
        localConfigManager.loadCache();
        localConfigManager.purgeExpired();
        // j comes from args[1], which startRefresh sets to 2, so passes k = 0 and k = 1 run unless
        // the loop breaks early.
        for (int k = 0; k < j; k++) {
          String etag = null;
          if (ConfigManager.cacheEntries.size() > k)
          {
            Vector localVector = (Vector)ConfigManager.cacheEntries.elementAt(k);
            etag = (String)localVector.elementAt(2);
            // The cache stores a missing etag as the text "null"; it is turned back into null
            // before sending.
            if (etag.equals("null")) {
              etag = null;
            }
          }
          // The first pass asks for the default config with entry 0's etag, so an unchanged server
          // copy can answer 304.
          if (k == 0)
          {
            ScreenInfo.requestConfig(null, "myprofile", "default", null, etag, "hestiaRefreshConfig");
            localConfigManager.awaitResponse(HestiaRequest.REFRESH_CONFIG, "hestiaRefreshConfig");
          }
          else if (ConfigManager.cacheEntries.size() < k)
          {
            // With k = 1 this runs when the cache is empty: k and j drop to 0 and 1, the default
            // request is sent again, and the loop then ends.
            k--;
            j--;

            ScreenInfo.requestConfig(null, "myprofile", "default", null, etag, "hestiaRefreshConfig");
            localConfigManager.awaitResponse(HestiaRequest.REFRESH_CONFIG, "hestiaRefreshConfig");
          }
          else
          {
            // Later passes build a time string from entry k - 1's expiry and send it with no
            // profile names.
            Vector localVector = (Vector)ConfigManager.cacheEntries.elementAt(k - 1);
            long l = Long.parseLong((String)localVector.elementAt(0));
            // stop at an entry that never expires
            if (l == 2145938400L) {
              break;
            }
            // Example: an expiry of 1000 seconds becomes 1150, so the time sent is 150 seconds
            // past entry k - 1's expiry.
            l = Long.parseLong(String.valueOf(l + 150L));
            // Subtracting the raw offset undoes the offset storeConfig added, so the calendar
            // fields read back match the wall-clock time parsed from the config's expiry, moved on
            // by 150 seconds.
            l = l * 1000 - TimeZone.getDefault().getRawOffset();
            Date localDate = new Date(l);
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTime(localDate);
            l = localCalendar.get(Calendar.YEAR);
            int month = localCalendar.get(Calendar.MONTH) + 1;
            int day = localCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = localCalendar.get(Calendar.MINUTE);
            int second = localCalendar.get(Calendar.SECOND);
            // Builds year-month-day hour:minute:secondZ, the shape storeConfig parses; month and
            // day get a leading zero below 10 but the time fields do not, so 9:05:07 comes out as
            // 9:5:7.
            StringBuffer localObject3 = new StringBuffer();
            localObject3.append((int)l);
            localObject3.append("-");
            if (month > 9) {
              localObject3.append(month);
            } else {
              localObject3.append("0");
              localObject3.append(month);
            }
            localObject3.append("-");
            if (day > 9) {
              localObject3.append(day);
            } else {
              localObject3.append("0");
              localObject3.append(day);
            }
            localObject3.append(" ");
            localObject3.append(hour);
            localObject3.append(":");
            localObject3.append(minute);
            localObject3.append(":");
            localObject3.append(second);
            localObject3.append("Z");
            ScreenInfo.requestConfig(null, null, null, localObject3.toString(), etag, "hestiaRefreshConfig");
            localConfigManager.awaitResponse(HestiaRequest.REFRESH_CONFIG, "hestiaRefreshConfig");
          }
          int status = ConfigManager.lastStatus;
          // A 304 means the cached copy is current; success is set false here, also undoing a true
          // from pass 0, so the post-loop path then only re-inits IAP from the cache.
          if (status == 304)
          {
            if (k == 0) {
              ConfigManager.configReady = true;
            }
            localConfigManager.success = false;
          }
          else if (status == 0)
          {
            // When this pass was sent with a real etag, entry k and every entry after it are
            // removed, with their records, before the new answer is stored.
            if ((etag != null) && (!etag.equals("null"))) {
              localConfigManager.removeFrom(k);
            }
            // The response's Etag header becomes the stored etag; without one, the text "null" is
            // kept in its place.
            String str3 = (String)ScreenInfo.getResponseHeaders().get("Etag");
            if (str3 == null) {
              str3 = "null";
            }
            // i keeps the last store result and becomes lastStatus after the loop.
            i = localConfigManager.storeConfig(localConfigManager.result, str3);
            if (i != 0)
            {
              localConfigManager.hasError = true;
              localConfigManager.errorLog = new StringBuffer(String.valueOf(localConfigManager.errorLog)).append("Config not stored").toString();

              localConfigManager.success = false;
            }
            else if (k == 0)
            {
              ConfigManager.configReady = true;
              localConfigManager.success = true;
            }
          }
          else if (k == 0)
          {
            localConfigManager.hasError = true;
            localConfigManager.errorLog = new StringBuffer(String.valueOf(localConfigManager.errorLog)).append("Failed to download config, error: ").append(status).toString();

            localConfigManager.success = false;

            ConfigManager.configReady = true;
          }
        }
        if (!localConfigManager.hasError) {
          GLLib.log("Configs Succesfully Refreshed");
        } else {
          GLLib.log("Config Refresh Failed");
        }
        // success is true only when pass 0 stored a config and no later pass reset it; then each
        // consumer is rebuilt from whatever cache entry 0 now holds.
        if (localConfigManager.success)
        {
          ConfigManager localObject3 = ConfigManager.getInstance();

          j = localObject3.getCacheCount();
          // -11 means configReady is still false, and the cache is not read.
          if (j != -11) {
            if (j == 0)
            {
              localObject3.hasError = true;
              localObject3.errorLog = new StringBuffer(String.valueOf(localObject3.errorLog)).append("No cached config available").toString();
            }
            else
            {
              String config = localObject3.readCachedConfig();
              if (config != null)
              {
                localObject3.applyConfig(config);
                int k = OfflineStore.getInstance().validate(config);
                if (k != 0)
                {
                  localObject3.hasError = true;
                  localObject3.errorLog = new StringBuffer(String.valueOf(localObject3.errorLog)).append("Failed to refresh offline items with cached config, error: ").append(k).toString();
                }
                k = IapManager.getInstance().initIap(config);
                if (k != 0)
                {
                  localObject3.hasError = true;
                  localObject3.errorLog = new StringBuffer(String.valueOf(localObject3.errorLog)).append("Failed to refresh IAP with cached config, error: ").append(k).toString();
                }
                // State 2 is set even when initIap failed; the else branch below does the same.
                IapManager.getInstance().setState(2);

                CrmPopupManager.getInstance().saveAndReset();

                j = CrmPopupManager.getInstance().parseConfig(config);
                if (j != 0) {
                  // A CRM parse failure is logged but does not set hasError.
                  localObject3.errorLog = new StringBuffer(String.valueOf(localObject3.errorLog)).append("Failed to refresh crm manager with cached config, error: ").append(j).toString();
                }
              }
            }
          }
        }
        else
        {
          // Without a fresh store, IAP is re-initialised from cache entry 0 and marked ready; with
          // an empty cache, readCachedConfig returns null and initIap receives that null.
          String localObject3 = localConfigManager.readCachedConfig();
          IapManager.getInstance().initIap(localObject3);

          IapManager.getInstance().setState(2);
        }
        // Overwrites whatever awaitResponse or readCachedConfig left, so callers see the last
        // store result, or 0 when nothing was stored.
        ConfigManager.lastStatus = i;
        break;
      default:
        break;
      }
      // Cleared after the switch, so startRefresh can launch another thread once this one ends.
      owner.busy = false;
      GLLib.log("thread ended");
    }
  }

  /**
   * Decrypts with GLLib and checks the checksum trailer written by encryptConfig; returns the
   * payload, or null with lastStatus -3 on a decrypt failure and -4 on a checksum mismatch.
   */
  private static byte[] decryptConfig(byte[] data, String key)
  {
    byte[] arrayOfByte = null;
    try
    {
      arrayOfByte = GLLib.decrypt(data, key, true);
    }
    catch (Exception localException1)
    {
      lastStatus = -3;
      return arrayOfByte;
    }
    if (arrayOfByte == null)
    {
      lastStatus = -3;
      return arrayOfByte;
    }
    // layout: 4-byte length, payload, then a checksum of length and payload
    int i = GLLib.readInt(arrayOfByte, 0);
    // Whatever follows the 4-byte length and the payload is the checksum: with a 30-byte buffer
    // and a length of 10, the trailer is 30 - 10 - 4 = 16 bytes.
    byte[] arrayOfByte1 = new byte[arrayOfByte.length - i - 4];

    GLLib.readBytes(arrayOfByte, i + 4, arrayOfByte1);
    String str1;
    try
    {
      str1 = new String(arrayOfByte1, "ISO-8859-1");
    }
    catch (Exception localException2)
    {
      return null;
    }
    // The checksum covers the length field and the payload together, as encryptConfig computed it.
    byte[] arrayOfByte2 = new byte[i + 4];
    System.arraycopy(arrayOfByte, 0, arrayOfByte2, 0, arrayOfByte2.length);

    GLLib.resetChecksum();
    try
    {
      GLLib.updateChecksum(new String(arrayOfByte2, "ISO-8859-1"), "ISO-8859-1");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
    String str2 = GLLib.getChecksum();
    // Both sides are compared as ISO-8859-1 text, so each byte maps to one character.
    if (!str1.equals(str2))
    {
      lastStatus = -4;

      return null;
    }
    arrayOfByte = new byte[i];
    GLLib.readBytes(arrayOfByte2, 4, arrayOfByte);
    // On success lastStatus becomes 0, which callers may read straight after.
    lastStatus = 0;

    return arrayOfByte;
  }

  /**
   * Produces the layout decryptConfig expects: a 4-byte length, the data, then the checksum text
   * of those first bytes in ISO-8859-1, all encrypted; returns null on any failure.
   */
  private static byte[] encryptConfig(byte[] data, String key)
  {
    byte[] arrayOfByte1 = null;
    int i = data.length;
    byte[] arrayOfByte2 = new byte[i + 4];
    byte[] arrayOfByte4 = null;

    // This first buffer exists only to compute the checksum; the output buffer is rebuilt below
    // with room for it.
    GLLib.writeInt(arrayOfByte2, 0, i);
    GLLib.writeBytes(arrayOfByte2, 4, data);

    GLLib.resetChecksum();
    try
    {
      GLLib.updateChecksum(new String(arrayOfByte2, "ISO-8859-1"), "ISO-8859-1");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException1)
    {
      GLLib.log(localUnsupportedEncodingException1.toString());
      return arrayOfByte1;
    }
    String str = GLLib.getChecksum();
    try
    {
      arrayOfByte4 = str.getBytes("ISO-8859-1");
    }
    catch (Exception localException)
    {
      return arrayOfByte1;
    }
    arrayOfByte2 = new byte[i + 4 + arrayOfByte4.length];
    GLLib.writeInt(arrayOfByte2, 0, i);
    GLLib.writeBytes(arrayOfByte2, 4, data);
    GLLib.writeBytes(arrayOfByte2, i + 4, arrayOfByte4);
    try
    {
      arrayOfByte1 = GLLib.encrypt(arrayOfByte2, key, true);
    }
    catch (Exception localException2)
    {
      GLLib.log("Hestia encrypt config fail");
    }
    return arrayOfByte1;
  }

  /**
   * Parses the encrypted filesConfig index into cacheEntries once; returns 0, or -14 for a missing
   * record, a failed decrypt or a triple cut short.
   */
  final int loadCache()
  {
    int k = 0;
    if (!cacheLoaded)
    {
      int i = -1;
      // The local codes -7 and -3 only choose the failure path; the caller always sees -14.
      byte[] arrayOfByte = GLLib.loadRecord("filesConfig");
      if (arrayOfByte == null)
      {
        i = -7;
      }
      else
      {
        arrayOfByte = decryptConfig(arrayOfByte, null);
        if (arrayOfByte == null) {
          i = -3;
        } else {
          i = 0;
        }
      }
      if (i == 0)
      {
        String str = new String(arrayOfByte);

        // The text is a run of triples each ending in ";": "1000;config1000;null;" gives one entry
        // with expiry 1000, record config1000 and no etag. A triple cut short stops parsing and
        // keeps the entries read before it.
        int m = str.indexOf(";");
        while (m >= 0)
        {
          String localObject1 = str.substring(0, m);
          str = str.substring(";".length() + m);
          int n = str.indexOf(";");
          if (n < 0)
          {
            i = -14;
            break;
          }
          String str1 = str.substring(0, n);
          str = str.substring(";".length() + n);
          n = str.indexOf(";");
          if (n < 0)
          {
            i = -14;
            break;
          }
          String str3 = str.substring(0, n);
          str = str.substring(";".length() + n);
          Vector localObject2 = new Vector();
          localObject2.addElement(localObject1);
          localObject2.addElement(str1);
          localObject2.addElement(str3);
          // replace an entry with the same expiry, else append
          String str4 = null;
          String str2 = (String)localObject2.elementAt(0);
          for (int i1 = 0; i1 < cacheEntries.size(); i1++) {
            if (str2.equals((String)((Vector)cacheEntries.elementAt(i1)).elementAt(0)))
            {
              cacheEntries.setElementAt(localObject2, i1);
              str4 = "done";
              break;
            }
          }
          if (str4 == null) {
            cacheEntries.addElement(localObject2);
          }
          m = str.indexOf(";");
        }
      }
      // On failure cacheLoaded stays false, so a later call parses again.
      if (i != 0)
      {
        cacheLoaded = false;
        k = -14;
      }
      else
      {
        cacheLoaded = true;
      }
    }
    return k;
  }

  /**
   * Returns the entry count, 0 when the index cannot be loaded or is empty, and -11 while a
   * refresh has configReady cleared.
   */
  final int getCacheCount()
  {
    if (!configReady)
    {
      return -11;
    }
    if (loadCache() != 0) {
      return 0;
    }
    int i = cacheEntries.size();
    if (i == 0)
    {
      return 0;
    }
    return i;
  }

  /**
   * Removes entries whose expiry in seconds is before now, deleting their records, then rewrites
   * the index.
   */
  final void purgeExpired()
  {
    long l = GLLib.getCurrentTime() / 1000L;

    for (int i = 0; i < cacheEntries.size(); i++)
    {
      Vector localVector = (Vector)cacheEntries.elementAt(i);
      String str = (String)localVector.elementAt(0);

      // The size() > 1 test keeps at least one entry, even an expired one, so this loop never
      // empties the cache.
      if ((Long.parseLong(str) < l) && (cacheEntries.size() > 1))
      {
        String localObject1 = (String)localVector.elementAt(1);
        try
        {
          GLLib.deleteRecord(localObject1);
        }
        catch (Exception ignored) {}

        cacheEntries.removeElementAt(i);
        // Stepping i back rechecks the entry that shifted into this slot.
        i--;
      }
    }
    saveCache();
  }

  /**
   * Reads entry 0; with the cache empty there is none, and lastStatus becomes -5.
   */
  public final String readCachedConfig()
  {
    if (cacheEntries.isEmpty())
    {
      lastStatus = -5;
      return null;
    }
    Object localObject1 = (Vector)cacheEntries.elementAt(0);
    localObject1 = (String)((Vector)localObject1).elementAt(1);

    byte[] arrayOfByte = GLLib.loadRecord((String)localObject1);
    if (arrayOfByte == null)
    {
      lastStatus = -5;
      return null;
    }
    arrayOfByte = decryptConfig(arrayOfByte, null);
    if (arrayOfByte == null)
    {
      lastStatus = -3;

      return null;
    }
    localObject1 = new String(arrayOfByte);
    return (String)localObject1;
  }

  /**
   * Stores a server config: reads its expiry, encrypts it, records an index entry and writes the
   * record. Returns 0 on success, 3 without an expiry field, -2 if encryption fails, -6 if the
   * record write fails and -12 for null or "[]".
   */
  final int storeConfig(String config, String etag)
  {
    Object localObject1;

    // "[]" is treated as an empty answer and is not stored.
    if ((config != null) && (!config.equals("[]")))
    {
      localObject1 = new ProductInfo(config);
      localObject1 = ((ProductInfo)localObject1).get("expiry");
      if (localObject1 == null)
      {
        GLLib.log("config invalid: missing expiry field");
        return 3;
      }
      String str = (String)localObject1;

      localObject1 = encryptConfig(config.getBytes(), null);
      if (localObject1 == null) {
        return -2;
      }
      // Nothing is saved, yet the caller gets 0 as for a stored config.
      if (!storeEnabled)
      {
        return 0;
      }
      long l = 0L;
      // entries without expiry get a fixed far-future time
      if ((str.length() <= 0) || (str.equals("null")))
      {
        l = 2145938400L;
      }
      else
      {
        Calendar localCalendar = Calendar.getInstance();

        // Parses year-month-day hour:minute:secondZ field by field; if any separator is missing, l
        // stays 0 and the config is filed under expiry 0.
        int i = str.indexOf("-");
        if (i > 0)
        {
          int year = Integer.parseInt(str.substring(0, i));
          str = str.substring(i + 1);
          i = str.indexOf("-");
          if (i > 0)
          {
            int month = Integer.parseInt(str.substring(0, i));
            str = str.substring(i + 1);
            i = str.indexOf(" ");
            if (i > 0)
            {
              int day = Integer.parseInt(str.substring(0, i));
              str = str.substring(i + 1);
              i = str.indexOf(":");
              if (i > 0)
              {
                int hour = Integer.parseInt(str.substring(0, i));
                str = str.substring(i + 1);
                i = str.indexOf(":");
                if (i > 0)
                {
                  int minute = Integer.parseInt(str.substring(0, i));
                  str = str.substring(i + 1);
                  i = str.indexOf("Z");
                  if (i > 0)
                  {
                    int second = Integer.parseInt(str.substring(0, i));
                    localCalendar.set(Calendar.YEAR, year);
                    localCalendar.set(Calendar.MONTH, month - 1);
                    localCalendar.set(Calendar.DAY_OF_MONTH, day);
                    localCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    localCalendar.set(Calendar.MINUTE, minute);
                    localCalendar.set(Calendar.SECOND, second);
                    l = localCalendar.getTime().getTime();
                    // Adds the raw zone offset before dividing by 1000; the refresh thread
                    // subtracts the same offset when it turns the expiry back into text.
                    l += TimeZone.getDefault().getRawOffset();
                    l /= 1000L;
                  }
                }
              }
            }
          }
        }
      }
      // The record name embeds the expiry, so two configs with the same expiry share one record
      // and one index slot, the newer replacing the older.
      String localObject2 = new StringBuffer("config").append(l).toString();

      Vector localVector = new Vector();

      localVector.addElement(String.valueOf(l));
      localVector.addElement(localObject2);
      localVector.addElement(etag);
      String str1 = (String)localVector.elementAt(0);
      String str2 = null;
      for (int i = 0; i < cacheEntries.size(); i++) {
        if (str1.equals((String)((Vector)cacheEntries.elementAt(i)).elementAt(0)))
        {
          cacheEntries.setElementAt(localVector, i);
          str2 = "done";
          break;
        }
      }
      if (str2 == null) {
        cacheEntries.addElement(localVector);
      }
      saveCache();

      try
      {
        GLLib.saveRecord(localObject2, (byte[])localObject1);
      }
      catch (Exception localException)
      {
        return -6;
      }
      return 0;
    }
    return -12;
  }

  /**
   * Takes the answer to a "hestia" request from ScreenInfo.
   */
  public static void onResult(int code, String body, String action, int httpCode, Exception error)
  {
    if (action.startsWith("hestia"))
    {
      ConfigManager manager = getInstance();
      manager.result = body;
      manager.pendingHttpCode = httpCode;
      manager.pendingError = error;
      manager.pendingAction = action;
      // pendingCode is volatile and assigned last, so a waiter that sees the new code also sees
      // the body, HTTP code and error written before it.
      manager.pendingCode = code;
    }
  }

  /**
   * Blocks, polling every 100 ms, until a response with this code and action tag arrives (it may
   * have arrived before the wait began); there is no timeout. lastStatus becomes an HTTP code above
   * 200, -1 when no answer came, else 0.
   */
  final void awaitResponse(int code, String action)
  {
    boolean waiting = true;

    do
    {
      if ((pendingCode == code) && (pendingAction.equals(action)))
      {
        // The answer is taken, so it cannot end a later wait.
        pendingCode = -1;
        waiting = false;
      }
      else
      {
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException) {}
      }
    } while (waiting);
    // HTTP 304 gives 304; HTTP 200 without an error gives 0; any code up to 200 with an error
    // gives -1.
    lastStatus = pendingHttpCode > 200 ? pendingHttpCode : pendingError != null ? -1 : 0;
  }

  /**
   * Writes cacheEntries as "expiry;record;etag;" triples, encrypted, to filesConfig; returns 0, -2
   * if encryption fails, -6 if saving fails, and -12 with nothing written when the list is empty.
   */
  private int saveCache()
  {
    int i = 0;

    String str = "";
    for (int j = 0; j < cacheEntries.size(); j++)
    {
      Vector localVector = (Vector)cacheEntries.elementAt(j);

      str = new StringBuffer(String.valueOf(str)).append(localVector.elementAt(0)).toString();
      str = new StringBuffer(String.valueOf(str)).append(";").toString();
      str = new StringBuffer(String.valueOf(str)).append(localVector.elementAt(1)).toString();
      str = new StringBuffer(String.valueOf(str)).append(";").toString();
      str = new StringBuffer(String.valueOf(str)).append(localVector.elementAt(2)).toString();
      str = new StringBuffer(String.valueOf(str)).append(";").toString();
    }
    if (!cacheEntries.isEmpty())
    {
      byte[] arrayOfByte = encryptConfig(str.getBytes(), null);
      if (arrayOfByte == null) {
        i = -2;
      } else {
        try
        {
          GLLib.saveRecord("filesConfig", arrayOfByte);
        }
        catch (Exception localException)
        {
          i = -6;
        }
      }
    }
    else
    {
      i = -12;
    }
    return i;
  }

  /**
   * Deletes the records of entry first and of all entries after it; removeFrom(0) clears the
   * whole cache.
   */
  final int removeFrom(int first)
  {
    for (int i = first; i < cacheEntries.size(); i++)
    {
      Vector localVector = (Vector)cacheEntries.elementAt(i);
      String record = (String)localVector.elementAt(1);

      try
      {
        GLLib.deleteRecord(record);
      }
      catch (Exception localException1)
      {
      }
      cacheEntries.removeElementAt(i);
      // Stepping i back keeps it at first, so the loop runs until the list has shrunk to first
      // entries.
      i--;
    }

    return saveCache();
  }

  /**
   * Blocks the calling thread until the asset URL answer arrives, then returns the body onResult
   * stored in result.
   */
  public final String getAssetUrl(String name)
  {
    ScreenInfo.requestAssetUrl(name, "hestiaGetAssetUrl");
    awaitResponse(HestiaRequest.GET_ASSET_URL, "hestiaGetAssetUrl");
    return result;
  }

  public static ConfigManager getInstance()
  {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  /**
   * Marks IAP state 1 and starts a RefreshThread unless one is running; when busy, it returns
   * false without starting one.
   */
  public final boolean startRefresh(int type)
  {
    boolean bool = false;

    IapManager.getInstance().setState(1);
    Object[] arrayOfObject = new Object[2];
    // Slot 0 picks the refresh branch in RefreshThread.run, and slot 1 is the number of passes it
    // makes.
    arrayOfObject[0] = new Integer(1);
    arrayOfObject[1] = new Integer(2);
    if (!busy)
    {
      busy = true;
      requestType = ((Integer)arrayOfObject[0]).intValue();
      new RefreshThread(this, arrayOfObject).start();
      bool = true;
    }
    return bool;
  }

  /**
   * Sets up the consumers at start-up, records problems in errorLog and hasError, and blocks on
   * profile setup and network answers when online.
   */
  public final int initFromResource(String defaultConfig, String deviceId)
  {
    hasError = false;
    errorLog = "";
    InputStream localInputStream = WrapperState.getResourceAsStream(defaultConfig);
    byte[] arrayOfByte = null;
    try
    {
      // The whole resource is read in one call sized by available(); a read error is only logged.
      arrayOfByte = new byte[localInputStream.available()];
      localInputStream.read(arrayOfByte);
      localInputStream.close();
    }
    catch (Exception localException)
    {
      GLLib.log("Error in read file default game config");
    }
    // The parameter is reused: from here defaultConfig is the decrypted config text, or null if
    // decryption failed.
    arrayOfByte = decryptConfig(arrayOfByte, null);
    if (arrayOfByte == null)
    {
      hasError = true;

      errorLog = new StringBuffer(String.valueOf(errorLog)).append("Default config failed to decrypt,").toString();

      defaultConfig = null;
    }
    else
    {
      defaultConfig = new String(arrayOfByte);
    }
    int i = loadCache();
    String str = null;
    int j = 0;
    if (i == -14)
    {
      errorLog = new StringBuffer(String.valueOf(errorLog)).append("Could not init local data,").toString();
    }
    purgeExpired();
    // Cached entry 0 is used only when the count is positive; -11 and 0 fall through to the
    // default config.
    if (getCacheCount() > 0)
    {
      j = 1;
      str = readCachedConfig();
    }
    if ((str != null) && (j != 0))
    {
      applyConfig(str);

      i = OfflineStore.getInstance().init(str);
      if (i != 0)
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("OfflineItems failed to initialize with the cached game config, err: ").append(i).toString();
        errorLog = new StringBuffer(String.valueOf(errorLog)).append(",").toString();
        // Only OfflineStore falls back to the default config here; IAP and CRM keep using the
        // cached one.
        i = OfflineStore.getInstance().init(defaultConfig);
        if (i != 0)
        {
          errorLog = new StringBuffer(String.valueOf(errorLog)).append("Error initializing OfflineItems with the default game config,").toString();
          hasError = true;
        }
        else
        {
          errorLog = new StringBuffer(String.valueOf(errorLog)).append("OfflineItems initialized with the default game config\n").toString();
        }
      }
      else
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("OfflineItems initialized with the cached game config,").toString();
      }
      i = IapManager.getInstance().initIap(str);
      if (i != 0)
      {
        hasError = true;

        errorLog = new StringBuffer(String.valueOf(errorLog)).append("IAP failed to initialize with the cached game config, error: ").append(i).toString();
        errorLog = new StringBuffer(String.valueOf(errorLog)).append(",").toString();
      }
      else
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("IAP initialized with the cached game config,").toString();
      }
      // IAP state becomes 2 on each branch, whether or not initialisation worked.
      IapManager.getInstance().setState(2);

      CrmPopupManager.getInstance().saveAndReset();

      i = CrmPopupManager.getInstance().parseConfig(str);
      if (i != 0)
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("\nCrmManager failed to initialize,").toString();
      }
    }
    else if (defaultConfig != null)
    {
      errorLog = new StringBuffer(String.valueOf(errorLog)).append("Error getting a stored config, the CrmManager will not be Initialized and Offline Items and IAP will be using the default game config \n").toString();
      applyConfig(defaultConfig);

      if (OfflineStore.getInstance().init(defaultConfig) != 0)
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("Error initializing OfflineItems with the default game config,").toString();
        hasError = true;
      }
      if (IapManager.getInstance().initIap(defaultConfig) != 0)
      {
        errorLog = new StringBuffer(String.valueOf(errorLog)).append("Error initializing IAP with the default game config \n").toString();
      }
      IapManager.getInstance().setState(2);
    }
    else
    {
      IapManager.getInstance().setState(2);
    }
    // When online, the profile is checked first, and device info is sent only when the profile
    // reports status 0.
    if (ScreenInfo.isOnline())
    {
      ProfileClient profile = ProfileClient.getInstance();
      if (profile.isReady())
      {
        String str1 = ScreenInfo.getCredential();
        ProductInfo localProductInfo = new ProductInfo();
        profile.getField("credential", localProductInfo);
        String str2 = (String)localProductInfo.get("credential");
        // a different account is signed in: drop cached configs and reload the profile
        if (!str1.equals(str2))
        {
          // Another account is signed in, so removeFrom(0) deletes every cached config and its
          // record before the profile is recreated.
          removeFrom(0);
          ProfileClient.reset();
          waitForSignal(ProfileClient.getInstance());
          if (ProfileClient.getLastStatus() != 0)
          {
            hasError = true;
            errorLog = new StringBuffer(String.valueOf(errorLog)).append("UserProfile failed to initialize with error ").toString();
            errorLog = new StringBuffer(String.valueOf(errorLog)).append(ProfileClient.getLastStatus()).toString();
            errorLog = new StringBuffer(String.valueOf(errorLog)).append(",").toString();
          }
          else
          {
            String str3 = WrapperState.getOsVersion();
            str2 = WrapperState.getDeviceName();
            i = WrapperState.getSdkVersion();
            ScreenInfo.setDeviceInfo(deviceId, i, str3, str2, "hestiaSetDeviceInfo");
            awaitResponse(HestiaRequest.SET_DEVICE_INFO, "hestiaSetDeviceInfo");
          }
        }
      }
      else
      {
        // The profile is not ready yet, so this waits for its setup to finish, with no timeout.
        waitForSignal(profile);
        if (ProfileClient.getLastStatus() != 0)
        {
          hasError = true;
          errorLog = new StringBuffer(String.valueOf(errorLog)).append("UserProfile failed to initialize with error ").toString();
          errorLog = new StringBuffer(String.valueOf(errorLog)).append(ProfileClient.getLastStatus()).toString();
          errorLog = new StringBuffer(String.valueOf(errorLog)).append(",").toString();
        }
        else
        {
          String str3 = WrapperState.getOsVersion();
          String str2 = WrapperState.getDeviceName();
          i = WrapperState.getSdkVersion();
          ScreenInfo.setDeviceInfo(deviceId, i, str3, str2, "hestiaSetDeviceInfo");
          awaitResponse(HestiaRequest.SET_DEVICE_INFO, "hestiaSetDeviceInfo");
        }
      }
    }
    // Failures are reported through hasError and errorLog, never through the return value.
    return 0;
  }
}

/*
 * A background thread checks the names of running processes against a block list and, on a match,
 * opens ActivityMessage with a localized warning. startMonitoring() creates the singleton, which
 * seeds the list with built-in SHA-256 hex digests and starts downloading a list file. run() waits
 * 5 s and then loops every 5 s. Once the downloaded file exists, it parses the file as a JSON
 * array of objects with "packages" arrays and adds those names to the list. Each pass hashes every
 * process name plus a salt and looks the hash up. All state is static and shared by the starting
 * thread and the monitor thread without locks.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.solsatra.android.wrapper.ScreenConfig;
import com.solsatra.android.wrapper.WrapperState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RunningAppMonitor
        implements Runnable
{

    private static Activity activity;
    /**
     * Name the download is saved under and later read back by run().
     */
    private static String listFileName = "ghqis10k";
    /**
     * Bytes turned into the download URL by new String in init(), using the platform charset.
     */
    private static byte serverUrl[] = {
        104, 116, 116, 112, 115, 58, 47, 47, 105, 97, 
        112, 46, 103, 97, 109, 101, 108, 111, 102, 116, 
        46, 99, 111, 109, 47, 102, 114, 101, 101, 109, 
        105, 117, 109, 47, 103, 111, 108, 100, 47, 97, 
        112, 105, 47, 104, 97, 99, 107, 101, 114, 95, 
        116, 111, 111, 108, 115, 47
    };
    private static RunningAppMonitor instance = null;
    private static Thread thread = null;
    private static boolean isRunning = false;
    private static FileDownloader downloader = null;
    private static String responseBody = null;
    /**
     * Public; once true, run() skips its loop. A later startMonitoring() therefore shows the
     * warning again after the initial 5 s wait.
     */
    public static boolean detected = false;
    /**
     * True until a downloaded file has been parsed; init() sets it again so that a new download is
     * read.
     */
    private static boolean needsFileLoad = true;
    /**
     * 64-character lowercase hex strings, in the same form sha256Hex produces; getInstance copies
     * them into blockedPackages.
     */
    private static final String BLOCKED_PACKAGE_HASHES[] = {
        "3e396a55df7ae61ad8d5bc55e45d6e6a286eca7025d15035779946502495c99a", "69c96a447f0999a41a4ee610215717076435f0f8531a0abd1064f8893c5e5305", "236fb6c67fb3b2e0a522b2e626e691a9235aad481ddbe66c22ea9a5be4d15ba9", "d7a0b54b54e70efc50333188ad59e29d1a3e8667042c2a91297ff3712e94d277", "4c82e2b20d658730ae684012d524918f5c9611bd978e808302065a6ceed46de6", "b7e2f33339d96fde818016ce96ca688eaa27eb3749a70bd8fc4a516c7d299186", "f5a6f17c502d3721776a061cdaba9259a28f92123dd3371a6c03c605650e7247", "679ffb737ad96acc255d6d560876dbb45c70701167c2ed2467e2487eeaf1f05c", "55cc3f0a2d4c5d990a5e4977252354b9e8366dd00d99ce4b0678ae9ef2396068", "f8974b0157c0e1c960fd066191566f85b1d959f7a1a9ad42b0c6429e21d172d3", 
        "fafc98fabade1f34d2fbf3058870372d92950dbe4bcc3d31614d855ee97a2e27", "677185e85caa0684d628d8c67b197856608ce746275cb581800ca5f8619dbf9f", "aeeaae74b491facceddd6c13a932cb8e43c87b8328de90c82bad2c1fb5555f1d", "cc3d09e9ba51e348df4d2d8102ae08ff46d9e2b820e0e80269ce43058c53fdc2", "6fd579f0188c744a996e007f823721101c831e3707d72f3867e1796d25c62e59"
    };
    /**
     * Appended to each process name before hashing, so only digests computed with the same salt
     * can match.
     */
    private static final byte HASH_SALT[] = "HASH_SALT_PLACEHOLDER".getBytes();
    /**
     * Holds the built-in digests plus any names read from the downloaded file; contains() is a
     * linear scan.
     */
    private static ArrayList blockedPackages = new ArrayList();
    /**
     * Indexed in parallel with LangTab, with 21 entries in each. CZ and NL use the EN string, and
     * SC and ZH use the CN string.
     */
    private static int WARN_STRIDS[] = {
        R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_DE, R.string.DECTECT_RUNNING_APP_WARNING_FR, R.string.DECTECT_RUNNING_APP_WARNING_IT, R.string.DECTECT_RUNNING_APP_WARNING_SP, R.string.DECTECT_RUNNING_APP_WARNING_BR, R.string.DECTECT_RUNNING_APP_WARNING_JP, R.string.DECTECT_RUNNING_APP_WARNING_CN, R.string.DECTECT_RUNNING_APP_WARNING_KR, R.string.DECTECT_RUNNING_APP_WARNING_RU, 
        R.string.DECTECT_RUNNING_APP_WARNING_TR, R.string.DECTECT_RUNNING_APP_WARNING_PL, R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_TH, R.string.DECTECT_RUNNING_APP_WARNING_VI, R.string.DECTECT_RUNNING_APP_WARNING_AR, R.string.DECTECT_RUNNING_APP_WARNING_ID, R.string.DECTECT_RUNNING_APP_WARNING_ZT, R.string.DECTECT_RUNNING_APP_WARNING_CN, 
        R.string.DECTECT_RUNNING_APP_WARNING_CN
    };
    private static String warningMsg = "";
    private static AlertDialog warningDialog = null;
    private static String LangTab[] = {
        "EN", "DE", "FR", "IT", "SP", "BR", "JP", "CN", "KR", "RU", 
        "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "SC", 
        "ZH"
    };

    private RunningAppMonitor()
    {
        // Keeps the context as an Activity for showWarning; the cast throws ClassCastException if
        // the context is not an Activity.
        activity = (Activity)WrapperState.getContext();
    }

    /**
     * Not synchronized. The first call seeds the list and starts the download before returning.
     */
    private static RunningAppMonitor getInstance()
    {
        if(instance == null)
        {
            instance = new RunningAppMonitor();
            for(int i = 0; i < BLOCKED_PACKAGE_HASHES.length; i++)
                blockedPackages.add(BLOCKED_PACKAGE_HASHES[i]);

            init();
        }
        return instance;
    }

    public static void startMonitoring()
    {
        // Prevents a second monitor thread while one runs; run() clears the flag when it ends, so
        // monitoring can be started again.
        if(!isRunning)
        {
            isRunning = true;
            thread = new Thread(getInstance());
            thread.start();
        }
    }

    /**
     * Creates the downloader only once. Each call starts a new download and marks the file for
     * re-reading.
     */
    public static void init()
    {
        if(downloader == null)
        {
            downloader = new FileDownloader();
            FileDownloader.setOutputFileName(listFileName);
        }
        downloader.startDownload(new String(serverUrl));
        needsFileLoad = true;
    }

    public static void showWarning()
    {
        // Uses the activity captured when the singleton was built, not the current context.
        Intent intent = new Intent(activity, ActivityMessage.class);
        intent.putExtra("warning_message", warningMsg);
        intent.putExtra("orientation", ScreenConfig.orientation);
        activity.startActivity(intent);
    }

    /**
     * Returns true at the first process whose salted digest is in the list, and false for an empty
     * process list.
     */
    private static boolean isBlockedAppRunning(Context context)
    {
        List processes = WrapperState.getRunningAppProcesses(context);
        boolean found = false;
        String salt = new String(HASH_SALT);
        for(Iterator iterator = processes.iterator(); iterator.hasNext();)
        {
            String procName = ((ActivityManager.RunningAppProcessInfo)iterator.next()).processName;
            String hash = sha256Hex(procName + salt);
            if(blockedPackages.contains(hash))
            {
                found = true;
                break;
            }
        }

        return found;
    }

    private static String sha256Hex(String input)
    {
        StringBuffer hexBuf = new StringBuffer();
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            byte textBytes[] = input.getBytes("UTF-8");
            md.update(textBytes);
            byte hash[] = md.digest();
            for(int i = 0; i < hash.length; i++)
            {
                // Adding 256 forces three hex digits, and substring(1) drops the leading 1, which
                // keeps the zero padding. Example: byte 0x0a gives 266, then "10a", then "0a".
                hexBuf.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
            }

        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // If hashing fails, the string returned is shorter than 64 characters and so never matches
        // a built-in digest.
        return hexBuf.toString();
    }

    /**
     * Returns an index into LangTab and WARN_STRIDS, or 0 (EN) for null, unknown or unsupported
     * codes. A table entry counts only if its code, mapped back to ISO, is the language of some
     * locale Java reports as available. Example: "ja" becomes "jp" at index 6, then "ja" again,
     * and the result is 6 if a Japanese locale exists.
     */
    private static int localeIndex(String langCode)
    {
        int index = 0;
        boolean isSupported = false;
        if(langCode != null)
        {
            String currStr;
            // Turns the ISO codes "es", "ja", "ko" and "in" into "sp", "jp", "kr" and "id" so that
            // they can match LangTab.
            if(langCode.equalsIgnoreCase("es"))
                currStr = "sp";
            else
            if(langCode.equalsIgnoreCase("ja"))
                currStr = "jp";
            else
            if(langCode.equalsIgnoreCase("ko"))
                currStr = "kr";
            else
            if(langCode.equalsIgnoreCase("in"))
                currStr = "id";
            else
                currStr = langCode;
            currStr = currStr.trim();
            for(int i = 0; i < LangTab.length; i++)
            {
                if(currStr.equalsIgnoreCase(LangTab[i]))
                {
                    ArrayList langCodes = new ArrayList();
                    Locale locales[] = Locale.getAvailableLocales();
                    for(int j = 0; j < locales.length; j++)
                    {
                        String lang = locales[j].getLanguage();
                        // zh_TW and pt_BR are recorded as "zt" and "br", so those table codes
                        // match only when such a locale is available.
                        if(locales[j].toString().equalsIgnoreCase("zh_TW"))
                            lang = "zt";
                        else
                        if(locales[j].toString().equalsIgnoreCase("pt_BR"))
                            lang = "br";
                        langCodes.add(lang);
                    }

                    String currStr2 = currStr.toLowerCase();
                    if(currStr2.equalsIgnoreCase("jp"))
                        currStr2 = "ja";
                    else
                    if(currStr2.equalsIgnoreCase("ch") || currStr2.equalsIgnoreCase("sc"))
                        currStr2 = "zh";
                    else
                    if(currStr2.equalsIgnoreCase("id"))
                        currStr2 = "in";
                    else
                    if(currStr2.equalsIgnoreCase("sp"))
                        currStr2 = "es";
                    else
                    if(currStr2.equalsIgnoreCase("kr"))
                        currStr2 = "ko";
                    // A code found in LangTab but with no matching available locale leaves the
                    // index at 0.
                    if(langCodes.indexOf(currStr2) >= 0)
                        isSupported = true;
                    if(isSupported)
                    {
                        index = i;
                        break;
                    }
                }
            }

        }
        return index;
    }

    private static void sleep(long ms)
    {
        try
        {
        	// Any exception, interruption included, is swallowed, so interrupting the thread does
        	// not end the loop.
        	Thread.sleep(ms);
        }
        catch(Exception ex) { }
    }

    public final void run()
    {
        sleep(5000L);
        while(isRunning && !detected) 
        {
            // The file is read only while needsFileLoad is true; until the download exists, each
            // pass just checks the processes.
            if(needsFileLoad && FileDownloader.fileExists(listFileName)) 
            {
                byte fileData[] = FileDownloader.readFileBytes(listFileName);
                // A failed read leaves needsFileLoad set, so the file is tried again on the next
                // pass.
                if(fileData != null) 
                {
                    responseBody = new String(fileData);
                    try
                    {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        for(int i = 0; i < jsonArray.length(); i++)
                        {

                            JSONObject entry = jsonArray.getJSONObject(i);
                            // Each entry needs a "name" string and a "packages" array. A missing
                            // key throws JSONException, which stops parsing the remaining entries,
                            // while names already added stay.
                            entry.getString("name");
                            JSONArray pkgArray = entry.getJSONArray("packages");
                            for(int pi = 0; pi < pkgArray.length(); pi++)
                            {
                                String pkgName = pkgArray.getString(pi);
                                if(!blockedPackages.contains(pkgName))
                                    blockedPackages.add(pkgName);
                            }

                        }

                    }
                    catch(JSONException e)
                    {
                    	e.printStackTrace();
                    }
                    // Cleared even after a JSON error, so a malformed file is not parsed again
                    // until init() runs.
                    needsFileLoad = false;
                }
            }
            if(isBlockedAppRunning(WrapperState.getContext()))
            {
                detected = true;
                break;
            }
            sleep(5000L);
        }
        if(detected)
        {
            // The saved game language takes priority. Otherwise the device locale is used, with
            // zh_TW and pt_BR mapped to "zt" and "br", and any other locale falls back to the
            // device language.
            String lang = WrapperState.getPreferenceString("save_game_language", "", WrapperState.getContext().getPackageName());
            if(lang == null)
                lang = "";
            if(lang.length() == 0)
            {
                String devLang = WrapperState.getDeviceLocale();
                lang = devLang.equalsIgnoreCase("zh_TW") ? "zt" : devLang.equalsIgnoreCase("pt_BR") ? "br" : WrapperState.getDeviceLanguage();
            }
            warningMsg = WrapperState.getActivity().getString(WARN_STRIDS[localeIndex(lang)]);
            showWarning();
        }
        // Clears the flags so that startMonitoring() can launch a new thread.
        thread = null;
        isRunning = false;
    }
}

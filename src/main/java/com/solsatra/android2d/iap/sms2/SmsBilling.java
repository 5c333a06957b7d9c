package com.solsatra.android2d.iap.sms2;

import android.app.Activity;
import android.app.AlertDialog;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * SMS purchase: execute requests a token, the first dialog sends the first message, the second
 * dialog the second, and VerifyThread or handleResponseCode checks the token.
 */
public final class SmsBilling extends PurchaseProfile
{
  /**
   * The three arrays are parallel: index i of countryCodes picks label i of both label arrays.
   */
  private static String[] continueLabels = new String[] { "Continue", "Continuer", "Weiter", "Continuar", "Continua", "Continuar", "Continuar", "Devam", "Продолжить", "Kontynuuj", "继续", "계속", "コンティニュー", "เล่นเกมต่อ", "Tiếp tục" };
  private static String[] cancelLabels = { "Cancel", "Annuler", "Abbrechen", "Cancelar", "Annulla", "Cancelar", "Cancelar", "İptal", "Отмена", "Anuluj", "取消", "취소", "キャンセル", "ยกเลิก", "Hủy bỏ" };
  private static String[] countryCodes = { "EN", "FR", "DE", "ES", "IT", "BR", "PT", "TR", "RU", "PL", "ZH", "KR", "JP", "TH", "VI" };
  static SmsReceiver smsReceiver = null;
  String purchaseUrl;
  String gameCode;
  String productCode;
  String channel;
  String reserved1;
  String reserved2;
  String subscriberId;
  String reserved3;
  String firstNumber;
  String secondNumber;
  String verifyUrl;
  String accessToken;
  String deviceToken;
  /**
   * These initializers read the inherited proxy values at construction; execute reads them again
   * before the request.
   */
  String requestProxyServer = super.proxyServer;
  String requestProxyPort = super.proxyPort;
  String itemPrice;
  String version;
  String firstSmsText;
  String secondSmsText;
  AlertDialog firstDialog;
  AlertDialog secondDialog;
  Activity activity;

  public SmsBilling()
  {
    Locale.getDefault().getLanguage().toUpperCase(Locale.US);
    billingType = AndroidHelper.getString(R.string.k_UMPBilling);
    this.activity = ((Activity)AndroidHelper.getContext());
    // Stored statically so StopReceiverTask can unregister this receiver.
    smsReceiver = new SmsReceiver(this);
  }

  // Lets the sender threads of this package use the inherited check.
  static boolean hasValue(String paramString)
  {
    return isNotEmpty(paramString);
  }

  public static String getContinueLabel()
  {
    // Unknown codes keep index 0, giving "Continue"; "de" becomes "DE", index 2, giving "Weiter".
    String localString = IapManager.getLanguage().toUpperCase(Locale.US);
    int i = 0;
    for (int j = 0; j < countryCodes.length; j++)
      if (localString.compareTo(countryCodes[j]) == 0)
        i = j;
    if (i < continueLabels.length)
      return continueLabels[i];
    return continueLabels[0];
  }

  public static String getCancelLabel()
  {
    String localString = IapManager.getLanguage().toUpperCase(Locale.US);
    int i = 0;
    for (int j = 0; j < countryCodes.length; j++)
      if (localString.compareTo(countryCodes[j]) == 0)
        i = j;
    if (i < cancelLabels.length)
      return cancelLabels[i];
    return cancelLabels[0];
  }

  @Override
  public final void execute(String paramString)
  {
    // Posted first so both dialogs exist before RequestTokenThread shows the first.
    this.activity.runOnUiThread(new ShowDialogsThread(this));
    this.purchaseUrl = vendor;
    this.verifyUrl = gameName;
    this.gameCode = IapManager.getGameCodeIgp();
    this.productCode = paramString;
    this.itemPrice = super.price;
    this.channel = footer;
    this.reserved1 = "0";
    this.reserved2 = "0";
    HttpRequest.prepareDeviceInfo();
    this.deviceToken = AndroidHelper.getDHeader();
    this.version = "R3";
    this.subscriberId = IapManager.getSubscriberId();
    // A missing subscriber id goes as "0" into both the signature and the request.
    if (this.subscriberId == null)
      this.subscriberId = "0";
    this.reserved3 = "0";
    this.firstNumber = deviceId;
    this.secondNumber = sessionKey;
    // RequestTokenThread sends this same timestamp, so it has to travel with the signature.
    String timestamp = Long.toString(System.currentTimeMillis());
    String signature;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      // The signature covers these values joined by "_" in this order; any value changed after
      // this line no longer matches it.
      localMessageDigest.update((this.gameCode + "_" + this.itemPrice + "_" + this.channel + "_" + this.productCode + "_" + this.reserved1 + "_" + this.reserved2 + "_" + this.deviceToken + "_" + this.version + "_" + timestamp + "_" + this.subscriberId + "_SALT_PLACEHOLDER").getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      int[] arrayOfInt = new int[1];
      arrayOfInt[0] = 1;
      // Signum 1 reads the digest as unsigned, and the width is twice the byte count: 16 MD5 bytes
      // give "%032x", keeping leading zeros.
      signature = String.format("%0" + (arrayOfByte.length << 1) + "x", new BigInteger(arrayOfInt[0], arrayOfByte));
    }
    catch (Exception localException)
    {
      IapManager.setResult(3);
      IapManager.setResultCode(-11);
      return;
    }
    this.requestProxyServer = super.proxyServer;
    this.requestProxyPort = super.proxyPort;
    Locale.getDefault().getLanguage().toUpperCase(Locale.US);
    // Checked after signing; a missing game code or device token gives code -5, a missing product
    // code -2, both with result 3.
    if ((!isNotEmpty(this.gameCode)) || (!isNotEmpty(this.deviceToken)))
    {
      IapManager.setResult(3);
      IapManager.setResultCode(-5);
      return;
    }
    if (!isNotEmpty(this.productCode))
    {
      IapManager.setResult(3);
      IapManager.setResultCode(-2);
      return;
    }
    // Result 1 is set before the token request starts.
    IapManager.setResult(1);
    new RequestTokenThread(this, timestamp, signature).start();
  }

  public final void retryVerification(int paramInt)
  {
    new VerifyThread(this, paramInt).start();
  }

  // Verifies a previously saved purchase token, if there is one.
  @Override
  public final boolean handleResponseCode()
  {
    // Blocks the calling thread while polling every 50 ms; status 0 sets result 7, any failure
    // clears cached data, and the return is always true.
    String savedToken = PrefsStore.getSlot15OrNull();
    if (savedToken != null)
    {
      String savedProxyServer = PrefsStore.getSlot(24);
      String savedProxyPort = PrefsStore.getSlot(25);
      String savedVerifyUrl = PrefsStore.getSlot(26);
      HttpRequest.prepareDeviceInfo();
      String deviceToken = AndroidHelper.getDHeader();
      HttpRequest localHttpRequest = new HttpRequest(new DeviceInfo(savedProxyServer, savedProxyPort), true);
      String timestamp = Long.toString(System.currentTimeMillis());
      String signature;
      try
      {
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update((savedToken + "_" + deviceToken + "_" + timestamp + "_SALT_PLACEHOLDER").getBytes());
        byte[] arrayOfByte = localMessageDigest.digest();
        int[] arrayOfInt = new int[1];
        arrayOfInt[0] = 1;
        signature = String.format("%0" + (arrayOfByte.length << 1) + "x", new BigInteger(arrayOfInt[0], arrayOfByte));
      }
      catch (Exception localException1)
      {
        IapManager.clearCachedData();
        return true;
      }
      localHttpRequest.sendVerifyRequest(savedVerifyUrl, savedToken, timestamp, deviceToken, signature);
      while (!localHttpRequest.isDone())
      {
        try
        {
          Thread.sleep(50L);
        }
        catch (Exception localException2)
        {
        }
      }
      if (localHttpRequest.getStatus() != 0)
        IapManager.clearCachedData();
      else
        IapManager.setResult(7);
    }
    return true;
  }
}

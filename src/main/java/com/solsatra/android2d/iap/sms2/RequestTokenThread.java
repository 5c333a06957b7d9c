package com.solsatra.android2d.iap.sms2;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Requests the purchase token and both message texts, then posts the first dialog to the UI
 * thread.
 */
final class RequestTokenThread extends Thread
{
  final SmsBilling owner;
  private String signature;
  private String timestamp;

  RequestTokenThread(SmsBilling billing, String timestamp, String signature)
  {
    this.owner = billing;
    this.timestamp = timestamp;
    this.signature = signature;
  }

  @Override
  public final void run()
  {
    HttpRequest request = new HttpRequest(new DeviceInfo(this.owner.requestProxyServer, this.owner.requestProxyPort), true);
    request.sendPurchaseRequest(this.owner.purchaseUrl, this.owner.gameCode, this.owner.productCode, this.owner.itemPrice, this.owner.channel, this.owner.reserved1, this.owner.reserved2, this.owner.deviceToken, this.owner.version, this.timestamp, this.owner.subscriberId, this.signature);
    String[] response;
    // Polls every 50 ms until the request yields its fields; there is no timeout, so this thread
    // waits as long as the request does.
    while (true)
    {
      response = request.getResponseFields();
      if (response != null)
        break;
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException)
      {
      }
    }
    // A non-zero status ends the purchase with result 3 and that status as the code; no dialog is
    // shown.
    if (request.getStatus() != 0)
    {
      IapManager.setResult(3);
      IapManager.setResultCode(request.getStatus());
      return;
    }
    // response[1] is the token and [2], [3] the two message texts; the token is kept in slot 15 so
    // handleResponseCode can verify it later.
    this.owner.accessToken = response[1];
    PrefsStore.saveIndexed(this.owner.accessToken, 15);
    this.owner.firstSmsText = response[2];
    this.owner.secondSmsText = response[3];
    // firstDialog exists by now because ShowDialogsThread was posted to the UI thread before this
    // thread started.
    this.owner.activity.runOnUiThread(new ShowFirstDialogThread(this));
  }
}

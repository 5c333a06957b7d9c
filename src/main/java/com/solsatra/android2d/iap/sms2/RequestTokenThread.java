package com.solsatra.android2d.iap.sms2;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class RequestTokenThread extends Thread
{
  final SmsBilling owner;
  private String signature;
  private String timestamp;

  RequestTokenThread(SmsBilling paramSmsBilling, String paramString1, String paramString2)
  {
    this.owner = paramSmsBilling;
    this.timestamp = paramString1;
    this.signature = paramString2;
  }

  @Override
  public final void run()
  {
    HttpRequest localHttpRequest = new HttpRequest(new DeviceInfo(this.owner.merchantId, this.owner.merchantKey), true);
    String str1 = this.owner.orderId;
    String str2 = this.owner.sessionId;
    String str3 = this.owner.productCode;
    String str4 = this.owner.deviceId3;
    String str5 = this.owner.channel;
    String str6 = this.owner.reserved1;
    String str7 = this.owner.reserved2;
    String str8 = this.owner.deviceToken;
    String str9 = this.owner.version;
    String str10 = this.timestamp;
    String str11 = this.owner.subscriberId;
    String str12 = this.owner.reserved3;
    String str13 = this.signature;
    localHttpRequest.sendPurchaseRequest(str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str13);
    String[] localObject;
    while (true)
    {
      localObject = localHttpRequest.getResponseFields();
      if (localObject != null)
        break;
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException)
      {
      }
    }
    if (localHttpRequest.getStatus() != 0)
    {
      IapManager.setResult(3);
      IapManager.setResultCode(localHttpRequest.getStatus());
      return;
    }
    this.owner.accessToken = localObject[1];
    PrefsStore.saveIndexed(this.owner.accessToken, 15);
    this.owner.firstSmsText = localObject[2];
    this.owner.secondSmsText = localObject[3];
    this.owner.activity.runOnUiThread(new ShowFirstDialogThread(this));
  }
}

/*
 * Builds and sends the purchase SMS for SMS billing. execute gathers game, order, device, language
 * and subscriber values and packs each into a tagged bit field with BinaryCodec. It pads the bit
 * string to whole bytes, encrypts it with XXTEA under a key taken from a JAD value, and
 * Base32-encodes it into smsBody. sendSms hands smsBody to an SmsSendThread; SmsResultReceiver and
 * the static smsReceiver then handle the send status and the reply. onConfigured stores the
 * profile fields in indexed slots, and getExtraParam restores them.
 */
package com.solsatra.android2d.iap.sms;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.BinaryCodec;
import com.solsatra.android2d.iap.utils.Base32Encoder;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.util.Locale;

public final class SmsBilling extends PurchaseProfile
{
	/**
	 * Filled only by execute; SmsSendThread reads it and, on its first retry, removes the order
	 * prefix from it.
	 */
	String smsBody;
	/**
	 * Each constructor call replaces this shared receiver. SmsResultReceiver registers it after a
	 * successful send; the reply handler or SmsTimeout unregisters it.
	 */
	public static SmsReplyReceiver smsReceiver;
	/**
	 * Counts failed send attempts across SmsSendThread instances; execute resets it to 0 before
	 * the first send.
	 */
	static int retryCount = 0;

	public SmsBilling()
	{
		billingType = AndroidHelper.getString(R.string.k_SMSBilling);

		smsReceiver = new SmsReplyReceiver(this);
	}

	// Lets the helper classes of this package use the inherited check
	static boolean hasText(String value)
	{
		return isNotEmpty(value);
	}
	
	/**
	 * Skips null parts and puts a space after every other part, which is why execute trims
	 * afterwards. Example: "A", null, "XYZ" gives "A XYZ ", trimmed to "A XYZ".
	 */
	private void appendPart(String part)
	{
		if(part != null)
			smsBody += part + " ";
	}
	
	/**
	 * Turns dots and colons into spaces and keeps 5-character tokens whose toInt value is not -1.
	 * With a saved MSISDN, the first token that passes verifyHash is returned at once; otherwise
	 * the last such token wins. Example: "Code: 12345." with nothing saved returns "12345". A text
	 * with no such token returns "-1".
	 */
	public static String extractOrderCode(String smsText)
	{
		String[] tokens = smsText.replace('.',' ').replace(':',' ').split(" ");
		int result = -1;
		String savedMsisdn = PrefsStore.getSavedMsisdn();
		
		for(int i=0; i < tokens.length; i++)
		{
			int code = AndroidHelper.toInt(tokens[i]);
			if(code != -1 && tokens[i].length() == 5)
			{
				if(savedMsisdn != null && savedMsisdn.length() > 0)
				{
					if( AndroidHelper.verifyHash(String.valueOf(code), savedMsisdn) )
						return String.valueOf(code);
				}
				result = code;
			}
		}
		
		return String.valueOf(result);
	}
	
	/**
	 * Starts a new thread on each call, including each retry from SmsSendThread.
	 */
	final void sendSms()
	{
		new SmsSendThread(this).start();
	}

	@Override
	public final void execute(String profileId)
	{
		IapManager.receiverUnregistered = false;
		
		// In debug mode nothing is built or sent and no result is set.
		if(!IapManager.isDebugEnabled())
		{
			IapManager.setBillingActive(true);
			IapManager.setSmsPending(false);
			// Clears the sent flag; SmsResultReceiver sets it to "1" only after the SMS is
			// accepted.
			PrefsStore.putPref(keyNames[0], "0");  
			smsBody = "";
			
			String shortNumber = alias;
			String gameCode = IapManager.getGameCodeIgp();
			String language;
			
			String deviceKey = IapManager.getDeviceKey();
			String jadOrderId = PrefsStore.getSlot(46);
			String gameTag = this.profileId;
			language = IapManager.getLanguage().toUpperCase(Locale.US);

			String msisdn = IapManager.getSubscriberId();
			// "0" stands for an unknown subscriber and later suppresses the "000111" field.
			if(msisdn==null||msisdn.equals(""))
			{
				msisdn = "0";
			}
			
			String deviceId = DeviceInfo.getImei();
			HttpRequest.prepareDeviceInfo();
			String androidId = DeviceInfo.getAndroidId();

			String launchCount = String.valueOf(PrefsStore.getLaunchCount());
			int ctRnd = PrefsStore.getSlot17Int();
			String ctRndCode = "ct"+ctRnd;
			
			String storeNumber = PrefsStore.getSlot(44);
			if(storeNumber == null || storeNumber.equals(""))
				storeNumber = "0";

			String self_txnId = PrefsStore.getSlot(48);
			String s = "";

			if(language == null || language.equals(""))
			{
				language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
			}

			// Missing game, device, order or tag values end with result 3 and code -5, and no SMS
			// is sent. A missing profileId argument (not the field) ends with code -2.
			if(!isNotEmpty(gameCode) || !isNotEmpty(deviceKey) || !isNotEmpty(jadOrderId)|| !isNotEmpty(gameTag))
			{
				IapManager.setResult(3);
				IapManager.setResultCode(-5);
				return;
			}
			else {
				if(!isNotEmpty(profileId))
				{
					IapManager.setResult(3);
					IapManager.setResultCode(-2);
					return;
				}
			}
			
			String blockCode="";
			// Only type "7" gives the header ending "00"; every other type gives "01".
			if(type.equals("7"))
			{
				blockCode = "100000"+"00";
				s= blockCode;
			}
			else{
				blockCode = "100000"+"01";
				s = blockCode;
			}

			
			s += BinaryCodec.encodeField("000000", gameCode);
			s += BinaryCodec.encodeField("000001", deviceKey);
			s += BinaryCodec.encodeField("000010", jadOrderId);
			s += BinaryCodec.encodeField("000011", gameTag);
			s += BinaryCodec.encodeField("000100", language);
			s += BinaryCodec.encodeField("000101", AndroidHelper.getString(R.string.k_INAPPType));
			s += BinaryCodec.encodeField("010000", profileId);
			
			if(!msisdn.equals("0"))
				s += BinaryCodec.encodeField("000111", msisdn);
			
			// Flavor 2 sends the Android ID under tag "011001"; other flavors send the IMEI under
			// the tag from classify, or "111111" when classify returns null. The literal "null" is
			// excluded as well.
			if(deviceId!=null&&!deviceId.equals("null") && IapManager.getFlavor() != 2 )
			{
				String deviceIdCode = BinaryCodec.classify(deviceId);
				if(deviceIdCode == null)
					deviceIdCode = "111111";
				
				s += BinaryCodec.encodeField(deviceIdCode, deviceId);
			}
			
			if(androidId!=null&&!androidId.equals("null") && IapManager.getFlavor() == 2 )
			{
				s += BinaryCodec.encodeField("011001", androidId);
			}
			
			s += BinaryCodec.encodeField("001110", launchCount);
			s += BinaryCodec.encodeField("001111", String.valueOf(ctRnd));
			s += BinaryCodec.encodeField("010110", String.valueOf(storeNumber));
			if(self_txnId!=null&&!self_txnId.equals(""))
				s += BinaryCodec.encodeField("011000", self_txnId);

			// Pads with zero bits so that toBytes gets whole bytes. Example: 203 bits gain 5
			// zeros, giving 208 bits, which is 26 bytes.
			while(s.length()%8 != 0) {
				s += "0";
			}

			byte[] bytesKey = TeaCipher.toKeyBytes(IapManager.getJadValue(AndroidHelper.getString(R.string.k_kSMS)));
			
			byte[] bytes = TeaCipher.xxteaEncrypt(BinaryCodec.toBytes(s), bytesKey);

			Base32Encoder base32Encoder = new Base32Encoder();
			byte[] encodingPart = base32Encoder.encodeBase32(bytes);
			
			String encryptedMessage="";
			encryptedMessage += new String(encodingPart);

			// Parts go in the order short number, order prefix, cipher text. SmsSendThread's retry
			// removes exactly the prefix plus one space.
			appendPart(shortNumber);
			appendPart(IapManager.getJadValue(AndroidHelper.getString(R.string.k_glorder)));
			appendPart(encryptedMessage);

			smsBody = smsBody.trim();
			
			IapManager.setFlagStub(true);

			IapManager.setResult(1);
			
			// Resets the counter so each purchase gets its own retry.
			retryCount = 0;
			sendSms();
		}
	}
	
	@Override
	public final void onConfigured(String parameters)
	{
		// Slots 28 and 30 to 33 are read back by getExtraParam; slot 46 becomes jadOrderId in
		// execute.
		PrefsStore.saveIndexed(parameters, 28);
		PrefsStore.saveIndexed(alias, 30);
		PrefsStore.saveIndexed(serverNumber, 31);
		PrefsStore.saveIndexed(profileId, 32);
		PrefsStore.saveIndexed(type, 33);
		PrefsStore.saveIndexed(IapManager.getItemStore().platformId, 46);
		if(IapManager.isDebugEnabled())
			PrefsStore.saveIndexed(getText("hint_wp8"), 36);
	}
	
	@Override
	public final String getExtraParam()
	{
		// Restores the fields saved by onConfigured before returning the stored parameters.
		alias = PrefsStore.getSlot(30);
		serverNumber = PrefsStore.getSlot(31);
		profileId = PrefsStore.getSlot(32);
		type = PrefsStore.getSlot(33);

		return PrefsStore.getSlot(28);
	}
}

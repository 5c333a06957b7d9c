/*
 * Watches incoming SMS while a purchase awaits confirmation. It acts only when slot 0 is set, slot
 * 5 is not, and the state is 12, which SmsResultReceiver sets after sending. A reply carrying a
 * verified order code marks key 5, stores the encrypted reply in slot 39, stops the timeout and
 * unregisters. A reply with a listed error code fails the purchase with result 3 and code -14.
 * Every exception is swallowed.
 */
package com.solsatra.android2d.iap.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;

//Broadcast receiver for SMS confirmation
public final class SmsReplyReceiver extends BroadcastReceiver
{
	/**
	 * The argument is ignored; the receiver keeps no state.
	 */
	SmsReplyReceiver(SmsBilling sms) {}

	/**
	 * Reads a 9-character window starting at the last "#E-". The code is the first dash plus the
	 * next character, so it comes out negative. The four characters after the second dash are
	 * reversed and must match the device key, ignoring case. Example: "#E-5-4321" gives "-5", and
	 * "4321" reversed is "1234"; with device key "1234" the result is -5. Any mismatch or
	 * exception gives 0; with no marker, the index -1 makes substring throw.
	 */
	private static int parseErrorCode(String error_sms_body){
		int error_code = 0;

		int index =  error_sms_body.lastIndexOf("#E-");

		if(error_sms_body.length() >= index+9){
			try{
				String error_code_string = error_sms_body.substring(index, index+9);

				int first_ = error_code_string.indexOf("-");
				int last_ =  error_code_string.lastIndexOf("-");
				
				if(first_ < last_){
					String error_code_find = error_code_string.substring(first_, first_+2);
					String mask_string = error_code_string.substring(last_+1, last_+5);

					mask_string = ""+mask_string.charAt(3)+mask_string.charAt(2)+mask_string.charAt(1)+mask_string.charAt(0);

					if(mask_string.equalsIgnoreCase(IapManager.getDeviceKey()))
						error_code = java.lang.Integer.parseInt(error_code_find);

				}

			}catch(Exception e){
			}

		}

		return error_code;
	}


	@Override
	public final void onReceive(Context context, Intent intent) {
		
		try 
		{
    		if(AndroidHelper.getContext() == null)
    			AndroidHelper.setContext(context);

			IapManager.getState();
			
			if(PrefsStore.isSlot0Set() == true && PrefsStore.isSlot5Set() == false)
			{
				if( IapManager.getState() == 12 ) 
				{

					Bundle extras = intent.getExtras();
					if (extras!= null)
					{
						//get the object by "pdus"
						Object[] pdus = (Object[]) extras.get("pdus");
						SmsMessage[] messages = new SmsMessage[pdus.length];
						// fill array of SMS messages 
						for (int i = 0; i < messages.length; i++)
						{
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							String sms = messages[i].getMessageBody();
							
							// The order code must also pass IapManager.verifyMsisdn before the
							// purchase counts as confirmed.
							String msisdnStr = SmsBilling.extractOrderCode(sms);
							if (!msisdnStr.equals("") && (IapManager.verifyMsisdn(msisdnStr)))
							{
								PrefsStore.putPref(BillingBase.keyNames[5], "1");  
								PrefsStore.saveIndexed(AndroidHelper.encryptReceipt(sms), 39);
								SmsTimeout.stop();
								AndroidHelper.getContext().unregisterReceiver(this);
								
								// Returning here leaves any later PDUs in the same broadcast
								// unread.
								return;
							}								
							else
							{								
								int error_code = parseErrorCode(sms);
								if(error_code != 0){

									boolean found = false; 

									// Only codes listed in BillingBase.errorCodes end the
									// purchase; any other code is ignored and waiting continues.
									for(int j =0;j<BillingBase.errorCodes.length; j++){
										if(BillingBase.errorCodes[j] == error_code){
											found = true;
											break;
										}
									}

									if(found){

										IapManager.setSmsPending(false);
										IapManager.setResult(3);
										IapManager.setResultCode(-14);
										PrefsStore.putPref(BillingBase.keyNames[0], "0");  
										SmsTimeout.stop();	
										try{
											AndroidHelper.getContext().unregisterReceiver(this);
										}catch(Exception e1){}
									}

								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) { }
	}
}

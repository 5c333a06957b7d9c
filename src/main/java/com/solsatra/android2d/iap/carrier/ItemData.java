/*
 * Describes one purchasable billing profile and converts it to and from a single ';'-separated
 * line, which is the form OfflineCheck keeps in preferences. parse undoes toString field by field.
 * The country part uses Carrier's name(code:network:mcc|...) layout, and the operators are joined
 * by '¬' in Operator's name(code|...) layout. Helper queries classify the profile by its name and
 * delivery type. The operator id is recomputed through FlowMessages on a successful parse instead
 * of being written out.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.utils.AndroidHelper;

import java.util.ArrayList;

public final class ItemData
{
	String id = null;
	String name = null;
	Carrier country = null;
	ArrayList<Operator> carriers = null;
	String formattedPrice = null;
	String bonus = null;
	String deliveryType = null;
	float basePrice = 1f;
	float gamePrice = 0f;
	String alias = null;
	String serverNumber = null;
	String type = null;
	String tncProfileSet = null;
	String pricePoint = null;
	String support = null;
	String currencyIso = null;
	/**
	 * Default operator id until parse or OfflineCheck.save replaces it through
	 * FlowMessages.getOperatorId.
	 */
	int operatorId = 8;
	String billType = "SILENT";
	String proxy = "";
	String port = "";
	String billingUrl = null;
	int flowId = 0;

	public ItemData()
	{
		country = new Carrier();
		carriers = new ArrayList<>();
	}

	// Reads the ';'-separated form written by toString()
	public static ItemData parse(String profileData)
	{
		ItemData profile;
		try
		{
			profile = new ItemData();
			// String.split drops trailing empty fields, so a line whose proxy and port are empty
			// yields 18 parts; that is why parts 18 and 19 are read only when present.
			String[] dataParts = profileData.split(";");
			profile.id = dataParts[0];
			profile.name = dataParts[1];
			String carrierString = dataParts[2];
			Carrier carrier = new Carrier();
			if (AndroidHelper.isNotEmpty(carrierString))
			{
				// lastIndexOf lets the name itself contain '(', because everything before the last
				// '(' is taken as the name.
				int carrierNamePos = carrierString.lastIndexOf('(');
				if (carrierNamePos == -1)
				{
					carrier.name = carrierString;
				}
				else
				{
					carrier.name = carrierString.substring(0, carrierNamePos);
					int carrierNamePos2 = carrierString.lastIndexOf(')');
					// In "Name()" the ')' directly follows '(', so the country keeps only its name
					// and the defaults -1 and null.
					if (carrierNamePos2 != carrierNamePos + 1)
					{
						String carrierData = carrierString.substring(carrierNamePos + 1, carrierNamePos2).trim();
						if (AndroidHelper.isNotEmpty(carrierData))
						{
							// Only the text before the first ':' is the code, and if it contains a
							// comma only the digits after the last comma are parsed, so "a,44"
							// gives 44; a missing ':' throws and makes the whole parse return
							// null.
							int idEnd = carrierData.indexOf(':');
							String countryData = carrierData.substring(0, idEnd);
							int idKey = countryData.lastIndexOf(',');
							if (idKey != -1)
							{
								carrier.countryCode = Integer.parseInt(countryData.substring(idKey + 1));
							}
							else
							{
								carrier.countryCode = Integer.parseInt(countryData);
							}
							String allData = carrierData.substring(idEnd + 1);
							int allDataEnd = allData.indexOf(':');
							// Without a second ':' the rest is the network and no MCC codes are
							// read.
							if (allDataEnd == -1)
							{
								carrier.network = allData;
							}
							else
							{
								carrier.network = allData.substring(0, allDataEnd);
								String mccMncList = allData.substring(allDataEnd + 1);
								if (AndroidHelper.isNotEmpty(mccMncList))
								{
									String[] mccMncCodes = mccMncList.trim().split("\\|");
									for (int i = 0; i < mccMncCodes.length; ++i)
									{
										carrier.addMcc(Integer.parseInt(mccMncCodes[i]));
									}
								}
							}
						}
					}
				}
			}
			profile.country = carrier;
			// Operators are separated by '¬'; an empty entry, including an empty field 3, still
			// adds an Operator with a null name.
			String[] carrierData = dataParts[3].split("¬");
			for (int i = 0; i < carrierData.length; ++i)
			{
				ArrayList<Operator> operators = profile.carriers;
				String carrierName = carrierData[i];
				Operator operatorObj = new Operator();
				if (AndroidHelper.isNotEmpty(carrierName))
				{
					int idKey = carrierName.lastIndexOf('(');
					if (idKey == -1)
					{
						operatorObj.name = carrierName;
					}
					else
					{
						operatorObj.name = carrierName.substring(0, idKey);
						int idEnd = carrierName.lastIndexOf(')');
						if (idEnd != idKey + 1)
						{
							String mccMncData = carrierName.substring(idKey + 1, idEnd).trim();
							if (AndroidHelper.isNotEmpty(mccMncData))
							{
								String[] mccMncCodes = mccMncData.split("\\|");
								if (mccMncCodes != null)
								{
									int j = 0;
									for (; j < mccMncCodes.length; ++j)
									{
										operatorObj.addMccMnc(mccMncCodes[j]);
									}
								}
							}
						}
					}
				}
				operators.add(operatorObj);
			}
			profile.formattedPrice = dataParts[4];
			profile.bonus = dataParts[5];
			profile.deliveryType = dataParts[6];
			// Commas become dots so a value written as "1,99" parses as 1.99.
			profile.basePrice = Float.parseFloat(dataParts[7].replace(',', '.'));
			profile.flowId = AndroidHelper.toInt(dataParts[8]);
			profile.gamePrice = Float.parseFloat(dataParts[9].replace(',', '.'));
			profile.alias = dataParts[10];
			// toString writes either the billing URL or the server number into this one slot, so
			// parse copies it into both fields.
			profile.serverNumber = dataParts[11];
			profile.billingUrl = dataParts[11];
			profile.type = dataParts[12];
			profile.tncProfileSet = dataParts[13];
			profile.pricePoint = dataParts[14];
			profile.support = dataParts[15];
			profile.currencyIso = dataParts[16];
			profile.billType = dataParts[17];
			if (dataParts.length >= 19)
			{
				profile.setProxy(dataParts[18]);
				profile.setPort(dataParts.length >= 20 ? dataParts[19] : "");
			}
			// The operator id is not read from the string; it is always recomputed.
			profile.operatorId = FlowMessages.getOperatorId(profile);
		}
		catch (Exception exception)
		{
			// Any missing field or bad number ends up here; the caller gets null, and OfflineCheck
			// skips that entry.
			profile = null;
		}
		return profile;
	}

	private boolean isOpenMarket()
	{
		// Case-insensitive substring match on the profile name, so name must be non-null.
		return this.name.toLowerCase().contains("Open Market".toLowerCase());
	}

	private boolean isOtherCarriers()
	{
		return this.name.toLowerCase().contains("Other carriers".toLowerCase());
	}

	public final void setProxy(String newProxy)
	{
		proxy = (newProxy != null) ? newProxy : "";
	}

	public final void setPort(String newPort)
	{
		port = (newPort != null) ? newPort : "";
	}

	public final String getBillingName()
	{
		// Case-insensitive; any delivery type other than http, including SMS, gets the SMS label.
		if (deliveryType.equalsIgnoreCase("http"))
		{
			return AndroidHelper.getString(R.string.k_HTTPBilling);
		}
		else
		{
			return AndroidHelper.getString(R.string.k_SMSBilling);
		}
	}

	public final boolean hasSingleCarrier()
	{
		// True for at most one operator, and never for the generic open-market or other-carriers
		// profiles.
		return (carriers.size() <= 1)
			&& (!isOpenMarket())
			&& (!isOtherCarriers());
	}

	public final int getCarrierKind()
	{
		// Open market is tested first, so a name matching both returns 1; 0 means a named carrier.
		if (isOpenMarket())
		{
			return 1;
		}
		if (isOtherCarriers())
		{
			return 2;
		}
		return 0;
	}

	/**
	 * Emits fields in the order parse reads them, each followed by ';', so the line ends with a
	 * trailing ';'. The operator id is not written.
	 */
	@Override
	public final String toString()
	{
		String profileString = id + ';';
		profileString += name + ';';
		profileString += country.toString() + ';';
		for (int i = 0; i < carriers.size(); ++i)
		{
			profileString += carriers.get(i).toString();
			if (i < carriers.size() - 1)
			{
				profileString += '¬';
			}
		}
		profileString += ';';
		profileString += formattedPrice + ';';
		profileString += bonus + ';';
		profileString += deliveryType + ';';
		profileString += basePrice + ";";
		profileString += flowId + ";";
		profileString += gamePrice + ";";
		profileString += alias + ';';
		// Slot 11 holds billingUrl for HTTP profiles and serverNumber otherwise, chosen by
		// comparing the localized billing labels.
		if ((getBillingName().equalsIgnoreCase(AndroidHelper.getString(R.string.k_HTTPBilling))))
		{
			profileString += billingUrl + ';';
		}
		else
		{
			profileString += serverNumber + ';';
		}
		profileString += type + ';';
		profileString += tncProfileSet + ';';
		profileString += pricePoint + ';';
		profileString += support + ';';
		profileString += currencyIso + ';';
		profileString += billType + ';';
		profileString += proxy + ';';
		profileString += port + ';';
		return profileString;
	}
}

/*
 * SAX handler that turns profile XML into ItemData objects inside OfflineCheck's list.
 * startElement creates the profile, carrier and country objects and starts text collection,
 * characters accumulates element text, and endElement copies the trimmed text into the matching
 * field of the current object. A profiles element clears the list, and each closed profile is
 * added unless an unsupported delivery type ended it.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.AndroidHelper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ProfileXmlHandler extends DefaultHandler
{
	/**
	 * True from a start tag to the next end tag; text arriving outside that span is dropped.
	 */
	private boolean collectingText = false;
	private String text = null;
	/**
	 * Set at the start of a profile and cleared at its end or on an unsupported delivery type;
	 * child elements are read only while it is true.
	 */
	private boolean inProfile = false;
	private ItemData currentProfile = null;
	private Operator currentCarrier = null;
	private Carrier currentCountry = null;

	@Override
	public final void characters(char[] chars, int start, int length)
	{
		if (this.collectingText)
		{
			String string = new String(chars, start, length);
			// SAX may deliver one element's text in several calls, so the pieces are appended.
			this.text += string;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
	{
		try
		{
			collectingText = false;
			text = text.trim();
			if (text != null)
			{
				// ';' is ItemData's field separator, so it is removed from every value before
				// storing.
				text = text.replace(";", "");
			}
			if (inProfile == true)
			{
				if (localName.equals("profile"))
				{
					OfflineCheck.addProfile(currentProfile);
					inProfile = false;
				}
				else if (localName.equals("name"))
				{
					currentProfile.name = text.trim();
				}
				else if (localName.equals("delivery-type"))
				{
					String deliveryType = text.trim();
					if ((deliveryType.equalsIgnoreCase("SMS")) || (deliveryType.equalsIgnoreCase("HTTP")))
					{
						currentProfile.deliveryType = deliveryType;
					}
					else
					{
						// An unsupported type ends the profile early: later child elements are
						// ignored and the profile is never added.
						inProfile = false;
					}
				}
				else if (!localName.equals("status"))
				{
					if (localName.equals("country"))
					{
						String country = text.trim();
						// Expects name(code:network:...). For example, "X(5:N:)" gives name X,
						// code 5 and network N; without '(' or two ':' a substring call throws,
						// the catch resets text, and the field is skipped.
						String name = country.substring(0, country.indexOf('('));
						String codeString = country.substring(1 + country.indexOf('('), country.indexOf(':'));
						String networkData = country.substring(country.indexOf(':') + 1);
						String network = networkData.substring(0, networkData.indexOf(':'));
						currentCountry.name = name;
						currentCountry.countryCode = AndroidHelper.toInt(codeString);
						currentCountry.network = network;
						currentProfile.country = currentCountry;
					}
					else if (localName.equals("mcc"))
					{
						String mccString = text.trim();
						if ((mccString != null) && (!mccString.equals("")))
						{
							String[] mccCodes = mccString.split("\\|");
							for (int i = 0; i < mccCodes.length; ++i)
							{
								currentCountry.addMcc(AndroidHelper.toInt(mccCodes[i]));
							}
						}
					}
					else if (localName.equals("carrier"))
					{
						// Added at the end tag so that its mccmnc children have already filled it.
						currentProfile.carriers.add(currentCarrier);
					}
					else if (localName.equals("mccmnc"))
					{
						String mccMncString = text.trim();
						if ((mccMncString != null) && (!mccMncString.equals("")))
						{
							String[] mccMncCodes = mccMncString.split("\\|");
							for (int i = 0; i < mccMncCodes.length; ++i)
							{
								currentCarrier.addMccMnc(mccMncCodes[i]);
							}
						}
					}
					else if (localName.equals("type"))
					{
						currentProfile.type = text.trim();
					}
					else if (localName.equals("price_point"))
					{
						currentProfile.pricePoint = text.trim();
					}
					else if (localName.equals("tnc_profile_set"))
					{
						currentProfile.tncProfileSet = text.trim();
					}
					else if (localName.equals("currency_iso"))
					{
						currentProfile.currencyIso = text.trim();
					}
					else if (localName.equals("bill_type"))
					{
						currentProfile.billType = text.trim();
					}
					else if (localName.equals("game_price"))
					{
						currentProfile.gamePrice = AndroidHelper.parseFloat(text.trim());
					}
					else if (localName.equals("base_price"))
					{
						currentProfile.basePrice = AndroidHelper.parseFloat(text.trim());
					}
					else if (localName.equals("formatted_price"))
					{
						currentProfile.formattedPrice = text.trim();
					}
					else if (localName.equals("bonus"))
					{
						currentProfile.bonus = text.trim();
					}
					else if (localName.equals("alias"))
					{
						currentProfile.alias = text.trim();
					}
					else if (localName.equals("server_number"))
					{
						currentProfile.serverNumber = text.trim();
					}
					else if (localName.equals("support"))
					{
						currentProfile.support = text.trim();
					}
					else if (localName.equals("flow_id"))
					{
						currentProfile.flowId = AndroidHelper.toInt(text.trim());
					}
					else if (localName.equals("proxy"))
					{
						currentProfile.setProxy(text.trim());
					}
					else if (localName.equals("port"))
					{
						currentProfile.setPort(text.trim());
					}
					else if (localName.equals("billing_url"))
					{
						currentProfile.billingUrl = text.trim();
					}
				}
			}
			// Reset after every element so the next one starts from empty text.
			text = "";
		}
		catch (Exception exception)
		{
			text = "";
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (this.collectingText)
		{
			// A nested start tag discards the parent's text collected so far.
			this.text = "";
		}
		this.collectingText = true;
		if (localName.equals("profiles"))
		{
			// Clears both profiles and timestamps before a fresh list is read.
			OfflineCheck.clear();
		}
		else if (localName.equals("profile"))
		{
			// Attributes.getValue returns null when the id attribute is absent, so id may be null.
			this.currentProfile = new ItemData();
			this.inProfile = true;
			String id = attributes.getValue("id");
			this.currentProfile.id = id;
		}
		else if (this.inProfile == true)
		{
			// Carrier and country objects are created only inside a profile.
			if (localName.equals("carrier"))
			{
				String carrierName = attributes.getValue("name");
				this.currentCarrier = new Operator();
				this.currentCarrier.name = carrierName;
			}
			else if (localName.equals("country"))
			{
				this.currentCountry = new Carrier();
			}
		}
	}
}

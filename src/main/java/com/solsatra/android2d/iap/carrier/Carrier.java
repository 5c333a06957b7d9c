/*
 * Holds one country entry (name, numeric code, network and a list of integer MCC codes) and
 * renders it as the text that ItemData.parse reads back.
 */
package com.solsatra.android2d.iap.carrier;

import java.util.ArrayList;

public final class Carrier
{
	String name = null;
	int countryCode = -1;
	String network = null;
	ArrayList<Integer> mccCodes = null;

	public Carrier()
	{
		mccCodes = new ArrayList<>();
	}
	
	public final void addMcc(int mcc)
	{
		mccCodes.add(mcc);
	}
	
	/**
	 * Builds name(code:network:mcc|mcc). For example, name X, code 5, network N and codes 310 and
	 * 311 give X(5:N:310|311), and an empty code list leaves X(5:N:).
	 */
	@Override
	public final String toString()
	{
		String carrierString = "";
		carrierString += name;
		carrierString += '(';
		carrierString += countryCode;
		carrierString += ':';
		carrierString += network;
		carrierString += ':';
		for (int i = 0; i < mccCodes.size(); ++i)
		{
			carrierString += mccCodes.get(i);
			if (i < mccCodes.size() - 1)
			{
				carrierString += '|';
			}
		}
		carrierString += ')';
		return carrierString;
	}
}

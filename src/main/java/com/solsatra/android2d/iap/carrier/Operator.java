/*
 * Holds one carrier name with its integer MCC-MNC codes and prints it as name(code|code), the form
 * ItemData.parse splits back.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.AndroidHelper;

import java.util.ArrayList;

public final class Operator
{
	String name = null;
	ArrayList<Integer> mccMncCodes = null;

	public Operator()
	{
		mccMncCodes = new ArrayList<>();
	}
	
	public final void addMccMnc(String mccMncString)
	{
		// Empty strings are skipped; non-numeric text throws NumberFormatException to the caller.
		if (AndroidHelper.isNotEmpty(mccMncString))
		{
			int mccMncCode = Integer.parseInt(mccMncString);
			mccMncCodes.add(mccMncCode);
		}
	}
	
	@Override
	public final String toString()
	{
		String profileString = name + '(';
		for (int i = 0; i < mccMncCodes.size(); ++i)
		{
			profileString += mccMncCodes.get(i);
			if (i < mccMncCodes.size() - 1)
			{
				profileString += '|';
			}
		}
		profileString += ')';
		return profileString;
	}
}

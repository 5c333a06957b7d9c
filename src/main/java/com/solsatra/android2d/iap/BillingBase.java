/*
 * Shared constant tables for the purchase classes in this package. errorCodes holds the negative
 * codes -1 to -6. keyNames is read by position: BillingRunnable uses entries 2 and 6 as preference
 * keys for the selected item index and item id. The initialized field runs initialize() when the
 * interface is initialized.
 */
package com.solsatra.android2d.iap;

public interface BillingBase {

	public static final int[] errorCodes = {-1, -2, -3, -4, -5, -6};
	/**
	 * Entries are addressed by array index, so reordering or inserting entries changes which
	 * stored preference each index refers to.
	 */
	public static final String[] keyNames = {
		"zmzY0KLJSZ0",
		"y2ZCmSZKf1",
		"pmidz2",
		"avppxxZZ3",
		"rdcY2z4",
		"iuzcY2Q5",
		"ptBQGF2F6",
		"MSQ2chG7",
		"p23RF8",
		"pidXY2ZA9",
		"NIDxyz10",
		"pdtITK2FG11",
		"sscRMSZ12",
		"crKLJ2ZX13",
		"OIDDHJ14",
		"UIDZZYD15",
		"PTSSasKA16",
		"scnt12UIOQW17",
		"lvklorKZ18",
		"oitxiKLMzWq19",
		"lbltKZoJI20",
		"lmSZAEW21",
		"lurlZZZ22",
		"lcidADCZ23",
		"lpsrxJAKKXKX24",
		"lprprtJzSQ25",
		"lbrurXYz2D26",
		"lmtkzadWQ27",
		"ididaslx28",
		"ccurlxaad29",
		"azXAqudeCMZ2D30",
		"snXZcvKGF31",
		"pidZZZwqsFD2D32",
		"tZQADKFDgxx33",
		"wipdZZDY34",
		"IIPSgszdddK35",
		"hwpddFSzBC36",
		"so12ITTZZCbn37",
		"sonUTREzEt38",
		"txDQASXFVkd39",
		"ftXV34GKHx40",
		"rscnfXF3DZ41",
		"ryxSSAZ56PPQA42",
		"rsNODFXVFSzz43",
		"offpZZZpkxaR44",
		"skUgjPS45",
		"plfZhDKasd79IK46",
		"puar47",
		"shasw48"
	};

	/**
	 * Static interface methods are implicitly public. This one always returns true, whatever the
	 * local arrays hold.
	 */
	static boolean initialize() {
		String code2124 = "2124";
		String code2126 = "2126";
		String code2128 = "2128";
		String code2130 = "2130";
		String code3501 = "3501";
		String code3503 = "3503";
		String code3505 = "3505";
		String code3507 = "3507";
		String code3509 = "3509";
		String code3511 = "3511";
		String[] firstCodes = new String[] {code2124,code2126,code2128,code2130,code3501,code3503,code3505,code3507,code3509,code3511};
		String code1152 = "1152";
		String code1154 = "1154";
		String code1049 = "1049";
		String code1156 = "1156";
		String[] secondCodes = new String[] {code1152,code1154,code1049,code1156};
		String code3477 = "3477";
		String code3479 = "3479";
		String code3481 = "3481";
		String code3483 = "3483";
		String[] thirdCodes = new String[] {code3477,code3479,code3481,code3483};
		return true;
	}

	/**
	 * Interface fields are implicitly public static final, so initialized is computed once, on
	 * first use of the interface, and is always true.
	 */
	boolean initialized = initialize();

}

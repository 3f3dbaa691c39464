package com.pelladex.intview.enums;

/********************************************************
 * Uso di un campo video, dalla definizione del file    *
 ********************************************************/
public enum VideoFieldScope {
	INPUT,
	OUTPUT,
	IO,
	HIDDEN,
	CONSTANT;
	
	/**
	 * Codes are the DDS usage letters (I, O, B, H) plus C for a constant; exact and
	 * case-sensitive. Unknown codes return null and a null code throws NullPointerException.
	 */
	public static synchronized VideoFieldScope getScopeByString(String t) {
		if (t.equals("I"))
			return INPUT;
		else if (t.equals("O"))
			return OUTPUT;
		else if (t.equals("B"))
			return IO;
		else if (t.equals("H"))
			return HIDDEN;
		else if (t.equals("C"))
			return CONSTANT;
		else
			return null;
	}
}

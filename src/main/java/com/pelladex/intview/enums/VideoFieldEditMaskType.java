/*
 * Edit-mask kinds for display fields, with a decoder from short codes, such as "Z" for zero
 * suppression and "Y" for dates.
 */
package com.pelladex.intview.enums;

public enum VideoFieldEditMaskType {
	NONE,
	CUSTOM,
	DATE,
	ZERO_SUPPRESS,
	DECIMAL_NOMINUS,
	DECIMAL_MINUS,
	DECIMAL_NOMINUS_SEPARATOR,
	DECIMAL_MINUS_SEPARATOR;
	
	/**
	 * Matching is exact and case-sensitive, and unknown codes return null. CUSTOM has no code, so
	 * this method never returns it, and a null v throws NullPointerException.
	 */
	public static synchronized VideoFieldEditMaskType getEditMaskTypeByString(String v) {
		if (v.equals("Y"))
			return DATE;
		else if (v.equals("Z"))
			return ZERO_SUPPRESS;
		else if (v.equals("4"))
			return DECIMAL_NOMINUS;
		else if (v.equals("2"))
			return DECIMAL_NOMINUS_SEPARATOR;
		else if (v.equals("M"))
			return DECIMAL_MINUS;
		else if (v.equals("K"))
			return DECIMAL_MINUS_SEPARATOR;
		else if (v.equals("NONE"))
			return NONE;
		else
			return null;
	}
}

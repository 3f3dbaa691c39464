package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di record video                            *
 ********************************************************/
public enum VideoRecordType {
	RECORD,
	SUBFILE,
	SUBFILE_CONTROL;
	
	/**
	 * "SFL" is a subfile; "SFLCTL(name)" is the control record of subfile name; "RECORD" is a
	 * plain record. Unknown values return null and a null value throws NullPointerException.
	 */
	public static synchronized VideoRecordType getRecordTypeFromString(String t) {
		if (t.equals("RECORD"))
			return RECORD;
		else if (t.equals("SFL"))
			return SUBFILE;
		else if (t.startsWith("SFLCTL"))
			return SUBFILE_CONTROL;
		else
			return null;
	}
}

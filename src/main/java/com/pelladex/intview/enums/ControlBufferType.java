package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di messaggio dei buffer di controllo       *
 ********************************************************/
public enum ControlBufferType {
	MSG_INFO,
	MSG_WARNING,
	MSG_ERROR;
	
	/**
	 * Codes are exact, case-sensitive letters. Unknown codes return null and a null code throws
	 * NullPointerException.
	 */
	public static synchronized ControlBufferType getControlBufferTypeByString(String t) {
		if (t.equals("I"))
			return MSG_INFO;
		else if (t.equals("W"))
			return MSG_WARNING;
		else if (t.equals("E"))
			return MSG_ERROR;
		else
			return null;
	}
}

package com.pelladex.intview.enums;

/**
 * Visibility of an archived document: public (everyone sees and edits it), protected (everyone
 * sees it, only its creator edits it), private (only its creator sees it). The type is the value
 * stored in the dauto column.
 */
public enum DocumentAutoType {
	PUBLIC((short) 0),
	PROTECTED((short) 1),
	PRIVATE((short) 2);
	
	private short type = 0;
	
	DocumentAutoType(short type) {
		this.type = type;
	}
	
	public short getType() {
		return this.type;
	}
	
	/**
	 * Unknown values return null.
	 */
	public static synchronized DocumentAutoType getDocumentAutoTypeByVal(short val) {
		for (DocumentAutoType t : values())
			if (t.type == val)
				return t;
		return null;
	}
}

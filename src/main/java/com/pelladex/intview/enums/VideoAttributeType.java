/*
 * Screen attributes for display fields and records: styles, colours, function keys, subfile
 * controls and defaults. getAttributeByString turns a keyword plus a FIELD or RECORD selector into
 * a constant. isVideoProperty and getPropertyDescription pick out the same twenty styling
 * constants and describe them in Italian. getStringValue returns the key name that only the
 * function-key and FRCDTA constants store. The four FIELD_*_DEFAULT constants, RECORD_DEFAULT,
 * RECORD_TITLE_DEFAULT and BUTTON_DEFAULT are never produced by the decoder, so they can only be
 * referenced directly.
 */
package com.pelladex.intview.enums;

public enum VideoAttributeType {
	/**
	 * Constants built with null store no key name, so getStringValue returns null for them.
	 */
	FIELD_IO_DEFAULT(null),
	FIELD_IO_SFL_DEFAULT(null),
	FIELD_OUT_DEFAULT(null),
	FIELD_OUT_SFL_DEFAULT(null),
	FIELD_UNDERLINE(null),
	FIELD_HIGH_INTENSITY(null),
	FIELD_REVERSE_IMAGE(null),
	FIELD_NOT_DISPLAYED(null),
	FIELD_POSITION_CURSOR(null),
	FIELD_PROTECTED(null),
	FIELD_LOWERCASE(null),
	FIELD_COLOR_BLUE(null),
	FIELD_COLOR_GREEN(null),
	FIELD_COLOR_PINK(null),
	FIELD_COLOR_RED(null),
	FIELD_COLOR_AZURE(null),
	FIELD_COLOR_WHITE(null),
	FIELD_COLOR_YELLOW(null),
	FIELD_SFLRCDNBR(null),
	RECORD_SFLNXTCHG(null),
	RECORD_OVERLAY(null),
	FIELD_AUTO_ENTER(null),
	/**
	 * The 24 function-key constants store their own key name, so RECORD_CF05 holds "CF05". Both
	 * "CF05" and "CA05" decode to this constant, so the two spellings cannot be told apart after
	 * decoding.
	 */
	RECORD_CF01("CF01"),
	RECORD_CF02("CF02"),
	RECORD_CF03("CF03"),
	RECORD_CF04("CF04"),
	RECORD_CF05("CF05"),
	RECORD_CF06("CF06"),
	RECORD_CF07("CF07"),
	RECORD_CF08("CF08"),
	RECORD_CF09("CF09"),
	RECORD_CF10("CF10"),
	RECORD_CF11("CF11"),
	RECORD_CF12("CF12"),
	RECORD_CF13("CF13"),
	RECORD_CF14("CF14"),
	RECORD_CF15("CF15"),
	RECORD_CF16("CF16"),
	RECORD_CF17("CF17"),
	RECORD_CF18("CF18"),
	RECORD_CF19("CF19"),
	RECORD_CF20("CF20"),
	RECORD_CF21("CF21"),
	RECORD_CF22("CF22"),
	RECORD_CF23("CF23"),
	RECORD_CF24("CF24"),
	/**
	 * RECORD_FRCDTA is the only constant outside the function keys that stores a name.
	 */
	RECORD_FRCDTA("FRCDTA"),
	RECORD_ROLLUP(null),
	RECORD_ROLLDOWN(null),
	RECORD_ENTER(null),
	RECORD_DEFAULT(null),
	RECORD_TITLE_DEFAULT(null),
	BUTTON_DEFAULT(null),
	RECORD_SFLDSP(null),
	RECORD_SFLDSPCTL(null),
	RECORD_SFLCLR(null);
	
	/**
	 * Selector values for the type argument of getAttributeByString; any other int makes every
	 * test fail, so the call returns null.
	 */
	public static final int FIELD = 0;
	public static final int RECORD = 1;
	
	/**
	 * Set once by the constructor; it is non-null only for the 24 function keys and RECORD_FRCDTA.
	 */
	private String stringValue = null;
	
	VideoAttributeType(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * Matches v exactly and case-sensitively, and each keyword is accepted under only one
	 * selector. For example, "HI" with FIELD gives FIELD_HIGH_INTENSITY, but "HI" with RECORD
	 * falls through every test and returns null. Every keyword literal is distinct, so the order
	 * of the tests changes only how many comparisons run, never the result. A null v throws
	 * NullPointerException at the first equals call.
	 */
	public static synchronized VideoAttributeType getAttributeByString(String v, int type) {
		// Field-level keywords start here; every test from here down to SFLRCDNBR requires type ==
		// FIELD.
		if (v.equals("HI") && type == FIELD)
			return FIELD_HIGH_INTENSITY;

		if (v.equals("RI") && type == FIELD)
			return FIELD_REVERSE_IMAGE;
		
		if (v.equals("UL") && type == FIELD)
			return FIELD_UNDERLINE;

		if (v.equals("ND") && type == FIELD)
			return FIELD_NOT_DISPLAYED;

		if (v.equals("PC") && type == FIELD)
			return FIELD_POSITION_CURSOR;

		if (v.equals("PR") && type == FIELD)
			return FIELD_PROTECTED;
		
		// This method decodes FIELD_LOWERCASE, FIELD_AUTO_ENTER and FIELD_SFLRCDNBR, but
		// isVideoProperty returns false for them and getPropertyDescription returns null.
		if (v.equals("LC") && type == FIELD)
			return FIELD_LOWERCASE;

		if (v.equals("ER") && type == FIELD)
			return FIELD_AUTO_ENTER;

		// Colour keywords are three-letter codes; note that "TRQ" maps to FIELD_COLOR_AZURE.
		if (v.equals("BLU") && type == FIELD)
			return FIELD_COLOR_BLUE;

		if (v.equals("GRN") && type == FIELD)
			return FIELD_COLOR_GREEN;
		
		if (v.equals("PNK") && type == FIELD)
			return FIELD_COLOR_PINK;
		
		if (v.equals("RED") && type == FIELD)
			return FIELD_COLOR_RED;
		
		if (v.equals("TRQ") && type == FIELD)
			return FIELD_COLOR_AZURE;

		if (v.equals("WHT") && type == FIELD)
			return FIELD_COLOR_WHITE;
		
		if (v.equals("YLW") && type == FIELD)
			return FIELD_COLOR_YELLOW;
		
		if (v.equals("SFLRCDNBR") && type == FIELD)
			return FIELD_SFLRCDNBR;
		
		// Record-level keywords start here; every test from here to the end requires type ==
		// RECORD.
		if (v.equals("OVERLAY") && type == RECORD)
			return RECORD_OVERLAY;
		
		// Each function key from CF01 to CF24 maps to the constant with the same number.
		if (v.equals("CF01") && type == RECORD)
			return RECORD_CF01;
		
		if (v.equals("CF02") && type == RECORD)
			return RECORD_CF02;
		
		if (v.equals("CF03") && type == RECORD)
			return RECORD_CF03;
		
		if (v.equals("CF04") && type == RECORD)
			return RECORD_CF04;
		
		if (v.equals("CF05") && type == RECORD)
			return RECORD_CF05;
		
		if (v.equals("CF06") && type == RECORD)
			return RECORD_CF06;
		
		if (v.equals("CF07") && type == RECORD)
			return RECORD_CF07;
		
		if (v.equals("CF08") && type == RECORD)
			return RECORD_CF08;
		
		if (v.equals("CF09") && type == RECORD)
			return RECORD_CF09;
		
		if (v.equals("CF10") && type == RECORD)
			return RECORD_CF10;
		
		if (v.equals("CF11") && type == RECORD)
			return RECORD_CF11;
		
		if (v.equals("CF12") && type == RECORD)
			return RECORD_CF12;
		
		if (v.equals("CF13") && type == RECORD)
			return RECORD_CF13;
		
		if (v.equals("CF14") && type == RECORD)
			return RECORD_CF14;
		
		if (v.equals("CF15") && type == RECORD)
			return RECORD_CF15;
		
		if (v.equals("CF16") && type == RECORD)
			return RECORD_CF16;
		
		if (v.equals("CF17") && type == RECORD)
			return RECORD_CF17;
		
		if (v.equals("CF18") && type == RECORD)
			return RECORD_CF18;
		
		if (v.equals("CF19") && type == RECORD)
			return RECORD_CF19;
		
		if (v.equals("CF20") && type == RECORD)
			return RECORD_CF20;
		
		if (v.equals("CF21") && type == RECORD)
			return RECORD_CF21;
		
		if (v.equals("CF22") && type == RECORD)
			return RECORD_CF22;
		
		if (v.equals("CF23") && type == RECORD)
			return RECORD_CF23;
		
		if (v.equals("CF24") && type == RECORD)
			return RECORD_CF24;
		// i tasti CA sono trattati come i corrispondenti tasti CF
		if (v.equals("CA01") && type == RECORD)
			return RECORD_CF01;
		
		if (v.equals("CA02") && type == RECORD)
			return RECORD_CF02;
		
		if (v.equals("CA03") && type == RECORD)
			return RECORD_CF03;
		
		if (v.equals("CA04") && type == RECORD)
			return RECORD_CF04;
		
		if (v.equals("CA05") && type == RECORD)
			return RECORD_CF05;
		
		if (v.equals("CA06") && type == RECORD)
			return RECORD_CF06;
		
		if (v.equals("CA07") && type == RECORD)
			return RECORD_CF07;
		
		if (v.equals("CA08") && type == RECORD)
			return RECORD_CF08;
		
		if (v.equals("CA09") && type == RECORD)
			return RECORD_CF09;
		
		if (v.equals("CA10") && type == RECORD)
			return RECORD_CF10;
		
		if (v.equals("CA11") && type == RECORD)
			return RECORD_CF11;
		
		if (v.equals("CA12") && type == RECORD)
			return RECORD_CF12;
		
		if (v.equals("CA13") && type == RECORD)
			return RECORD_CF13;
		
		if (v.equals("CA14") && type == RECORD)
			return RECORD_CF14;
		
		if (v.equals("CA15") && type == RECORD)
			return RECORD_CF15;
		
		if (v.equals("CA16") && type == RECORD)
			return RECORD_CF16;
		
		if (v.equals("CA17") && type == RECORD)
			return RECORD_CF17;
		
		if (v.equals("CA18") && type == RECORD)
			return RECORD_CF18;
		
		if (v.equals("CA19") && type == RECORD)
			return RECORD_CF19;
		
		if (v.equals("CA20") && type == RECORD)
			return RECORD_CF20;
		
		if (v.equals("CA21") && type == RECORD)
			return RECORD_CF21;
		
		if (v.equals("CA22") && type == RECORD)
			return RECORD_CF22;
		
		if (v.equals("CA23") && type == RECORD)
			return RECORD_CF23;
		
		if (v.equals("CA24") && type == RECORD)
			return RECORD_CF24;

		if (v.equals("ROLLUP") && type == RECORD)
			return RECORD_ROLLUP;
		
		if (v.equals("ROLLDOWN") && type == RECORD)
			return RECORD_ROLLDOWN;
		
		// PAGEUP decodes to RECORD_ROLLDOWN, so after decoding it cannot be told apart from
		// "ROLLDOWN".
		if (v.equals("PAGEUP") && type == RECORD)
			return RECORD_ROLLDOWN;
		
		// Each subfile display, control-display and clear keyword maps to the RECORD_SFL constant
		// of the same name.
		if (v.equals("SFLDSP") && type == RECORD)
			return RECORD_SFLDSP;
		
		if (v.equals("SFLDSPCTL") && type == RECORD)
			return RECORD_SFLDSPCTL;
		
		if (v.equals("SFLCLR") && type == RECORD)
			return RECORD_SFLCLR;
		
		if (v.equals("SFLNXTCHG") && type == RECORD)
			return RECORD_SFLNXTCHG;
		
		if (v.equals("FRCDTA") && type == RECORD)
			return RECORD_FRCDTA;
		
		if (v.equals("ENTER") && type == RECORD)
			return RECORD_ENTER;
		
		// Reached for an unknown keyword, for a known keyword under the other selector, or for a
		// selector other than FIELD or RECORD, so callers must handle null.
		return null;
	}
	
	/**
	 * Returns the stored key name, such as "CF12" for RECORD_CF12, and null for constants such as
	 * FIELD_UNDERLINE.
	 */
	public String getStringValue() {
		return this.stringValue;
	}
	
	/**
	 * Returns true for the twenty listed styling constants, the same set that
	 * getPropertyDescription describes, so a non-null description always means true here. Decoded
	 * constants such as the function keys, FIELD_LOWERCASE or RECORD_OVERLAY fall to default and
	 * return false. Switching on a null argument throws NullPointerException.
	 */
	public static synchronized boolean isVideoProperty(VideoAttributeType c) {
		switch (c) {
		case FIELD_IO_DEFAULT : return true;
		case FIELD_IO_SFL_DEFAULT : return true;
		case FIELD_OUT_DEFAULT : return true;
		case FIELD_OUT_SFL_DEFAULT : return true;
		case FIELD_UNDERLINE : return true;
		case FIELD_HIGH_INTENSITY : return true;
		case FIELD_REVERSE_IMAGE : return true;
		case FIELD_NOT_DISPLAYED : return true;
		case FIELD_POSITION_CURSOR : return true;
		case FIELD_PROTECTED : return true;
		case FIELD_COLOR_BLUE : return true;
		case FIELD_COLOR_GREEN : return true;
		case FIELD_COLOR_PINK : return true;
		case FIELD_COLOR_RED : return true;
		case FIELD_COLOR_AZURE : return true;
		case FIELD_COLOR_WHITE : return true;
		case FIELD_COLOR_YELLOW : return true;
		case RECORD_DEFAULT : return true;
		case RECORD_TITLE_DEFAULT : return true;
		case BUTTON_DEFAULT : return true;
		default : return false;
		}
	}
	
	/**
	 * Returns an Italian label for the twenty constants that isVideoProperty accepts and null for
	 * every other constant, so RECORD_CF03 gives null. A null argument throws
	 * NullPointerException.
	 */
	public static synchronized String getPropertyDescription(VideoAttributeType c) {
		switch (c) {
		case FIELD_IO_DEFAULT : return "Default campo I/O";
		case FIELD_IO_SFL_DEFAULT : return "Default campo I/O SFL";
		case FIELD_OUT_DEFAULT : return "Default campo solo output";
		case FIELD_OUT_SFL_DEFAULT : return "Default campo solo output SFL";
		case FIELD_UNDERLINE : return "Attributo sottolineato";
		case FIELD_HIGH_INTENSITY : return "Attributo alta intensit\u00e0";
		case FIELD_REVERSE_IMAGE : return "Attributo reverse image";
		case FIELD_NOT_DISPLAYED : return "Campo non visualizzato";
		case FIELD_POSITION_CURSOR : return "Attributo posizionamento cursore";
		case FIELD_PROTECTED : return "Campo protetto";
		case FIELD_COLOR_BLUE : return "Colore blue";
		case FIELD_COLOR_GREEN : return "Colore verde";
		case FIELD_COLOR_PINK : return "Colore rosa";
		case FIELD_COLOR_RED : return "Colore rosso";
		case FIELD_COLOR_AZURE : return "Colore azzurro";
		case FIELD_COLOR_WHITE : return "Colore bianco";
		case FIELD_COLOR_YELLOW : return "Colore giallo";
		case RECORD_DEFAULT : return "Default video";
		case RECORD_TITLE_DEFAULT : return "Default titolo video";
		case BUTTON_DEFAULT : return "Default bottone";
		default : return null;
		}
	}
}

package com.pelladex.intview.video;

import com.pelladex.intview.enums.VideoFieldEditMaskType;
import com.pelladex.intview.exceptions.FieldValueException;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Edit mask class
 * 
 * This class is used for manage any edit mask transformation. 
 * This class can use an internal mask or specify any edit mask definition
 * defined in AS/400.
 *
 */
public class VideoFieldEditMask {
	// Type of the edit mask
	private VideoFieldEditMaskType maskType = null;
	// Formatter for formatting number
	private DecimalFormat formatter = null;
	// Formatter for re-calc number
	private DecimalFormat reverseFormatter = null;
	
	// Length of the edited field
	private int formattedLen = 0;
	
	/**
	 * Default constructor
	 */
	public VideoFieldEditMask () {
		localInit();
	} // VideoFieldEditMask
	
	/**
	 * Local initialization
	 */
	private void localInit () {
		maskType = null;
		formatter = null;
		reverseFormatter = null;
		formattedLen = 0;
	} // localInit
	

	/**
	 * Set the type of the edit mask
	 * @param mt
	 * @param len
	 * @param numOfDec
	 */
	public void setMaskType(VideoFieldEditMaskType mt, int len, int numOfDec) {
		maskType = mt;
		
		StringBuffer pt = new StringBuffer();
		
		if (maskType == VideoFieldEditMaskType.DATE) {
			// In the pattern "##,##,##" the grouping size is 2, so 123456 prints as "12,34,56"
			// with the locale's grouping symbol.
			pt.append("##,##,##");
			formattedLen = 8;
		} else if (maskType == VideoFieldEditMaskType.ZERO_SUPPRESS) {
			pt=pt.append("#");
			formattedLen = len;
		} else if (maskType == VideoFieldEditMaskType.DECIMAL_MINUS) {
			pt.append("0");
			// One extra position is kept for the minus sign.
			formattedLen = len + 1;
		} else if (maskType == VideoFieldEditMaskType.DECIMAL_NOMINUS) {
			pt.append("0");
			formattedLen = len;
		} else if (maskType == VideoFieldEditMaskType.DECIMAL_MINUS_SEPARATOR) {
			pt.append("#,##0");
			// For len 7 and dec 2 this gives 7 + 1 + 5/3 = 9, then +1 for the remainder, and +1
			// for the decimal point below, so 11.
			formattedLen = len + 1 + (len - numOfDec) / 3;
			
			if (((len - numOfDec) % 3) > 0) {
				formattedLen++;
			} 
		} else if (maskType == VideoFieldEditMaskType.DECIMAL_NOMINUS_SEPARATOR) {
			pt.append("#,##0");
			formattedLen = len + (len - numOfDec) / 3;
			
			if (((len - numOfDec) % 3) > 0) {
				formattedLen++;
			} 
		} else if (maskType == VideoFieldEditMaskType.NONE) {
			formattedLen = len;
			// The integer digits only: the decimal block below adds the point and the decimals.
			for (int i=0; i < len - numOfDec; i++) {
				pt.append("0");
			}
		}
		
		if (numOfDec > 0) {
			if (maskType == VideoFieldEditMaskType.NONE ||
					maskType == VideoFieldEditMaskType.DECIMAL_MINUS ||
					maskType == VideoFieldEditMaskType.DECIMAL_NOMINUS ||
							maskType == VideoFieldEditMaskType.DECIMAL_MINUS_SEPARATOR ||
									maskType == VideoFieldEditMaskType.DECIMAL_NOMINUS_SEPARATOR) {

				pt.append(".");
				formattedLen++;
				for (int i=0; i < numOfDec; i++) {
					pt.append("0");
				}
			} 
		} 


		setMaskType(mt, pt.toString());
	} // setMaskType
	
	/**
	 * Set the edit word mask
	 * @param pattern
	 */
	public void setMaskType (String pattern) {
		boolean inidec = false;
		// The first and last characters, the quotes around the edit word, are stripped.
		char[] value = pattern.substring(1, pattern.length() - 1).toCharArray();
		
		for (int i=0; i < value.length; i++) {
			if (value[i] == ' ' && inidec) {
				value[i] = '0';
			} else if (value[i] == ' ') {
				value[i] = '#';
			} else if (value[i] == '.') {
				value[i] = ',';
			} else if (value[i] == '/') {
				value[i] = ',';
			} else if (value[i] == ',') {
				// A comma in the edit word marks the decimal point. Blanks after it become forced
				// zeros. A '#' just before it becomes '0', so a leading zero shows, for example '
				// ,  ' (three blanks, comma, two blanks) gives "##0.00" with length 6.
				value[i] = '.';
				inidec  = true;
				if (i > 0 && value[i-1] == '#') {
					value[i-1]= '0';
				} 
			}
		} 
		
		maskType = VideoFieldEditMaskType.CUSTOM;
		
		setMaskType(maskType,  new String(value));
		formattedLen = value.length;
	} // setMaskType
	
	/**
	 * Set the internal mask type
	 * @param mt
	 * @param pattern
	 */
	private void setMaskType(VideoFieldEditMaskType mt,  String pattern) {
		formatter = new DecimalFormat (pattern);
		reverseFormatter = new DecimalFormat (pattern);
		// The reverse formatter parses to BigDecimal so decimal digits survive exactly. The
		// display formatter is left unchanged.
		reverseFormatter.setParseBigDecimal(true);

		if (mt == VideoFieldEditMaskType.ZERO_SUPPRESS ||  
				mt == VideoFieldEditMaskType.DECIMAL_NOMINUS ||
				maskType == VideoFieldEditMaskType.DECIMAL_NOMINUS_SEPARATOR) {
			
			// Masks without minus drop the sign on display, so -5 shows as "5". Parsing still
			// reads a sign.
			formatter.setNegativePrefix("");
			formatter.setNegativeSuffix("");
			
		} 
	
	} // setMaskType

	
	/**
	 * Gets the number from the formatted string
	 * @param value
	 * @return
	 * @throws FieldValueException
	 */
	public Number getNumberFromString(String value) throws FieldValueException {
		try {
			if (value.trim().isEmpty()) {
				value = "0";
			} 
			
			// DecimalFormat.parse stops at the first character it cannot use: the whole text must
			// be read, or it is not a number.
			ParsePosition pos = new ParsePosition(0);
			Number n = reverseFormatter.parse(value, pos);
			if (pos.getIndex() < value.length())
				throw new ParseException(value, pos.getIndex());
			return n;
		} catch (ParseException e) {
			throw new FieldValueException("Errore nel campo numerico", e);
		}
	} // getNumberFromString
	
	/**
	 * Gets the formatted string from a number
	 * @param value
	 * @return
	 * @throws FieldValueException
	 */
	public String getStringFromNumber(Number value) throws FieldValueException {
		try {
			if (value.doubleValue() == 0) {
				// Zero always displays as blank, whatever the mask.
				return "";
			}
			return formatter.format(value);
		} catch (IllegalArgumentException e) {
			throw new FieldValueException("Errore nel campo numerico", e);
		}
	} // getStringFromNumber

	/**
	 * Get the formatted len
	 * @return
	 */
	public int getFormattedLen() {
		return formattedLen;
	} // getFormattedLen
	
} // VideoFieldEditMask

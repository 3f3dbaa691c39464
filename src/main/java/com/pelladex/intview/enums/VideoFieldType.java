package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di dato di un campo video                  *
 ********************************************************/
public enum VideoFieldType {
	ALFANUMERIC,
	NUMERIC;
}

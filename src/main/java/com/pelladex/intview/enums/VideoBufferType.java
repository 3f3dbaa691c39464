package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di buffer dei dati video                   *
 ********************************************************/
public enum VideoBufferType {
	GENERIC,
	RECORD,
	SUBFILE;
}

package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di indicatori: normali 01-99 o di comando  *
 ********************************************************/
public enum IndType {
	NORMAL,
	COMMAND;
}

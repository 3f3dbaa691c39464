package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di evento di un task schedulato            *
 ********************************************************/
public enum TaskEventType {
	START,
	WORK,
	END,
	ERROR;
}

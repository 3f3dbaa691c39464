/*
 * Names three export targets that carry no data or behaviour of their own.
 */
package com.pelladex.intview.enums;

public enum ExportType {
	EXCEL, PRINER, DEFAULTS;
}

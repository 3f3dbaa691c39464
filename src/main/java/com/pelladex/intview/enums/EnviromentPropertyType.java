/*
 * Labels three environment properties; each constant holds a fixed human-readable description that
 * getPropertyDescription returns.
 */
package com.pelladex.intview.enums;

public enum EnviromentPropertyType {
	COMMAND("Enviroment command"),
	APPNAME("Application name"),
	PGMTITLE("Program title");
	
	private String propertyDescription = null;
	
	EnviromentPropertyType(String propertyDescription) {
		this.propertyDescription = propertyDescription;
	}
	
	public String getPropertyDescription() {
		return this.propertyDescription;
	}
}

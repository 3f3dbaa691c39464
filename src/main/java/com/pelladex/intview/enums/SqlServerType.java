/*
 * Supported SQL server kinds; each constant holds the display name that getServerName returns.
 */
package com.pelladex.intview.enums;

public enum SqlServerType {
	MYSQL("MySQL"),
	POSTGRESQL("PostgreeSQL"),
	DB2400("DB2400");

	private String serverName = null;
	
	SqlServerType(String serverName) {
		this.serverName = serverName;
	}
	
	public String getServerName() {
		return this.serverName;
	}
}

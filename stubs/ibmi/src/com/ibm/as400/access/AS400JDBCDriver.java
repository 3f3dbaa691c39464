/*
 * Stand-in for the IBM i host (jt400's DB2 for i JDBC driver); not part of the product.
 */
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Answers jdbc:as400: URLs: checks user and password against the stand-in system's profiles,
 * then hands the connection on to the PostgreSQL database that holds the system's tables (a
 * library is a schema): -Dibmi.db.url (default jdbc:postgresql://127.0.0.1:5432/ibmi),
 * -Dibmi.db.user and -Dibmi.db.password (default intview).
 */
public class AS400JDBCDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new AS400JDBCDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public AS400JDBCDriver() {
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith("jdbc:as400:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		try {
			if (!AS400.valid(info.getProperty("user"), info.getProperty("password")))
				throw new SQLException("Utente o password non validi", "28000");
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection(System.getProperty("ibmi.db.url", "jdbc:postgresql://127.0.0.1:5432/ibmi"),
				System.getProperty("ibmi.db.user", "intview"), System.getProperty("ibmi.db.password", "intview"));
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

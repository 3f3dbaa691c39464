package com.pelladex.intview.sql;

import com.pelladex.intview.manager.ExtensionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * The database servers that .ci/databases starts: PostgreSQL and MariaDB on this machine, user
 * and password intview (IV_DB_USER, IV_DB_PASSWORD, IV_PG_SERVER, IV_MARIADB_SERVER override).
 */
public class DbSupport {

	public static final String POSTGRESQL = "PostgreeSQL";
	public static final String MYSQL = "MySQL";

	private static String env(String name, String dft) {
		String v = System.getenv(name);
		return v == null ? dft : v;
	}

	/**
	 * The extension-file keys that ExtensionManager reads, for the given sql.type.
	 */
	public static Properties props(String type) {
		Properties p = new Properties();
		p.setProperty(ExtensionManager.PROPS_SQL_TYPE, type);
		p.setProperty(ExtensionManager.PROPS_SQL_SERVER, type.equals(POSTGRESQL)
				? env("IV_PG_SERVER", "127.0.0.1:5432") : env("IV_MARIADB_SERVER", "127.0.0.1:3306"));
		p.setProperty(ExtensionManager.PROPS_SQL_USER, env("IV_DB_USER", "intview"));
		p.setProperty(ExtensionManager.PROPS_SQL_PASSWORD, env("IV_DB_PASSWORD", "intview"));
		return p;
	}

	/**
	 * The PostgreSQL database of the IBM i stand-in system, with the tables of
	 * stubs/ibmi/system/ibmi.sql (made again on every call).
	 */
	public static void ibmiSystemDatabase() throws Exception {
		Properties p = props(POSTGRESQL);
		String base = "jdbc:postgresql://" + p.getProperty("sql.server") + "/";
		try (Connection c = DriverManager.getConnection(base + "postgres", p.getProperty("sql.user"), p.getProperty("sql.password"));
				Statement s = c.createStatement()) {
			if (!s.executeQuery("select 1 from pg_database where datname='ibmi'").next())
				s.execute("create database ibmi");
		}
		try (Connection c = DriverManager.getConnection(base + "ibmi", p.getProperty("sql.user"), p.getProperty("sql.password"));
				Statement s = c.createStatement()) {
			s.execute(new String(java.nio.file.Files.readAllBytes(java.nio.file.Path.of("stubs/ibmi/system/ibmi.sql"))));
		}
	}

	/**
	 * Drops intviewdb, then makes it again through the agent's own createDataBase; returns the
	 * agent, left connected to intviewdb.
	 */
	public static SqlAgent freshDatabase(String type) throws Exception {
		Properties p = props(type);
		String url = type.equals(POSTGRESQL) ? "jdbc:postgresql://" + p.getProperty("sql.server") + "/postgres"
				: "jdbc:mysql://" + p.getProperty("sql.server") + "/";
		try (Connection c = DriverManager.getConnection(url, p.getProperty("sql.user"), p.getProperty("sql.password"));
				Statement s = c.createStatement()) {
			s.execute("drop database if exists intviewdb" + (type.equals(POSTGRESQL) ? " with (force)" : ""));
		}
		SqlAgent agent = new ExtensionManager(p).openAgent(false);
		agent.createDataBase();
		return agent;
	}
}

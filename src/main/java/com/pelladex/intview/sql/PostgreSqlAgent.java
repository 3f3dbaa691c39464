/*
 * Connects to PostgreSQL, creates the intviewdb database with its tables, and answers metadata
 * requests, leaving query execution to the inherited SqlAgent methods. openConnection sets the
 * inherited conn from connProps, which must be loaded first, and appends the database name only
 * when specificDb is true. createDataBase depends on that: it first connects without a database
 * name, creates intviewdb, then reconnects into it so unqualified table names are created there.
 * Flags use the native boolean type, so SQL passes through unchanged.
 */
package com.pelladex.intview.sql;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Classe per la gestione di PostgreSql.
 */
public class PostgreSqlAgent extends SqlAgent {

	//Metodi implementati dalle classi derivate
	@Override
	public boolean openConnection(boolean specificDb) throws IntViewException {
		//carica driver
		try {
			// Loading the class registers the driver with DriverManager; a missing driver jar
			// surfaces as SqlException.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			throw new SqlException("Driver PosgreSql non trovato", e);
		}
		try {
			//utente e password sono opzionali nelle properties
			Properties p = new Properties();
			String user = connProps.getProperty("sql.user");
			if(user != null) {
				p.setProperty("user", user);
			}
			String password = connProps.getProperty("sql.password");
			if(password != null) {
				p.setProperty("password", password);
			}
			// The driver wants the slash after host and port even with no database name.
			String connString = "jdbc:postgresql://" + connProps.getProperty("sql.server").trim() + "/";
			if(specificDb){
				connString = connString + "intviewdb";
			}
			conn = DriverManager.getConnection(connString, p);
			return true;
		} catch (Exception e) {
			throw new SqlException("Errore in fase di apertura DB", e);
		}
	}

	@Override
	public boolean createDataBase() throws IntViewException {
		//crea database, tabelle e chiavi primarie
		if(conn == null) {
			// Only a null connection is opened here; an existing one is reused whichever database
			// it points at.
			openConnection(false);
		}
		Statement st= null;
		try {
			st= conn.createStatement();
		} catch (Exception e) {
			throw new SqlException("Errore in fase di gestione DB", e);
		}

		try {
			// PostgreSQL refuses CREATE DATABASE inside a transaction block, so this depends on
			// the connection still being in its default autocommit mode.
			st.execute("CREATE DATABASE intviewdb WITH ENCODING = 'UTF8' TABLESPACE = pg_default;");
			st.close();
			// The statement of the server-level connection is closed first, since openConnection
			// replaces conn with one into intviewdb.
			openConnection(true);
			st= conn.createStatement();
			st.execute("CREATE TABLE ivfieldrules ("+
					   "		   ivuser varchar(10), "+
					   "		   ivfield varchar(10), "+
					   "		   ivrecord varchar(10), "+
					   "		   ivfile varchar(10), "+
					   "		   ivhidden boolean, "+
					   "		   ivprotected boolean, "+
					   "		   ivcclass varchar(256), "+
					   "		   ivvclassparms varchar(1024), "+
					   "		   ivsetdft boolean, "+
					   "		   ivonlydft boolean, "+
					   "		   ivdftval varchar(2048))");
			st.execute("ALTER TABLE ivfieldrules ADD CONSTRAINT ivfieldrulespk PRIMARY KEY("+
					   "		   ivuser, "+
					   "		   ivfield, "+
					   "		   ivrecord, "+
					   "		   ivfile)");
			st.execute("CREATE TABLE ivdocprops ("+
					   "		   ivdname varchar(10), "+
					   "		   ivddes text, "+
					   "		   ivdtyp \"char\", "+
					   "          ivdmandatory boolean, "+
					   "          ivdevervisible boolean, "+
					   "		   ivdsqlfld varchar(256), "+
					   "		   ivdsqltbl varchar(256), "+
					   "		   ivdsqloflds text)");
			st.execute("ALTER TABLE ivdocprops ADD CONSTRAINT ivdocpropspk PRIMARY KEY("+
					   "		   ivdname)");
			// bigserial attaches a sequence so did is filled on insert; the primary key is added
			// by the next statement.
			st.execute("CREATE TABLE ivddocs (did bigserial NOT NULL, ddoc bytea, ddesc text, dname text, dcrtdate date, dmoddate date, "+
					    "dcrtuser varchar(10), dmoduser varchar(10), dauto smallint )");
			st.execute("ALTER TABLE ivddocs ADD CONSTRAINT ivdocspk PRIMARY KEY("+
					   "		   did)");
			st.execute("CREATE TABLE ivdjoinda (ddocid bigint, dattrid varchar(10), dattrval text)");
			st.execute("ALTER TABLE ivdjoinda ADD CONSTRAINT ivdjoindapk PRIMARY KEY("+
					   "		   ddocid, dattrid)");
		} catch (Exception e) {
			// On failure the statement is closed and the cause wrapped; the second close in
			// finally has no effect on a closed Statement.
			try {
				st.close();
			} catch (Exception e1) {
			}
			throw new SqlException("Errore in fase di gestione DB", e);
		} finally {
			try {
				st.close();
			} catch (SQLException e) {
			}
		}
		return true;
	}

	@Override
	public ResultSet getTables(String catalog) throws IntViewException {
		try {
			// A null or closed connection is reopened into intviewdb; null schema and table
			// patterns with type TABLE ask for all tables of the catalog.
			if(conn == null || conn.isClosed()){
				openConnection(true);
			}
			DatabaseMetaData d = conn.getMetaData();
			String[] ty = {"TABLE"};
			return d.getTables(catalog, null, null,
					ty);
		} catch (Exception e) {
			throw new SqlException(
					"Errore in fase di reperimento tabelle DB", e);
		}
	}

	@Override
	public ResultSet getTableFields(String catalog, String table)
			throws IntViewException {
		try {
			if(conn == null || conn.isClosed()){
				openConnection(true);
			}
			DatabaseMetaData d = conn.getMetaData();
			// A null column pattern asks the driver for all columns of the table.
			return d.getColumns(catalog, null, table, null);
		} catch (Exception e) {
			throw new SqlException(
					"Errore in fase di reperimento tabelle DB", e);
		}
	}
	
	
}

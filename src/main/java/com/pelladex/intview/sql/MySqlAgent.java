/*
 * Connects to MySQL, creates the intviewdb database with its tables, and answers metadata
 * requests, leaving query execution to the inherited SqlAgent methods. openConnection sets the
 * inherited conn from connProps and adds the database name to the URL only when specificDb is
 * true. createDataBase relies on that switch: it connects at server level, creates the database,
 * then reconnects into it so the unqualified table names land there. Flag columns use the native
 * boolean type, so no literal rewriting is needed.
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
 * Classe per la gestione di MySql.
 */
public class MySqlAgent extends SqlAgent {

	//Metodi implementati dalle classi derivate
	@Override
	public boolean openConnection(boolean specificDb) throws IntViewException {
		//carica driver
		try {
			// Loading the class registers the driver with DriverManager; a missing driver jar
			// surfaces as SqlException.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			throw new SqlException("Driver MySql non trovato", e);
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
			String connString = "jdbc:mysql://" + connProps.getProperty("sql.server").trim();
			if(specificDb){
				connString = connString + "/intviewdb";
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
			// Only a null connection is opened here; an existing one is used as is, whichever
			// database it points at.
			openConnection(false);
		}
		Statement st= null;
		try {
			st= conn.createStatement();
		} catch (Exception e) {
			throw new SqlException("Errore in fase di gestione DB", e);
		}

		try {
			st.execute("CREATE DATABASE intviewdb DEFAULT CHARACTER SET utf8;");
			// This statement belongs to the server-level connection, so it is closed before
			// openConnection(true) replaces conn.
			st.close();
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
					   "		   ivdtyp char, "+
					   "          ivdmandatory boolean, "+
					   "          ivdevervisible boolean, "+
					   "		   ivdsqlfld varchar(256), "+
					   "		   ivdsqltbl varchar(256), "+
					   "		   ivdsqloflds text)");
			st.execute("ALTER TABLE ivdocprops ADD CONSTRAINT ivdocpropspk PRIMARY KEY("+
					   "		   ivdname)");
			// The key is declared inline because MySQL requires an AUTO_INCREMENT column to be
			// part of a key when the table is created.
			st.execute("CREATE TABLE ivddocs (did bigint NOT NULL AUTO_INCREMENT, ddoc longblob, ddesc text, " +
					   "dname text, dcrtdate date, dmoddate date, "+
					    "dcrtuser varchar(10), dmoduser varchar(10), dauto smallint, "+
					    "PRIMARY KEY (did))");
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

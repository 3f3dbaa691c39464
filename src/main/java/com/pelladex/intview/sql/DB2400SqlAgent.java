/*
 * Connects to an IBM i database through the AS400 JDBC driver, builds the intviewdb library and
 * its tables, and rewrites boolean literals before handing SQL to the shared executeSelect and
 * executeUpdate of SqlAgent. openConnection fills the inherited conn field from the inherited
 * connProps, which loadProperties must set first. createDataBase, getTables and getTableFields
 * open the connection themselves when needed. The flag columns are char(1) here, so fixSql turns
 * true and false outside quoted text into '1' and '0'.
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
 * Classe per la gestione del db2400.
 */
public class DB2400SqlAgent extends SqlAgent {

	//Metodi implementati dalle classi derivate
	@Override
	public boolean openConnection(boolean specificDb) throws IntViewException {
		//carica driver
		try {
			// Loading the class registers the driver with DriverManager; a missing driver jar
			// surfaces as SqlException instead of ClassNotFoundException.
			Class.forName("com.ibm.as400.access.AS400JDBCDriver");
		} catch (ClassNotFoundException e) {
			throw new SqlException("Driver db2400 non trovato", e);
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
			// The URL holds only the server, so specificDb does not change it; tables are reached
			// through the intviewdb qualifier instead. A missing sql.server property throws on
			// trim and is wrapped by the catch below.
			String connString = "jdbc:as400://" + connProps.getProperty("sql.server").trim();
			conn = DriverManager.getConnection(connString, p);
			return true;
		} catch (Exception e) {
			throw new SqlException("Errore in fase di apertura DB", e);
		}
	}

	@Override
	public boolean createDataBase() throws IntViewException {
		//crea libreria, tabelle e chiavi primarie
		if(conn == null) {
			openConnection(false);
		}
		Statement st= null;
		try {
			st= conn.createStatement();
		} catch (Exception e) {
			throw new SqlException("Errore in fase di gestione DB", e);
		}

		try {
			st= conn.createStatement();
			String crtlib = "CRTLIB intviewdb aut(*all)";
			// QCMDEXC takes the command text and its length as a decimal; for this 26-character
			// command the call becomes call qsys.qcmdexc('CRTLIB intviewdb aut(*all)',
			// 0000000026.00000).
			st.execute(new StringBuilder("call qsys.qcmdexc('").append(crtlib).
							append("', 00000000").append(Integer.toString(crtlib.length())).
							append(".00000)").toString());
			// Flags are stored as char(1) rather than boolean, which is what fixSql relies on when
			// it maps true/false to '1'/'0'.
			st.execute("CREATE TABLE intviewdb.ivfieldrules ("+
					   "		   ivuser varchar(10), "+
					   "		   ivfield varchar(10), "+
					   "		   ivrecord varchar(10), "+
					   "		   ivfile varchar(10), "+
					   "		   ivhidden char(1), "+
					   "		   ivprotected char(1), "+
					   "		   ivcclass varchar(256), "+
					   "		   ivvclassparms varchar(1024), "+
					   "		   ivsetdft char(1), "+
					   "		   ivonlydft char(1), "+
					   "		   ivdftval varchar(2048))");
			st.execute("ALTER TABLE intviewdb.ivfieldrules ADD CONSTRAINT ivfieldrulespk PRIMARY KEY("+
					   "		   ivuser, "+
					   "		   ivfield, "+
					   "		   ivrecord, "+
					   "		   ivfile)");
			st.execute("CREATE TABLE intviewdb.ivdocprops ("+
					   "		   ivdname varchar(10), "+
					   "		   ivddes varchar(32766), "+
					   "		   ivdtyp char(1), "+
					   "          ivdmandatory char(1), "+
					   "          ivdevervisible char(1), "+
					   "		   ivdsqlfld varchar(256), "+
					   "		   ivdsqltbl varchar(256), "+
					   "		   ivdsqloflds varchar(32766))");
			st.execute("ALTER TABLE intviewdb.ivdocprops ADD CONSTRAINT ivdocpropspk PRIMARY KEY("+
					   "		   ivdname)");
			st.execute("CREATE TABLE ivddocs (did rowid NOT NULL, ddoc blob, ddesc varchar(32766), dname varchar(32766), dcrtdate date, dmoddate date, "+
					    "dcrtuser varchar(10), dmoduser varchar(10), dauto smallint )");
			st.execute("ALTER TABLE ivddocs ADD CONSTRAINT ivdocspk PRIMARY KEY("+
					   "		   did)");
			st.execute("CREATE TABLE ivdjoinda (ddocid bigint, dattrid varchar(10), dattrval varchar(32766))");
			st.execute("ALTER TABLE ivdjoinda ADD CONSTRAINT ivdjoindapk PRIMARY KEY("+
					   "		   ddocid, dattrid)");
		} catch (Exception e) {
			// The finally block closes the statement again, which has no effect on an already
			// closed Statement under JDBC.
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

	/**
	 * Specifico db2400
	 */
	@Override
	public ResultSet executeSelect(String select, boolean updatable)
			throws IntViewException {
		// The rewrite happens before the base class opens a statement, so the ResultSet it
		// registers for closeSelect comes from the rewritten query.
		return super.executeSelect(fixSql(select), updatable);
	}

	/**
	 * Specifico db2400
	 */
	@Override
	public int executeUpdate(String update) throws IntViewException {
		return super.executeUpdate(fixSql(update));
	}
	
	/**
	 * I valori true/false su db2400 vanno come '1'/'0'
	 * @param update
	 * @return
	 */
	private String fixSql(String update) {
		// Statements that name neither ivfieldrules nor the two document flag columns are returned
		// untouched.
		if(update.indexOf("ivfieldrules") == -1 && update.indexOf("ivdmandatory") == -1 && 
			update.indexOf("ivdevervisible") == -1 ) {
			return update;
		}
		boolean strVar= false;
		String formattedStr= "";
		int start= 0;
		int end= 0;
		// Splits the text at each quote, keeping the quote at the end of its segment, and flips
		// strVar per segment so only text outside literals is rewritten. For set ivhidden=true
		// where ivuser='ab' the first segment becomes set ivhidden='1'  where ivuser=' and ab' is
		// kept as is. An escaped '' inside a literal yields an extra segment holding just a quote,
		// so the text after it is again treated as inside.
		while(end < update.length()) {
			end= update.indexOf("'", start);
			if(end == -1) {
				end= update.length();
			} else {
				//l'apice fa parte del segmento corrente
				end++;
			}
			String t = update.substring(start, end);
			start= end;
			if(!strVar) {
				t= t.replaceAll("true", "'1' ");
				t= t.replaceAll("false", "'0' ");
				strVar= true;
			} else {
				strVar= false;
			}
			formattedStr= formattedStr + t;
		}
		return formattedStr;
	}
	
	@Override
	public ResultSet getTables(String catalog) throws IntViewException {
		try {
			// A null or closed connection is reopened first; null schema and table patterns with
			// type TABLE ask for all tables of the catalog.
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

package com.pelladex.intview.sql;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/**
 * Classe per la definizione dell'agente di accesso al sql.
 * E' la classe base da cui devono derivare le specifiche per tipo di db.
 * Fornisce un interfaccia generica per le operazioni di base verso il database.
 */
public abstract class SqlAgent {

	//Forniti da loadProperties
	protected Properties connProps= null;
	
	//Usate all'interno
	protected Connection conn= null;
	/**
	 * Each ResultSet returned outside a transaction maps to its own Statement until closeSelect
	 * removes it. Results never passed to closeSelect keep their Statement open.
	 */
	private HashMap<ResultSet, Statement> statements= null;
	//Statement di transazione: usato per ogni sequenza di chiamate prima del commit/rollback
	private Statement transactionStatement= null;
	//Modalita' transazione: quando true tutte le query, si riferiscono ad uno statement di transazione
	private boolean transactionMode= false;
	
	/**
	 * Costruttore
	 */
	public SqlAgent() {
		statements= new HashMap<ResultSet, Statement>();
	}
	
	/**
	 * Carica le proprieta' di connessione.
	 * @param connProps
	 */	
	public void loadProperties(Properties connProps) {
		// The object is stored by reference, and each openConnection reads it again, so later
		// changes apply to the next connection.
		this.connProps= connProps;
	}

	//Metodi implementati dalle classi derivate
	/**
	 * Apre la connessione al database.
	 * @param specificDb se true si connette al database intviewdb
	 * @return boolean true se la connessione e' aperta
	 * @throws IntViewException in caso di errore
	 */
	abstract public boolean openConnection(boolean specificDb)
			throws IntViewException;

	/**
	 * Crea il database.
	 * @return
	 * @throws IntViewException
	 */
	abstract public boolean createDataBase() throws IntViewException;
	
	/**
	 * Restituisce l'elenco delle tabelle del catalogo passato per parametro
	 *  @param catalog
	 *  @return ResultSet
	 * @throws IntViewException
	 */
	abstract public ResultSet getTables(String catalog)
			throws IntViewException;

	/**
	 * Restituisce l'elenco dei campi per una tabella
	 *  @param catalog
	 *  @param table
	 *  @return ResultSet
	 * @throws IntViewException
	 */
	abstract public ResultSet getTableFields(String catalog, String table)
			throws IntViewException;

	
	//Metodi comuni a tutte le classi derivate
	/**
	 * Esegue una query.
	 * @param select
	 * @param updatable
	 * @return se transactionMode e' sulla select eseguita nel contesto di transazione
	 * @throws IntViewException
	 */
	public ResultSet executeSelect(String select, boolean updatable)
			throws IntViewException {
		try {
			if(!transactionMode){
				Statement s = openStatement(updatable);			
				ResultSet rs = null;
				try {
					rs = s.executeQuery(select);
				} catch (SQLException e) {
					// A failed query leaves no statement open.
					s.close();
					throw e;
				}
				//Mantiene un riferimento a Statement
				statements.put(rs, s);
				return rs;
			} else {
				// Every query in a transaction shares one statement, and executing it again closes
				// the previous ResultSet. The updatable flag is ignored, and these results are not
				// tracked, so closeSelect on them does nothing.
				return transactionStatement.executeQuery(select);
			}
		} catch (Exception e) {
			throw new SqlException("Errore in fase di lettura dati", e);
		}
	}

	/**
	 * Chiude la select . Solo se non si è in transazione
	 * 
	 * @param rs
	 * @return
	 */
	public boolean closeSelect(ResultSet rs) {
		try {
			// An unknown or null ResultSet is a no-op. Close errors are swallowed, and the method
			// always returns true.
			Statement s = statements.get(rs);
			statements.remove(rs);
			if (s != null) {
				s.close();
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Esegue un'update.
	 * Se prima non e' stato eseguito un aperturaTransazione esegue un autocommit.
	 * @param update
	 * @return
	 * @throws IntViewException
	 */
	public int executeUpdate(String update) throws IntViewException {
		try {
			int rows = 0;
			if(!transactionMode){
				Statement s = openStatement(true);
				rows = s.executeUpdate(update);
				s.close();
			} else {
				rows = transactionStatement.executeUpdate(update);
			}
			return rows;
		} catch (Exception e) {
			throw new SqlException("Errore in fase di aggiornamento", e);
		}		
	}
		
	/**
	 * Apre una transazione operando sulla connessione globale.
	 * @throws IntViewException
	 */
	public synchronized void openTransaction() throws IntViewException{
		try {
			//Prepara la query per transazione
			openTransactionStatement();
			// The mode is set only after the statement is ready. If preparation fails, calls stay
			// in autocommit mode.
			transactionMode = true;	
		} catch (Exception e) {
			throw new SqlException("Errore in fase di apertura transazione", e);
		}
	}
	
	/**
	 * Apre uno Statement normalmente utilizzato per la lettura.
	 * @return
	 * @throws Exception
	 */
	protected Statement openStatement(boolean updatable) throws Exception {
		if (conn == null || conn.isClosed()) {
			openConnection(true);
		}
		// autocommit = true
		conn.setAutoCommit(true);
		// rsconcurrency. 1007 = readonly, 1008 = updatable
		int type = ResultSet.CONCUR_READ_ONLY;
		if(updatable){
			type = ResultSet.CONCUR_UPDATABLE;
		}
		// Results are forward-only and can be read once.
		Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
				type);
		return st;
	}

	/**
	 * Apre uno Statement normalmente utilizzato per transazione
	 * @return
	 * @throws Exception
	 */
	private void openTransactionStatement() throws Exception {
		if (conn == null || conn.isClosed()) {
			openConnection(true);
		}
		// autocommit = false
		conn.setAutoCommit(false);
		// rsconcurrency. 1007 = readonly, 1008 = updatable
		transactionStatement = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}
	
	/**
	 * Chiude la transazione
	 * 
	 * @param type
	 * @throws IntViewException
	 */
	public synchronized void closeTransaction(CloseTransactionType type) throws IntViewException {
		// The mode is cleared first, so after a failed commit or rollback later calls use per-call
		// statements again.
		transactionMode = false;
		try {
			//Operazione di chiusura transazione, ci possono essere diversi tipi
			switch (type) {
			case COMMIT:
				conn.commit();
				break;
			case ROLLBACK:
				conn.rollback();
				break;
			}
			//Ripristina tutto
			conn.setAutoCommit(true);
			transactionStatement.close();	
		} catch (Exception e) {
			throw new SqlException(
					"Errore in fase di chiusura transazione", e);
		}
	}

	/**
	 * Chiude la connessione al database
	 * 
	 * @return
	 * @throws IntViewException
	 */
	public boolean closeConnection() throws IntViewException {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Exception e) {
			throw new SqlException("Errore in fase di chiusura DB", e);
		}
		return true;
	}

	/** 
	 * Corregge l'apostrofo
	 * @param inp
	 * @return
	 */
	public String fixApex(String inp) {
		// Doubles each apostrophe so the text can sit inside an SQL literal: "l'uno" becomes
		// "l''uno". Empty stays empty.
		if (inp == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		//ciclo carattere per carattere
		char[] c = inp.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\'') {
				result.append('\'');
			}
			result.append(c[i]);
		}
		return result.toString();
	}

	@SuppressWarnings("javadoc")
	public enum CloseTransactionType {
		COMMIT, ROLLBACK
	}
	
}

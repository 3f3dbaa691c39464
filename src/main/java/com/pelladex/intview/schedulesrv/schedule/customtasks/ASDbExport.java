package com.pelladex.intview.schedulesrv.schedule.customtasks;

import com.pelladex.intview.enums.SqlServerType;
import com.pelladex.intview.enums.TaskEventType;
import com.pelladex.intview.events.TaskEvent;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.ScheduleException;
import com.pelladex.intview.schedulesrv.schedule.Task;
import com.pelladex.intview.schedulesrv.schedule.TaskEditor;
import com.pelladex.intview.schedulesrv.schedule.TaskServicesProvider;
import com.pelladex.intview.sql.DB2400SqlAgent;
import com.pelladex.intview.sql.SqlAgent;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Properties;

/**
 * Task that runs a select on an AS/400 system and copies the rows, as strings, into a table in
 * schema intviewdb reached through the services provider.
 */
public class ASDbExport extends Task {

	private String asName = null;
	private String asUser = null;
	private String asPassword = null;
	private String keyPrefix = null;
	private String outTableName = null;
	private String extractionSql = null;
	private boolean appendToDb = false;

	/**
	 * Fields are joined with this separator, so no field may contain ':'. A system name, SQL text
	 * or password with a colon makes setTaskCommand reject the command.
	 */
	private static final String CMD_SEPARATOR = ":";

	public ASDbExport() {
		localInit();
	}

	private void localInit() {
		asName = "";
		asUser = "";
		asPassword = "";
		keyPrefix = "";
		outTableName = "";
		extractionSql = "";
		appendToDb = false;
	}

	@Override
	public String getTaskCommand() {
		// Seven fields, each followed by ':', for example "SYS:USR:PWD:K:OUT:select ...:false:".
		return asName + CMD_SEPARATOR + asUser + CMD_SEPARATOR + asPassword
				+ CMD_SEPARATOR + keyPrefix + CMD_SEPARATOR + outTableName
				+ CMD_SEPARATOR + extractionSql + CMD_SEPARATOR
				+ Boolean.toString(appendToDb) + CMD_SEPARATOR;
	}

	@Override
	public void setTaskCommand(String command) throws IntViewException {
		// split drops the trailing empty string after the last ':', leaving exactly seven parts
		// for a command built by getTaskCommand; it never returns null.
		String[] parts = command.split(CMD_SEPARATOR);
		if (parts == null || parts.length != 7)
			throw new ScheduleException(
					"Task con stringa di comando malformata", null);
		try {
			asName = parts[0];
			asUser = parts[1];
			asPassword = parts[2];
			keyPrefix = parts[3];
			outTableName = parts[4];
			extractionSql = parts[5];
			// Only "true", in any letter case, gives true; any other text gives false without
			// throwing.
			appendToDb = new Boolean(parts[6]);
		} catch (Exception ex) {
			throw new ScheduleException(
					"Task con stringa di comando malformata", ex);
		}
	}

	@Override
	public boolean startTask(TaskServicesProvider srvsProvider,
			String scheduleName) throws IntViewException {
		SqlAgent asAgent = null;
		ResultSet asRs = null;
		ResultSet pcRs = null;
		// A stop asked during an earlier run ended that run only.
		stopMe = false;

		try {
			// scrivo sul display segnalando che sto partendo
			fireTaskEvent(new TaskEvent(scheduleName, "Avvio task",
					TaskEventType.START));

			// mi collego al sistema AS/400
			fireTaskEvent(new TaskEvent(scheduleName,
					"Connessione con il sistema " + asName, TaskEventType.WORK));
			asAgent = openAsConnection();

			// creo il recordset per creare il RS di output
			asRs = asAgent.executeSelect(removeNewlineChars(extractionSql),
					false);

			// se devo crearmi la tabella di caricamento procedo
			if (!appendToDb) {
				// informo che creo la tabella in output
				fireTaskEvent(new TaskEvent(scheduleName,
						"Creazione tabella di output " + outTableName,
						TaskEventType.WORK));

				// costruisco la tabella di output
				buildOutputTable(asRs, srvsProvider.getAgent());
			}

			// informo che popolo la tabella di output
			fireTaskEvent(new TaskEvent(scheduleName,
					"Popolamento tabella di output " + outTableName,
					TaskEventType.WORK));

			// mi apro la tabella di destinazione
			pcRs = srvsProvider.getAgent().executeSelect(
					"select * from intviewdb." + outTableName, true);
			// The cursor stays on the insert row for the whole copy, and each insertRow reuses it.
			pcRs.moveToInsertRow();

			// determino il numero di colonne da trasferire come il minimo tra
			// La tabella sorgente e quella destinazione
			int colNbr1 = asRs.getMetaData().getColumnCount();
			int colNbr2 = pcRs.getMetaData().getColumnCount();
			// Columns are matched by position, not by name; surplus columns on either side are
			// ignored.
			int colNbr = colNbr1 < colNbr2 ? colNbr1 : colNbr2;

			// ora copio i dati
			while (!stopMe && asRs.next()) {
				for (int i = 1; i <= colNbr; i++) {
					// se la prima colonna e' quella chiave, devo aggiungere il
					// prefisso
					String v = (i == 1 && keyPrefix != null) ? keyPrefix : "";

					// aggiungo al prefisso il valore rilevato
					try {
						// A null value makes rightTrim throw; the exception is swallowed, so the
						// cell gets only the prefix or "".
						v += rightTrim(asRs.getString(i));
					} catch (Exception ignore) {
					}

					// Every value is written as a string, matching the varchar columns built by
					// buildOutputTable.
					pcRs.updateString(i, v);
				}

				// aggiungo la riga al database
				pcRs.insertRow();
			}

			// se ho interrotto devo aggiungere un messaggio
			if (stopMe)
				fireTaskEvent(new TaskEvent(scheduleName,
						"Elaborazione interrotta", TaskEventType.WORK));
			else
				// scrivo sul display segnalando che sto finendo
				fireTaskEvent(new TaskEvent(scheduleName, "Fine task",
						TaskEventType.END));

			// Also returns true when stopped; rows inserted before the stop stay in the table.
			return true;

		} catch (IntViewException iex) {
			// Failures are reported only as ERROR events; the method returns true on every path.
			if (iex.getOriginalException() != null)
				fireTaskEvent(new TaskEvent(scheduleName, "Errore: "
						+ iex.getOriginalException().toString(),
						TaskEventType.ERROR));
			else
				// scrivo sul display segnalando che c'e' un errore
				fireTaskEvent(new TaskEvent(scheduleName, "Errore: "
						+ iex.toString(), TaskEventType.ERROR));

		} catch (Exception ex) {
			// scrivo sul display segnalando che c'e' un errore
			fireTaskEvent(new TaskEvent(scheduleName, "Errore: " + ex.toString(),
					TaskEventType.ERROR));
		} finally {
			// Each close has its own try so one failure does not skip the rest: destination result
			// set first, then source, then the connection.
			try {
				if (pcRs != null)
					srvsProvider.getAgent().closeSelect(pcRs);
			} catch (Exception ignored) {
			}
			try {
				if (asRs != null && asAgent != null)
					asAgent.closeSelect(asRs);
			} catch (Exception ignored) {
			}
			try {
				if (asAgent != null)
					asAgent.closeConnection();
			} catch (Exception ignored) {
			}
		}

		return true;
	}

	private String rightTrim(String string) {
		// Input that is all whitespace becomes "". Otherwise only trailing spaces are removed, so
		// "AB  " becomes "AB" while "AB\t" is kept. Null input throws.
		if (string.trim().isEmpty())
			return "";

		char[] chars = string.toCharArray();
		int end = chars.length;
		while (end > 0 && chars[end - 1] == ' ')
			end--;

		return string.substring(0, end);
	}

	private String removeNewlineChars(String sql) {
		// Line breaks and tabs are deleted, not replaced by spaces, so the SQL must not rely on
		// them as the only separator between words.
		String sqlo = sql.replaceAll("\r", "");
		sqlo = sqlo.replaceAll("\n", "");
		sqlo = sqlo.replaceAll("\t", "");

		return sqlo;
	}

	private void buildOutputTable(ResultSet asRs, SqlAgent agent)
			throws Exception {
		// si elimina l'eventuale tabella gia' presente
		try {
			// Any existing table is dropped and its rows are lost; the error raised when no table
			// exists is ignored.
			agent.executeUpdate("DROP TABLE intviewdb." + outTableName);
		} catch (Exception ignore) {
		}

		// creo uno stringbuffer per contenere i campi della tabella
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE intviewdb." + outTableName + " (");

		// definisco una variabile per definire la chiave
		String firstFld = null;

		// si crea la tabella con tutti i dati che arrivano dal database
		ResultSetMetaData rsmd = asRs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// si recupera nome e lunghezza della colonna
			String name = rsmd.getColumnName(i);
			// Precision becomes the varchar length. The first column grows by the prefix length,
			// for example precision 8 with prefix "AB" gives varchar(10).
			int len = rsmd.getPrecision(i);

			// se e' la prima colonna aggiungo il pefisso
			if (i == 1) {
				if (keyPrefix != null)
					len += keyPrefix.length();

				// The first column becomes the primary key, so two source rows with the same
				// prefixed key make insertRow fail and end the copy.
				firstFld = name;
			}

			// altrimenti aggiungo la virgola
			else {
				sql.append(", ");
			}

			// si definisce il tipo di campo
			sql.append(name + " varchar(" + Integer.toString(len) + ")");
		}

		// si chiude l'sql di creazione tabella
		sql.append(")");

		// creo la tabella
		agent.executeUpdate(sql.toString());

		// si aggiunge la chiave primaria
		if (firstFld != null)
			agent.executeUpdate("ALTER TABLE intviewdb." + outTableName
					+ " ADD CONSTRAINT prikey PRIMARY KEY(" + firstFld + ")");
	}

	/**
	 * Opens a new connection with the stored system, user and password; the caller must close it.
	 */
	private SqlAgent openAsConnection() throws Exception {
		// si crea l'agente AS/400 per il collegamento al database
		SqlAgent agent = new DB2400SqlAgent();

		// si definisce il set di proprieta di base per il collegamento
		Properties props = new Properties();
		props.setProperty("sql.type", SqlServerType.DB2400.getServerName());
		props.setProperty("sql.server", asName);
		props.setProperty("sql.user", asUser);

		// si imposta la password
		props.setProperty("sql.password", asPassword);

		// si caricano le proprieta'
		agent.loadProperties(props);

		// si aprono le connessioni al database
		agent.openConnection(true);

		return agent;
	}

	/**
	 * Set from another thread by stopTask and checked only between rows, so the current row
	 * finishes first; cleared when a run starts.
	 */
	private boolean stopMe = false;

	@Override
	public boolean stopTask() throws IntViewException {
		// si stoppa la conversione
		stopMe = true;

		return true;
	}

	@Override
	public Class<? extends TaskEditor> getTaskEditor() {
		return ASDbExportEditor.class;
	}

	protected String getAsName() {
		return asName;
	}

	protected void setAsName(String asName) {
		this.asName = asName;
	}

	protected String getAsUser() {
		return asUser;
	}

	protected void setAsUser(String asUser) {
		this.asUser = asUser;
	}

	protected String getAsPassword() {
		return asPassword;
	}

	protected void setAsPassword(String asPassword) {
		this.asPassword = asPassword;
	}

	protected String getKeyPrefix() {
		return keyPrefix;
	}

	protected void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	protected String getOutTableName() {
		return outTableName;
	}

	protected void setOutTableName(String outTableName) {
		this.outTableName = outTableName;
	}

	protected String getExtractionSql() {
		return extractionSql;
	}

	protected void setExtractionSql(String extractionSql) {
		this.extractionSql = extractionSql;
	}

	protected boolean isAppendToDb() {
		return appendToDb;
	}

	protected void setAppendToDb(boolean appendToDb) {
		this.appendToDb = appendToDb;
	}

}

package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.exceptions.DocumentException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.sql.PostgreSqlAgent;
import com.pelladex.intview.sql.SqlAgent;

import java.sql.Blob;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Classe di gestione dei documenti.
 * <p>
 * Questa classe gestisce le operazioni di inserimento, aggiornamento,
 * cancellazione di documenti all'interno del database
 */
public class DocsManager 
{
	/**
	 * All database access goes through this agent; the PostgreSQL branches below choose their path
	 * by testing its runtime class.
	 */
	private SqlAgent agent				= null;

	/**
	 * La classe opera sul database tramite l'agente SQL fornito.
	 * @param agent Agente SQL da usare per l'accesso al DB
	 * @see SqlAgent
	 */
	public DocsManager(SqlAgent agent) throws IntViewException
	{
		this.agent = agent;
	}
	
	/**
	 * Chiude il manager. Non ci sono risorse da liberare.
	 * @return sempre true
	 */
	public boolean close()
	{
		return true;
	}

	/**
	 * Cancella un documento dal {@link SqlAgent} in uso. Il
	 * documento viene cancellato dalla tabella ivdjoinda, relativa agli
	 * attributi, e dalla tabella ivddocs. 
	 * <BR>
	 * La cancellazione avviene a livello di database e non dalla memoria del
	 * gestore.<BR>
	 * L'operazione viene eseguita in una transazione propria, con commit
	 * finale o rollback in caso di errore.
	 * @param doc Deocumento da cancellare
	 * @throws Exception Eccezione generica
	 */
	public synchronized void deleteDocument(Document doc) throws Exception
	{
		String sql				= null;
		long id				= doc.getDocId();
		// An id of -1 marks a document that was never stored; delete, update and read all return
		// at once for it without touching the database.
		if(id == -1) return;
		
		try
		{
			agent.openTransaction();
			
			// Attribute rows are removed before the document row, both inside one transaction, so
			// a failure in either statement rolls back both.
			sql = new StringBuilder()
			.append("delete from ivdjoinda where ddocid=")
			.append(Long.toString(id))
			.toString();
			
			agent.executeUpdate(sql);
			
			sql = new StringBuilder()
			.append("delete from ivddocs where did=")
			.append(Long.toString(id))
			.toString();
			
			agent.executeUpdate(sql);
			
			agent.closeTransaction(SqlAgent.CloseTransactionType.COMMIT);
		}
		catch(Exception err)
		{
			// A failing rollback is ignored so that the thrown exception keeps the original error
			// as its cause.
			try { agent.closeTransaction(SqlAgent.CloseTransactionType.ROLLBACK); } catch(Exception exerr) {}
			throw new SqlException("Errore in fase di cancellazione riga", err);
		}
	}
	
	/**
	 * Aggiorna l'archivio documentale. Il documento viene aggiornato a partire dai
	 * dati passati all'oggetto {@link Document}; gli elementi modificati
	 * sono, oltre a {@link Document#getFileData()} anche gli attributi.<BR>
	 * Qualunque elemento modificato vi viene propagato senza ritrattamenti.<BR>
	 * L'operazione viene eseguita in una transazione propria, con commit
	 * finale o rollback in caso di errore.
	 * @param doc Documento da aggiornare
	 * @throws Exception Eccezione generica
	 */
	public synchronized void updateDocument(Document doc) throws Exception
	{
		String sql						= null;
		ResultSet rs					= null;
		HashMap<String, String> attrs	= null;
		long id							= doc.getDocId();
		if(id == -1) return;

		try
		{
			agent.openTransaction();
			
			sql = new StringBuilder()
			.append("select * from ivddocs where did=")
			.append(Long.toString(id))
			.toString();
			
			// The row is edited in place, so this result set must be updatable.
			rs = agent.executeSelect(sql, false);
			if(!rs.next()) 
				throw new DocumentException("Il documento da aggiornare non è stato trovato", null);
			
			rs.updateString("dname", doc.getDocName());
			rs.updateString("ddesc", doc.getDescription());
			// Only the modification date and user are refreshed; creation date and user stay as
			// stored.
			rs.updateDate("dmoddate", new java.sql.Date(new java.util.Date().getTime()));
			// On PostgreSQL the ddoc column is written as raw bytes; other backends receive a
			// SerialBlob built from the same array.
			if(agent instanceof PostgreSqlAgent)
				rs.updateBytes("ddoc", doc.getFileData());
			else
				rs.updateBlob("ddoc", new SerialBlob(doc.getFileData()));
			rs.updateString("dmoduser", doc.getModUser());
			rs.updateShort("dauto", doc.getAutoType().getType());
			
			rs.updateRow();

			Iterator<String> it		= null;
			rs.close();
			
			sql = new StringBuilder()
			.append("select * from ivdjoinda where ddocid=")
			.append(Long.toString(id))
			.toString();
			
			rs = agent.executeSelect(sql, false);

			attrs = doc.getAttributes();
			// elab collects the attribute ids already updated. It has one slot per map entry and
			// starts filled with "" rather than null, because the sort and binarySearch below need
			// non-null elements.
			String[] elab = new String[attrs.size()];
			Arrays.fill(elab, "");
			int i=0;
			// Stored rows are matched against the map: a key with a non-null value updates its
			// row, anything else deletes it. Each id takes one slot of elab, so an id may appear
			// at most once per document.
			while(rs.next()) {
				String attrId = rs.getString("dattrid");
				if(attrs.containsKey(attrId) && attrs.get(attrId)!=null) {
					rs.updateString("dattrval", attrs.get(attrId));
					rs.updateRow();
					//n.b. se non c'è niente non è scritto l'array di stringhe elaborate
					elab[i++] = attrId;
				}
				else
					rs.deleteRow();
			}

			// The sort is required for the binarySearch below.
			Arrays.sort(elab);
			String k			= null;
			String v			= null;
			// Keys left over have no row yet and are inserted through the same result set; null
			// values are skipped.
			it = attrs.keySet().iterator();
			while(it.hasNext()) {
				k = it.next();
				//--- se l'attributo è già stato esaminato non viene inserito di nuovo
				if(Arrays.binarySearch(elab, k) >= 0) continue;
				v = attrs.get(k);
				//--- se il valore attributo è vuoto non viene inserito
				if(v==null) continue;
				rs.moveToInsertRow();
				rs.updateLong("ddocid", id);
				rs.updateString("dattrid", k);
				rs.updateString("dattrval", v);
				rs.insertRow();
			}
			
			rs.close();
			
			agent.closeTransaction(SqlAgent.CloseTransactionType.COMMIT);
		}
		catch(Exception err)
		{
			try { agent.closeTransaction(SqlAgent.CloseTransactionType.ROLLBACK); } catch(Exception exerr) {}
			throw new SqlException("Errore in fase di aggiornamento riga", err);
		}
	}

	/**
	 * Inserisce un documento nell'archivio gestito dall'agente in uso.<BR>
	 * L'operazione viene eseguita in una transazione propria, con commit
	 * finale o rollback in caso di errore.
	 * @param doc Documento da inserire
	 * @throws Exception Eccezione generica
	 */
	public synchronized void insertDocument(Document doc) throws Exception
	{
		String sql						= null;
		ResultSet rs					= null;
		HashMap<String, String> attrs	= null;
		long id							= -1;

		try
		{
			agent.openTransaction();

			// On PostgreSQL the id comes from the sequence before the insert and is written
			// explicitly.
			if(agent instanceof PostgreSqlAgent)
			{
				sql = "select nextval('ivddocs_did_seq')";
				rs = agent.executeSelect(sql, false);
				if(rs.next())
					id = rs.getLong(1);
				else
					id = 1;
				rs.close();
			}
			
			// did=-1 matches no row; the query only opens an updatable result set on ivddocs for
			// moveToInsertRow.
			sql = "select * from ivddocs where did=-1";				
			rs = agent.executeSelect(sql, false);
			rs.moveToInsertRow();
			
			if(agent instanceof PostgreSqlAgent)
				rs.updateLong("did", id);
			
			rs.updateString("dname", doc.getDocName());
			rs.updateString("ddesc", doc.getDescription());
			java.sql.Date curDate = new java.sql.Date(new java.util.Date().getTime());
			rs.updateDate("dcrtdate", curDate);
			rs.updateDate("dmoddate", curDate);
			
			if(agent instanceof PostgreSqlAgent)
				rs.updateBytes("ddoc", doc.getFileData());
			else
				rs.updateBlob("ddoc", new SerialBlob(doc.getFileData()));
			
			rs.updateString("dcrtuser", doc.getCrtUser());
			rs.updateString("dmoduser", doc.getModUser());
			rs.updateShort("dauto", doc.getAutoType().getType());
			rs.insertRow();
			Iterator<String> it		= null;
			rs.close();

			// Other backends generate did themselves. It is read back right after the insert,
			// within the same transaction, and must be known before the attribute rows reference
			// it.
			if(!(agent instanceof PostgreSqlAgent))
			{
				sql = "select LAST_INSERT_ID()";
				rs = agent.executeSelect(sql, false);
				
				if(rs.next())
					id = rs.getLong(1);
				else
					id = 1;
				rs.close();
			}
			
			// Same empty-result technique on ivdjoinda, used only to insert attribute rows.
			sql = "select * from ivdjoinda where ddocid=-1";
			rs = agent.executeSelect(sql, false);
			attrs = doc.getAttributes();
			it = attrs.keySet().iterator();
			String k			= null;
			String v			= null;
			while(it.hasNext()) {
				k = it.next();
				v = attrs.get(k);
				//--- se il valore attributo è vuoto non viene inserito
				if(v==null) continue;
				rs.moveToInsertRow();
				rs.updateLong("ddocid", id);
				rs.updateString("dattrid", k);
				rs.updateString("dattrval", v);
				rs.insertRow();
			}
			
			rs.close();
			
			agent.closeTransaction(SqlAgent.CloseTransactionType.COMMIT);
			doc.setDocId(id);
		}
		catch(Exception err)
		{
			try { agent.closeTransaction(SqlAgent.CloseTransactionType.ROLLBACK); } catch(Exception exerr) {}
			throw new SqlException("Errore in fase di inserimento riga", err);
		}
	}

	/**
	 * Restituisce un documento tramite il suo nome. In questo caso è efficace quanto
	 * {@link #getDocument(long)}, ovviamente in base alla unicità del nome all'interno 
	 * della tabella <I>ivddocs</I>.
	 * @param docName Nome del documento. Se null restituisce null
	 * @return Il documento o null se non trovato
	 * @throws Exception Eccezione generica
	 */
	public synchronized Document getDocumentByName(String docName) throws Exception
	{
		String sql				= null;
		ResultSet rs			= null;
		long id					= -1;

		if(docName == null) return null;

		try
		{
			//--- escape del valore inserito nella stringa SQL
			String safeName = docName.replace("'", "''");
			// Outside PostgreSQL backslashes are doubled too, as those backends read them as
			// escapes inside string literals; for example a\b'c becomes a\\b''c, while PostgreSQL
			// gets a\b''c.
			if(!(agent instanceof PostgreSqlAgent))
				safeName = safeName.replace("\\", "\\\\");

			sql = new StringBuilder()
			.append("select * from ivddocs where dname='")
			.append(safeName)
			.append("'")
			.toString();
			
			rs = agent.executeSelect(sql, false);
			if(!rs.next()) 
			{
				agent.closeSelect(rs);
				return null;
			}
			
			// Only the first matching row is used; the document is then reloaded by id so that
			// both lookups build it the same way.
			id = rs.getLong("did");
			agent.closeSelect(rs);
		
			return getDocument(id);
		}
		catch(Exception err)
		{
			throw new SqlException("Errore in fase di lettura documento", err);
		}		
	}
	
	/**
	 * Carica un documento, con i suoi attributi, dalla tabella <I>ivddocs</I>.
	 * @param docId Id del documento da leggere. Se -1 restituisce null
	 * @return Il documento letto; se non trovato viene sollevata un'eccezione
	 * @throws Exception Eccezione generica
	 */
	public synchronized Document getDocument(long docId) throws Exception
	{
		String sql				= null;
		ResultSet rs			= null;
		Document tmpDoc			= null;

		if(docId == -1) return null;

		try
		{
			sql = new StringBuilder()
			.append("select * from ivddocs where did=")
			.append(Long.toString(docId))
			.toString();
			
			rs = agent.executeSelect(sql, false);
			// Unlike getDocumentByName, a missing id raises an exception instead of returning
			// null.
			if(!rs.next()) 
			{
				agent.closeSelect(rs);
				throw new DocumentException("Il documento da aggiornare non è stato trovato", null);
			}
			
			tmpDoc = new Document();
			tmpDoc.setDocId(docId);
			tmpDoc.setDescription(rs.getString("ddesc"));
			tmpDoc.setDocName(rs.getString("dname"));
			tmpDoc.setCreationDate(rs.getDate("dcrtdate"));
			tmpDoc.setModifyDate(rs.getDate("dmoddate"));
			tmpDoc.setAutoType(DocumentAutoType.getDocumentAutoTypeByVal(rs.getShort("dauto")));
			if(agent instanceof PostgreSqlAgent)
				tmpDoc.setFileData(rs.getBytes("ddoc"));
			else {
				// Blob positions start at 1, and the length is cast to int, so the whole content
				// must fit in one Java array.
				Blob bl = rs.getBlob("ddoc");
				tmpDoc.setFileData(bl.getBytes(1, (int)bl.length()));
			}
			tmpDoc.setFileData(rs.getBytes("ddoc"));
			tmpDoc.setCrtUser(rs.getString("dcrtuser"));
			tmpDoc.setModUser(rs.getString("dmoduser"));

			rs.close();
			agent.closeSelect(rs);
			
			sql = new StringBuilder()
			.append("select * from ivdjoinda where ddocid=")
			.append(Long.toString(docId))
			.toString();
			
			rs = agent.executeSelect(sql, false);
			// Attributes are copied as stored, with no check on their values.
			while(rs.next()) {
				tmpDoc.setAttribute(rs.getString("dattrid"), rs.getString("dattrval"));
			}
			
			rs.close();
			agent.closeSelect(rs);
			
			return tmpDoc;
		}
		catch(Exception err)
		{
			throw new SqlException("Errore in fase di lettura documento", err);
		}		
	}
	
	/**
	 * Restituisce l'agente correntemente in uso.
	 * @return L'agente SQL in uso
	 */
	public SqlAgent getAgent()
	{
		return agent;
	}
}

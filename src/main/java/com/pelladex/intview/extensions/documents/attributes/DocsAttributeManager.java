/*
 * Loads every attribute row from the attributes table into an in-memory list when the manager is
 * built, and then keeps that list in step with the table through deletes, updates and inserts.
 * Each change runs its SQL statement first and only then edits the list, so a statement that
 * throws leaves the list as it was. The list is built from rows sorted by description, but entries
 * added later go on the end, so that order is not kept.
 */
package com.pelladex.intview.extensions.documents.attributes;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.sql.SqlAgent;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

/**
 * Manager per gli attributi per i documenti
 */
public class DocsAttributeManager {

	/* Agent SQL */
	private SqlAgent agent = null;

	/* Elenco attributi */
	private Vector<DocsAttribute> attributes = null;
	
	/**
	 * Costruttore
	 */
	public DocsAttributeManager(SqlAgent agent) throws IntViewException {
		super();
		this.agent = agent;
		this.loadAttributes();
	}

	/**
	 * Caricamento attributi da DB
	 * @throws IntViewException
	 */
	private void loadAttributes() throws IntViewException {
		this.attributes = new Vector<DocsAttribute>();		
		try {
			ResultSet rs = this.agent.executeSelect("select * from " + DocsAttribute.SQL_TABLE_NAME + " order by " + DocsAttribute.SQL_ATTR_DESCRIPTION, false);
			while (rs.next()) {
				DocsAttribute da = new DocsAttribute();
				da.setAttributeName(rs.getString(DocsAttribute.SQL_ATTR_NAME));
				da.setAttributeDescr(rs.getString(DocsAttribute.SQL_ATTR_DESCRIPTION));
				da.setAttributeMandatory(rs.getBoolean(DocsAttribute.SQL_ATTR_MANDATORY));
				da.setAttributeEverVisible(rs.getBoolean(DocsAttribute.SQL_ATTR_EVERVISIBLE));
				// A type code that matches no AttributeType gives a null type here.
				da.setAttributeType(AttributeType.getAttributeByName(rs.getString(DocsAttribute.SQL_ATTR_TYPE)));
				da.setAttributeSqlTable(rs.getString(DocsAttribute.SQL_ATTR_TABLE_NAME));
				da.setAttributeSqlField(rs.getString(DocsAttribute.SQL_ATTR_TABLE_FIELD));
				String s = rs.getString(DocsAttribute.SQL_ATTR_TABLE_ADD_FIELDS);
				// The extra fields are stored as one colon-separated string: "code:descr" becomes
				// ["code", "descr"]. A null column gives a null array rather than an empty one.
				if (s != null)
					da.setAttributeSqlAddFields(s.split(":"));
				else
					da.setAttributeSqlAddFields(null);				
				this.attributes.add(da);
			}
			this.agent.closeSelect(rs);
			rs.close();
		} catch (IntViewException e) {
			// IntViewException passes through unchanged; any other failure is wrapped in
			// SqlException with the original as its cause.
			throw e;
		} catch (Exception e) {
			throw new SqlException("Errore reperimento attributi da DB", e);
		}
	}
	
	/**
	 * Rilascio delle risorse
	 * @return false se errore
	 */
	public boolean close() {
		// Nothing is held open between calls, so there is nothing to release and the result is
		// always true.
		return true;
	}
	
	/**
	 * Ritorna l'elenco degli attributi
	 * @return
	 */
	public Vector<DocsAttribute> getAttributes() {
		// Returns the live list, not a copy, so changes made by the caller also change the
		// manager's state.
		return this.attributes;
	}
	
	/**
	 * Cancella dal DB un attributo
	 * @param attr Attributo da cancellare
	 * @throws Exception In caso di errore di cancellazione
	 */
	public synchronized void deleteAttribute(DocsAttribute attr) throws Exception {
		String sql = "delete from " + DocsAttribute.SQL_TABLE_NAME + " where " +
				DocsAttribute.SQL_ATTR_NAME + "='" + this.agent.fixApex(attr.getAttributeName()) + "'";

		this.agent.executeUpdate(sql);
		
		// DocsAttribute does not override equals, so only the same instance is removed; an
		// equal-looking copy stays in the list.
		this.attributes.remove(attr);
	}
	
	/**
	 * Aggiorna sul DB un attributo (se presente) altrimenti lo crea
	 * @param oldAttr Attributo originario
	 * @param newAttr Nuovo attributo
	 * @throws Exception In caso di errore nella gestione
	 */
	public synchronized void updateAttribute(DocsAttribute oldAttr, DocsAttribute newAttr) throws Exception {
		
		String sql = null;
		
		String name = this.agent.fixApex(newAttr.getAttributeName());
		String descr = this.agent.fixApex(newAttr.getAttributeDescr());
		// The two flags go into the statement unquoted, as the literals true or false.
		String mandatory = new Boolean(newAttr.isAttributeMandatory()).toString();
		String everVisible = new Boolean(newAttr.isAttributeEverVisible()).toString();
		// The new attribute must have a type, or this throws NullPointerException before any SQL
		// runs.
		String typeName = newAttr.getAttributeType().getAttrName();
		// The three SQL values go into the statement as quoted literals, or as NULL when unset.
		String sqlField = newAttr.getAttributeSqlField();
		if (sqlField != null)
			sqlField = "'" + this.agent.fixApex(sqlField) + "'";
		String sqlTable = newAttr.getAttributeSqlTable();
		if (sqlTable != null)
			sqlTable = "'" + this.agent.fixApex(sqlTable) + "'";
		
		String[] fill = newAttr.getAttributeSqlAddFields();
		String addFieldsText = null;
		if (fill != null) {
			// Joins the fields back with colons, as loadAttributes expects: ["code", "descr"]
			// becomes 'code:descr'. An empty array gives ''.
			addFieldsText = new String();
			for (int i = 0; i < fill.length; i++) {
				if (i != 0)
					addFieldsText += ":";
				addFieldsText += fill[i];
			}			
			addFieldsText = "'" + this.agent.fixApex(addFieldsText) + "'";
		}
		
		// Rows are matched by the old name, so the update can also rename the attribute; a null
		// oldAttr means an insert.
		if (oldAttr != null) {			
			sql = "update " + DocsAttribute.SQL_TABLE_NAME + " set " + 
			DocsAttribute.SQL_ATTR_NAME + "='" + name + "', " +
			DocsAttribute.SQL_ATTR_DESCRIPTION + "='" + descr + "', " +
			DocsAttribute.SQL_ATTR_MANDATORY + "=" + mandatory + ", " +
			DocsAttribute.SQL_ATTR_EVERVISIBLE + "=" + everVisible + ", " +
			DocsAttribute.SQL_ATTR_TYPE + "='" + typeName + "', " +
			DocsAttribute.SQL_ATTR_TABLE_FIELD + "=" + sqlField + ", " +
			DocsAttribute.SQL_ATTR_TABLE_NAME + "=" + sqlTable + ", " +
			DocsAttribute.SQL_ATTR_TABLE_ADD_FIELDS + "=" + addFieldsText + " " +
			"where " + DocsAttribute.SQL_ATTR_NAME + "='" + this.agent.fixApex(oldAttr.getAttributeName()) + "'";
		} else {
			sql = "insert into " + DocsAttribute.SQL_TABLE_NAME + "(" +
					DocsAttribute.SQL_ATTR_NAME + ", " + 
					DocsAttribute.SQL_ATTR_DESCRIPTION + ", " +
					DocsAttribute.SQL_ATTR_MANDATORY + ", " +
					DocsAttribute.SQL_ATTR_EVERVISIBLE + ", " +
					DocsAttribute.SQL_ATTR_TYPE + ", " +
					DocsAttribute.SQL_ATTR_TABLE_FIELD + ", " +
					DocsAttribute.SQL_ATTR_TABLE_NAME + ", " +
					DocsAttribute.SQL_ATTR_TABLE_ADD_FIELDS + 
				") values('" +
					name + "', '" + 
					descr + "', " +
					mandatory + ", " +
					everVisible + ", '" +
					typeName + "', " +
					sqlField + ", " +
					sqlTable + ", " +
					addFieldsText + ")";
		}

		this.agent.executeUpdate(sql);
		
		if (oldAttr != null) {
			// The lookup is by instance; if oldAttr is not in the list, newAttr is appended
			// instead.
			int i = this.attributes.indexOf(oldAttr);
			if (i != -1)
				this.attributes.set(i, newAttr);
			else
				this.attributes.add(newAttr);
		} else {
			this.attributes.add(newAttr);
		}
		
	}

	/**
	 * Restituisce l'agent SQL
	 * @return Agent SQL
	 */
	public SqlAgent getAgent() {
		return this.agent;
	}

	/**
	 * Restituisce l'elenco degli attributi sempre visibili
	 * @return null se nessun attributo sempre visibile
	 */
	public DocsAttribute[] getEverVisibleAttributes() {
		// tmp has room for all attributes and idx marks the last slot filled. With 5 attributes of
		// which 2 are visible, idx ends at 1 and the copy has length 2. When none are visible the
		// method returns null, not an empty array.
		DocsAttribute[] tmp = new DocsAttribute[this.attributes.size()];
		int idx = -1;
		for (int i = 0; i < tmp.length; i++) {
			if (this.attributes.get(i).isAttributeEverVisible()) {
				idx++;
				tmp[idx] = this.attributes.get(i);
			}
		}
		if (idx == -1)
			return null;
		return Arrays.copyOf(tmp, idx + 1);
	}
	
}

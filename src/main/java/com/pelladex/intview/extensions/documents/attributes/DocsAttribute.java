package com.pelladex.intview.extensions.documents.attributes;

/**
 * Attributo dei documenti
 */
public class DocsAttribute implements Comparable<DocsAttribute> {

	public static final String SQL_TABLE_NAME = "ivdocprops";
	public static final String SQL_ATTR_NAME = "ivdname";
	public static final String SQL_ATTR_DESCRIPTION = "ivddes";
	public static final String SQL_ATTR_TYPE = "ivdtyp";
	public static final String SQL_ATTR_MANDATORY = "ivdmandatory";
	public static final String SQL_ATTR_EVERVISIBLE = "ivdevervisible";
	public static final String SQL_ATTR_SQL = "ivdsql";
	public static final String SQL_ATTR_TABLE_FIELD = "ivdsqlfld";
	public static final String SQL_ATTR_TABLE_NAME = "ivdsqltbl";
	public static final String SQL_ATTR_TABLE_ADD_FIELDS = "ivdsqloflds";
	
	private String attributeName = null;
	private String attributeDescr = null;
	private AttributeType attributeType = null;
	private boolean attributeMandatory = false;
	private boolean attributeEverVisible = false;
	private String attributeSqlField = null;
	private String attributeSqlTable = null;	
	private String[] attributeSqlAddFields = null;
	
	
	/**
	 * Default
	 */
	public DocsAttribute() {
		this.attributeName = null;
		this.attributeDescr = null;
		this.attributeType = null;
		this.attributeMandatory = false;
		this.attributeEverVisible = false;
		this.attributeSqlField = null;
		this.attributeSqlTable = null;	
		this.attributeSqlAddFields = null;
	}

	/**
	 * GetName 
	 * @return Nome
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Set nome
	 * @param attributeName Nome
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	
	/**
	 * get descrizione
	 * @return
	 */
	public String getAttributeDescr() {
		return attributeDescr;
	}

	/**
	 * set descrizione
	 * @param attributeDescr
	 */
	public void setAttributeDescr(String attributeDescr) {
		this.attributeDescr = attributeDescr;
	}

	/**
	 * getType
	 * @return
	 */
	public AttributeType getAttributeType() {
		return attributeType;
	}

	/**
	 * setType
	 * @param attributeType
	 */
	public void setAttributeType(AttributeType attributeType) {
		this.attributeType = attributeType;
	}

	/**
	 * isMandatory
	 * @return
	 */
	public boolean isAttributeMandatory() {
		return attributeMandatory;
	}

	/**
	 * setMandatory
	 * @param attributeMandatory
	 */
	public void setAttributeMandatory(boolean attributeMandatory) {
		this.attributeMandatory = attributeMandatory;
	}

	/**
	 * getEverVisible
	 * @return
	 */
	public boolean isAttributeEverVisible() {
		return attributeEverVisible;
	}

	/**
	 * settEverVisible
	 * @param attributeEverVisible
	 */
	public void setAttributeEverVisible(boolean attributeEverVisible) {
		this.attributeEverVisible = attributeEverVisible;
	}

	/**
	 * get sql field name
	 * @return
	 */
	public String getAttributeSqlField() {
		return attributeSqlField;
	}

	/**
	 * set sql field name
	 * @param attributeSqlField
	 */
	public void setAttributeSqlField(String attributeSqlField) {
		this.attributeSqlField = attributeSqlField;
	}

	/**
	 * getsql table name
	 * @return
	 */
	public String getAttributeSqlTable() {
		return attributeSqlTable;
	}

	/**
	 * setSql table name
	 * @param attributeSqlTable
	 */
	public void setAttributeSqlTable(String attributeSqlTable) {
		this.attributeSqlTable = attributeSqlTable;
	}

	/**
	 * getSql additional fields
	 * @return
	 */
	public String[] getAttributeSqlAddFields() {
		return attributeSqlAddFields;
	}

	/**
	 * setSql additional fields
	 * @param attributeSqlAddFields
	 */
	public void setAttributeSqlAddFields(String[] attributeSqlAddFields) {
		this.attributeSqlAddFields = attributeSqlAddFields;
	}

	/**
	 * Comparazione attributi per nome
	 * @param cmpAtt Attributo paragonato
	 * @return 0 se uguali, negativo se minore, positivo se maggiore
	 */
	@Override
	public int compareTo(DocsAttribute cmpAtt) {
		return this.getAttributeName().compareTo(cmpAtt.getAttributeName());
	}
	

	
}

package com.pelladex.intview.extensions.documents.attributes;

public enum AttributeType {

	TEXT("T", "Testo"),
	SQL("S", "Tabella correlata");
	
	private String attrName = null;
	private String attrDes = null;
	
	/**
	 * 
	 * @param attrName Tipo attributo
	 * @param attrDes Descrizione tipo
	 */
	private AttributeType(String attrName, String attrDes) {
		this.attrName = attrName;
		this.attrDes = attrDes;
	}
	
	/**
	 * Est tipo attributo
	 * @return
	 */
	public String getAttrName() {
		return this.attrName;
	}
	
	/**
	 * Est descrizione tipo
	 * @return
	 */
	public String getAttrDes() {
		return this.attrDes;
	}
	
	/**
	 * Est il tipo attributo data la sua descrizione
	 * @param descr Descrizione tipo attributo
	 * @return Tipo attributo, null se tipo non valido
	 */
	public static synchronized AttributeType getAttributeByDescr(String descr) {
		for (AttributeType type : AttributeType.values())
			if (type.getAttrDes().equals(descr))
				return type;
		return null;
	}
	
	/**
	 * Est il tipo attributo dal suo codice
	 * @param name Codice attributo
	 * @return Tipo attributo, null se tipo non valido
	 */
	public static synchronized AttributeType getAttributeByName(String name) {
		for (AttributeType type : AttributeType.values())
			if (type.getAttrName().equals(name))
				return type;
		return null;
	}
	
}

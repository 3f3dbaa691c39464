package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.enums.DocumentAutoType;

import java.util.Date;
import java.util.HashMap;

/**
 * Documento dell'archivio documentale: dati del file, descrizione, utenti e
 * date di creazione e modifica, visibilità e valori degli attributi per nome
 * di attributo. L'id è -1 finché il documento non è memorizzato.
 */
public class Document {

	private long docId = -1;
	private String docName = "";
	private String description = "";
	private byte[] fileData = null;
	private String crtUser = null;
	private String modUser = null;
	private Date creationDate = null;
	private Date modifyDate = null;
	private DocumentAutoType autoType = DocumentAutoType.PUBLIC;
	private HashMap<String, String> attributes = new HashMap<String, String>();

	public long getDocId() {
		return docId;
	}

	public void setDocId(long docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public String getCrtUser() {
		return crtUser;
	}

	public void setCrtUser(String crtUser) {
		this.crtUser = crtUser;
	}

	public String getModUser() {
		return modUser;
	}

	public void setModUser(String modUser) {
		this.modUser = modUser;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public DocumentAutoType getAutoType() {
		return autoType;
	}

	public void setAutoType(DocumentAutoType autoType) {
		this.autoType = autoType;
	}

	/**
	 * Valori degli attributi per nome di attributo (la mappa stessa, non una copia)
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}
}

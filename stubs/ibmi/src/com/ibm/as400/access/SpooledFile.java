/*
 * Stand-in for the IBM i host (jt400's SpooledFile); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A spooled file of the stand-in system: spool/NUMBER.properties holds its attributes (name,
 * user, outq path, status, pages, startpage, endpage, save, created CYYMMDD, userdata, and for
 * a waiting message msgtype and msgtext); spool/NUMBER.txt its pages, split by form feeds.
 */
public class SpooledFile {

	private File file = null;
	private Properties p = null;

	SpooledFile(File file) throws IOException {
		this.file = file;
		this.p = SystemObjects.load(file);
	}

	public String getName() {
		return p.getProperty("name");
	}

	public String getJobUser() {
		return p.getProperty("user");
	}

	public String getCreateDate() {
		return p.getProperty("created");
	}

	/**
	 * ATTR_OUTPUT_QUEUE (-6), ATTR_SPLFSTATUS (106), ATTR_USERDATA (116), ATTR_SAVE (100).
	 */
	public String getStringAttribute(int attributeID) {
		switch (attributeID) {
		case -6:
			return p.getProperty("outq");
		case 106:
			return p.getProperty("status");
		case 116:
			return p.getProperty("userdata", "");
		case 100:
			return p.getProperty("save", "*NO");
		default:
			return null;
		}
	}

	/**
	 * ATTR_PAGES (111), ATTR_STARTPAGE (108), ATTR_ENDPAGE (43), ATTR_SPLFNUM (105).
	 */
	public Integer getIntegerAttribute(int attributeID) {
		switch (attributeID) {
		case 111:
			return Integer.valueOf(p.getProperty("pages", "1"));
		case 108:
			return Integer.valueOf(p.getProperty("startpage", "1"));
		case 43:
			return Integer.valueOf(p.getProperty("endpage", p.getProperty("pages", "1")));
		case 105:
			return Integer.valueOf(file.getName().replace(".properties", ""));
		default:
			return null;
		}
	}

	public AS400Message getMessage() {
		AS400Message m = new AS400Message(null, p.getProperty("msgtext", ""));
		m.setType(Integer.parseInt(p.getProperty("msgtype", "0")));
		return m;
	}

	private void save() throws IOException {
		SystemObjects.store(file, p);
	}

	public void hold(String holdType) throws IOException {
		p.setProperty("status", "*HELD");
		save();
	}

	public void release() throws IOException {
		p.setProperty("status", "*READY");
		save();
	}

	/**
	 * The reply is kept with the file, which is then ready again.
	 */
	public void answerMessage(String reply) throws IOException {
		p.setProperty("reply", reply);
		p.remove("msgtype");
		p.remove("msgtext");
		p.setProperty("status", "*READY");
		save();
	}

	public void delete() throws IOException {
		SystemObjects.beside(file, ".txt").delete();
		if (!file.delete())
			throw new IOException("Stampa " + getName() + " non trovata");
	}

	/**
	 * Output queue (-6), first and last page (108, 43) and save (100) of the list.
	 */
	public void setAttributes(PrintParameterList list) throws IOException {
		String q = list.getStringParameter(-6);
		if (q != null)
			p.setProperty("outq", q);
		Integer i = list.getIntegerParameter(108);
		if (i != null)
			p.setProperty("startpage", i.toString());
		i = list.getIntegerParameter(43);
		if (i != null)
			p.setProperty("endpage", i.toString());
		String s = list.getStringParameter(100);
		if (s != null)
			p.setProperty("save", s);
		save();
	}
}

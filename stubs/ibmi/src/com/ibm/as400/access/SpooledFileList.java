/*
 * Stand-in for the IBM i host (jt400's SpooledFileList); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The spooled files of the stand-in system (spool/NUMBER.properties), those of one user when
 * the user filter is set.
 */
public class SpooledFileList {

	private AS400 system = null;
	private String user = null;
	private Vector<SpooledFile> files = new Vector<>();

	public SpooledFileList(AS400 system) {
		this.system = system;
	}

	public void setUserFilter(String user) {
		this.user = user;
	}

	public void openSynchronously() throws IOException {
		system.connectService();
		files.clear();
		for (File f : SystemObjects.list("spool")) {
			SpooledFile sf = new SpooledFile(f);
			if (user == null || user.trim().equalsIgnoreCase(sf.getJobUser()))
				files.add(sf);
		}
	}

	public Enumeration<SpooledFile> getObjects() {
		return files.elements();
	}

	public void close() {
	}
}

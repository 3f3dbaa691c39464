/*
 * Stand-in for the IBM i host (jt400's JobLog); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The log of a job: jobs/NUMBER.log, one message a line, "type;text" (type as in AS400Message,
 * e.g. 4 informational, 15 escape).
 */
public class JobLog {

	private String name = null;
	private String number = null;
	private File file = null;

	JobLog(String name, String number, File file) {
		this.name = name;
		this.number = number;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public Enumeration<QueuedMessage> getMessages() throws IOException {
		Vector<QueuedMessage> v = new Vector<>();
		if (file.exists())
			for (String l : Files.readAllLines(file.toPath())) {
				int i = l.indexOf(';');
				if (i > 0)
					v.add(new QueuedMessage(Integer.parseInt(l.substring(0, i).trim()), l.substring(i + 1)));
			}
		return v.elements();
	}
}

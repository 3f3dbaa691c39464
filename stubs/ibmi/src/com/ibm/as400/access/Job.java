/*
 * Stand-in for the IBM i host (jt400's Job); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * An active job of the stand-in system; hold, release and end change its file.
 */
public class Job {

	private File file = null;
	private Properties p = null;

	Job(File file) throws IOException {
		this.file = file;
		this.p = SystemObjects.load(file);
	}

	public String getName() {
		return p.getProperty("name");
	}

	public String getNumber() {
		return file.getName().replace(".properties", "");
	}

	public String getSubsystem() {
		return p.getProperty("subsystem");
	}

	/**
	 * CURRENT_USER (305), ACTIVE_JOB_STATUS (101, four characters), ELAPSED_CPU_PERCENT_USED
	 * (314, in tenths), SUBSYSTEM (1906); null for the others.
	 */
	public Object getValue(int attribute) {
		switch (attribute) {
		case 305:
			return p.getProperty("user");
		case 101:
			return String.format("%-4s", p.getProperty("status"));
		case 314:
			return Integer.valueOf(p.getProperty("cpu", "0"));
		case 1906:
			return getSubsystem();
		default:
			return null;
		}
	}

	private void status(String s) throws IOException {
		p.setProperty("status", s);
		SystemObjects.store(file, p);
	}

	public void hold(boolean holdSpooledFiles) throws IOException {
		status("HLD");
	}

	public void release() throws IOException {
		status("RUN");
	}

	/**
	 * The job ends and leaves the active jobs.
	 */
	public void end(int delay) throws IOException {
		SystemObjects.beside(file, ".log").delete();
		if (!file.delete())
			throw new IOException("Lavoro " + getNumber() + " non trovato");
	}

	public JobLog getJobLog() {
		return new JobLog(getName(), getNumber(), SystemObjects.beside(file, ".log"));
	}
}

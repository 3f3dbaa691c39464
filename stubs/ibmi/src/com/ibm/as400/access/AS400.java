/*
 * Stand-in for the IBM i host (jt400's AS400, the members IntView calls); not part of the product.
 * The system is a folder of plain files named by -Dibmi.system (default stubs/ibmi/system).
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A sign-on to the stand-in system. User profiles are in profiles.properties of the system
 * folder: USER.password and USER.authorities (special authorities, space separated). User and
 * password compare without regard to case, as on a system that keeps passwords in upper case.
 */
public class AS400 {

	private String systemName = null;
	private String userId = null;
	private String password = null;
	private volatile boolean connected = false;

	public AS400(String systemName) {
		this.systemName = systemName;
	}

	static File systemDir() {
		return new File(System.getProperty("ibmi.system", "stubs/ibmi/system"));
	}

	static Properties profiles() throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(systemDir(), "profiles.properties"))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * True when the profile exists and the password is its password.
	 */
	static boolean valid(String user, String password) throws IOException {
		if (user == null || password == null)
			return false;
		String pw = profiles().getProperty(user.trim().toUpperCase() + ".password");
		return pw != null && pw.equalsIgnoreCase(password.trim());
	}

	/**
	 * The special authorities of a profile, e.g. "*SECADM *ALLOBJ"; "" for none.
	 */
	static String authorities(String user) throws IOException {
		return profiles().getProperty(user.trim().toUpperCase() + ".authorities", "");
	}

	/**
	 * jt400's own data classes (the text converter) call this to load an implementation class
	 * by name; null when it cannot be loaded.
	 */
	static Object loadImpl(String impl) {
		try {
			java.lang.reflect.Constructor<?> c = Class.forName(impl.indexOf('.') < 0 ? "com.ibm.as400.access." + impl : impl)
					.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean authenticate(String userId, String password) throws AS400SecurityException, IOException {
		return valid(userId, password);
	}

	/**
	 * Signs on for a service; refused for a user and password not in the profiles.
	 */
	void connectService() throws IOException {
		if (!valid(userId, password))
			throw new IOException("Utente o password non validi per " + systemName);
		connected = true;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnectAllServices() {
		connected = false;
	}
}

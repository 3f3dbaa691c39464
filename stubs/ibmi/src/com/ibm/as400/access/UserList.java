/*
 * Stand-in for the IBM i host (jt400's UserList); not part of the product.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The user profiles of the stand-in system (profiles.properties), in name order.
 */
public class UserList {

	private AS400 system = null;
	private Vector<User> users = new Vector<>();

	public UserList(AS400 system) {
		this.system = system;
	}

	public void load() throws IOException {
		system.connectService();
		users.clear();
		TreeSet<String> names = new TreeSet<>();
		for (String k : AS400.profiles().stringPropertyNames())
			if (k.endsWith(".password"))
				names.add(k.substring(0, k.length() - ".password".length()));
		for (String n : names)
			users.add(new User(n, AS400.authorities(n)));
	}

	public Enumeration<User> getUsers() {
		return users.elements();
	}

	public void close() {
	}
}

/*
 * Stand-in for the IBM i host (jt400's User); not part of the product.
 */
package com.ibm.as400.access;

import java.util.Arrays;

/**
 * A user profile of the stand-in system with its special authorities.
 */
public class User {

	public static final String SPECIAL_AUTHORITY_SECURITY_ADMINISTRATOR = "*SECADM";

	private String name = null;
	private String authorities = null;

	User(String name, String authorities) {
		this.name = name;
		this.authorities = authorities;
	}

	public String getName() {
		return name;
	}

	public boolean hasSpecialAuthority(String authority) {
		return Arrays.asList(authorities.trim().split("\\s+")).contains(authority);
	}
}

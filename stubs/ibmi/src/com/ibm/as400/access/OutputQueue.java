/*
 * Stand-in for the IBM i host (jt400's OutputQueue); not part of the product.
 */
package com.ibm.as400.access;

/**
 * An output queue of the stand-in system, by its path.
 */
public class OutputQueue {

	private String path = null;

	OutputQueue(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}

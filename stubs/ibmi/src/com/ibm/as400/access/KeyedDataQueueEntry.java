/*
 * Stand-in for the IBM i host (jt400's KeyedDataQueueEntry); not part of the product.
 */
package com.ibm.as400.access;

/**
 * One entry read from a keyed data queue.
 */
public class KeyedDataQueueEntry {

	private byte[] key = null;
	private byte[] data = null;

	KeyedDataQueueEntry(byte[] key, byte[] data) {
		this.key = key;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getKey() {
		return key;
	}
}

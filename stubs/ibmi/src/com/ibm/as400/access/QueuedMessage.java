/*
 * Stand-in for the IBM i host (jt400's QueuedMessage); not part of the product.
 */
package com.ibm.as400.access;

/**
 * A message of a job log: jt400's own AS400Message with its type and text.
 */
public class QueuedMessage extends AS400Message {

	private static final long serialVersionUID = 1L;

	QueuedMessage(int type, String text) {
		super(null, text);
		setType(type);
	}
}

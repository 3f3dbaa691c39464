/*
 * Carries a source object and a message, fixed at construction, to
 * SqlSelectionListener.updateExecuted.
 */
package com.pelladex.intview.events;

import java.util.EventObject;

public class SqlUpdateEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	private String message = null;

	public SqlUpdateEvent(Object obj, String message) {
		super(obj);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	
}

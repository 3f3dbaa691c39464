package com.pelladex.intview.events;

import java.util.EventObject;

public class SqlSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	private String[] values = null;

	public SqlSelectionEvent(Object obj, String[] values) {
		super(obj);
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}
	
}

/*
 * Pairs a source object with one free-text message, fixed at construction and read back through
 * getMessag.
 */
package com.pelladex.intview.events;

import java.util.EventObject;

/**
 * Evento di rete del server dei video
 */
public class NetworkEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String messag = null;

	public NetworkEvent(Object obj, String messag) {
		super(obj);
		this.messag = messag;
	}

	public String getMessag() {
		return messag;
	}
}

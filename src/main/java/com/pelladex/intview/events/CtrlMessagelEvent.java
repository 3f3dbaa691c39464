/*
 * Carries one control message text with its severity from ControlBufferType, next to the source
 * object; both are set once in the constructor and then only read back through the getters.
 */
package com.pelladex.intview.events;

import com.pelladex.intview.enums.ControlBufferType;

import java.util.EventObject;

/**
 * Evento di un messaggio di controllo letto dalla coda dati
 */
public class CtrlMessagelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String messag = null;
	private ControlBufferType bType = null;

	public CtrlMessagelEvent(Object obj, String messag, ControlBufferType bType) {
		super(obj);
		this.messag = messag;
		this.bType = bType;
	}

	public String getMessag() {
		return messag;
	}

	public ControlBufferType getBType() {
		return bType;
	}
}

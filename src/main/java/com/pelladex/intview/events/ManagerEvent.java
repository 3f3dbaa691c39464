package com.pelladex.intview.events;

import com.pelladex.intview.video.VideoRecord;

import java.util.EventObject;

/**
 * Evento del manager: richiesta di gestione di un record video o di
 * avvio/chiusura dell'ambiente
 */
public class ManagerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Tipo di evento del manager
	 */
	public enum EventType {
		OUTPUT, IO, STARTUP, SHUTDOWN;
	}

	private VideoRecord videoRec = null;
	private EventType evtType = null;

	public ManagerEvent(String messag, VideoRecord videoRec, EventType evtType) {
		super(messag);
		this.videoRec = videoRec;
		this.evtType = evtType;
	}

	public String getMessag() {
		return (String) getSource();
	}

	public VideoRecord getVideoRec() {
		return videoRec;
	}

	public EventType getEvtType() {
		return evtType;
	}
}

/*
 * Reports one stage of a scheduled task (start, work, end or error) with a message;
 * Task.fireTaskEvent hands it to each listener, and ScheduleService prints its name, type and
 * message.
 */
package com.pelladex.intview.events;

import com.pelladex.intview.enums.TaskEventType;

import java.util.EventObject;

/**
 * Evento di un task schedulato; la sorgente e' il nome della schedulazione
 */
public class TaskEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String messag = null;
	private TaskEventType eventType = null;

	public TaskEvent(String scheduleName, String messag, TaskEventType eventType) {
		// A null schedule name makes the EventObject constructor throw IllegalArgumentException.
		super(scheduleName);
		this.messag = messag;
		this.eventType = eventType;
	}

	public String getScheduleName() {
		return (String) getSource();
	}

	public String getMessag() {
		return messag;
	}

	public TaskEventType getEventType() {
		return eventType;
	}
}

/*
 * Receives each TaskEvent that a Task fires to its registered listeners.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.TaskEvent;

import java.util.EventListener;

public interface TaskListener extends EventListener {
	void handleMessage(TaskEvent te);
}

/*
 * Receives each control message as a CtrlMessagelEvent carrying text and severity.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.CtrlMessagelEvent;

import java.util.EventListener;

public interface CtrlMessageListener extends EventListener {
	void handleMessage(CtrlMessagelEvent ce);
}

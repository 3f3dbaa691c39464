/*
 * Receives each NetworkEvent, whose only payload is a text message.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.NetworkEvent;

import java.util.EventListener;

public interface NetworkEventListener extends EventListener {
	void handleMessage(NetworkEvent ne);
}

/*
 * Receives ManagerEvent notifications through separate callbacks for startup, shutdown and video
 * record handling.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.ManagerEvent;

import java.util.EventListener;

public interface ManagerListener extends EventListener {
	void systemStartup(ManagerEvent me);
	void systemShutdown(ManagerEvent me);
	void manageVideo(ManagerEvent me);
}

/*
 * Runs one round from end to end: it creates a keyed data queue on the host, starts the
 * ControlManager thread on it, writes three entries, checks that exactly two reach a listener in
 * order and with their types, and then stops the thread.
 */
package com.pelladex.intview.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelladex.intview.enums.ControlBufferType;
import com.pelladex.intview.events.CtrlMessagelEvent;
import com.pelladex.intview.listeners.CtrlMessageListener;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.KeyedDataQueue;

import ibmi.Frames;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Control messages: the host writes them on the keyed data queue of the session, the client's
 * ControlManager reads them and hands them to its listeners.
 */
class ControlManagerTest {

	@TempDir
	Path system;

	@Test
	void messagesWrittenByTheHostReachTheListenersWithTheirType() throws Exception {
		Files.writeString(system.resolve("profiles.properties"), "MARIO.password=SECRET\n");
		// The profile file goes into the temporary folder that the ibmi.system property names, and
		// both are set before any AS400 object is made.
		System.setProperty("ibmi.system", system.toString());
		String queue = "/QSYS.LIB/QGPL.LIB/IVTEST.DTAQ";
		AS400 host = new AS400("localhost");
		host.setUserId("MARIO");
		host.setPassword("SECRET");
		KeyedDataQueue q = new KeyedDataQueue(host, queue);
		// Key length 1 and entry length 513: one type character plus a 512-byte message, the size
		// of a control buffer.
		q.create(1, 513);

		ControlManager cm = new ControlManager("localhost", "MARIO", "secret", queue);
		LinkedBlockingQueue<CtrlMessagelEvent> got = new LinkedBlockingQueue<>();
		// a one-shot listener leaves while its message is delivered: the others still get it
		cm.addCtrlMessageListener(new CtrlMessageListener() {
			public void handleMessage(CtrlMessagelEvent e) {
				cm.removeCtrlMessageListener(this);
			}
		});
		cm.addCtrlMessageListener(got::add);
		cm.start();
		// This entry is written under key W and must not reach the listeners, because the first
		// poll expects the warning written under key C.
		q.write(new AS400Text(1).toBytes("W"), Frames.control("I", "not for the client"));
		q.write(new AS400Text(1).toBytes("C"), Frames.control("W", "Scorte basse"));
		q.write(new AS400Text(1).toBytes("C"), Frames.control("E", "Stampante ferma"));
		CtrlMessagelEvent e1 = got.poll(10, TimeUnit.SECONDS), e2 = got.poll(10, TimeUnit.SECONDS);
		assertEquals(ControlBufferType.MSG_WARNING, e1.getBType());
		assertEquals("Scorte basse", e1.getMessag());
		assertEquals(ControlBufferType.MSG_ERROR, e2.getBType());
		assertEquals("Stampante ferma", e2.getMessag());
		// Stopping takes both closeDaemon and interrupt; join then waits up to five seconds before
		// the thread is checked.
		cm.closeDaemon();
		cm.interrupt();
		cm.join(5000);
		assertEquals(false, cm.isAlive());
	}
}

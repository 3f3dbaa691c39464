/*
 * Stand-in for the IBM i host (jt400's OutputQueueList); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The output queues of the stand-in system: outq.txt, one queue path a line.
 */
public class OutputQueueList {

	private AS400 system = null;
	private Vector<OutputQueue> queues = new Vector<>();

	public OutputQueueList(AS400 system) {
		this.system = system;
	}

	public void openSynchronously() throws IOException {
		system.connectService();
		queues.clear();
		for (String l : Files.readAllLines(new File(AS400.systemDir(), "outq.txt").toPath()))
			if (!l.isBlank())
				queues.add(new OutputQueue(l.trim()));
	}

	public Enumeration<OutputQueue> getObjects() {
		return queues.elements();
	}

	public void close() {
	}
}

/*
 * Stand-in for the IBM i host (jt400's KeyedDataQueue); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * A keyed data queue of the stand-in system: a folder under dtaq/ of the system folder, one file
 * per entry, named by the time it was written and its key, so that several processes see one
 * queue. Keys are compared as the bytes jt400 sends for a text key (EBCDIC).
 */
public class KeyedDataQueue {

	private AS400 system = null;
	private File dir = null;
	private static long last = 0;

	public KeyedDataQueue(AS400 system, String path) {
		this.system = system;
		this.dir = new File(new File(AS400.systemDir(), "dtaq"), path.replaceAll("[^A-Za-z0-9.]+", "_"));
	}

	public void create(int keyLength, int maxEntryLength) throws IOException {
		system.connectService();
		dir.mkdirs();
	}

	private static synchronized long stamp() {
		last = Math.max(last + 1, System.nanoTime());
		return last;
	}

	public void write(byte[] key, byte[] data) throws IOException {
		system.connectService();
		if (!dir.isDirectory())
			throw new IOException("Coda dati inesistente: " + dir);
		String name = String.format("%020d_%s", stamp(), HexFormat.of().formatHex(key));
		File tmp = new File(dir, name + ".tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * The oldest entry written with this key (search type EQ), removed from the queue; waits
	 * up to wait seconds for one (-1: without end), and returns null when none came.
	 */
	public KeyedDataQueueEntry read(String key, int wait, String searchType) throws IOException, InterruptedException {
		system.connectService();
		byte[] k = new AS400Text(key.length()).toBytes(key);
		String suffix = "_" + HexFormat.of().formatHex(k);
		long end = System.currentTimeMillis() + wait * 1000L;
		for (;;) {
			String[] names = dir.list((d, n) -> n.endsWith(suffix));
			if (names == null)
				throw new IOException("Coda dati inesistente: " + dir);
			Arrays.sort(names);
			for (String n : names) {
				File f = new File(dir, n);
				File mine = new File(dir, n + ".read" + ProcessHandle.current().pid());
				// the rename claims the entry, so that no other reader gets it too
				if (f.renameTo(mine)) {
					byte[] data = Files.readAllBytes(mine.toPath());
					mine.delete();
					return new KeyedDataQueueEntry(k, data);
				}
			}
			if (!system.isConnected())
				throw new InterruptedException("Connessione chiusa");
			if (wait >= 0 && System.currentTimeMillis() >= end)
				return null;
			Thread.sleep(50);
		}
	}
}

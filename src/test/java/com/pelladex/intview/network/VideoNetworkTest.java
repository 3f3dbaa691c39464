/*
 * Tests VideoNetworkServer and VideoNetworkClient over a local socket: a file copied with and
 * without gzip must arrive byte for byte, and clients that cut a transfer short must leave few
 * descriptors open. The server must refuse a missing file or a path outside its repository, and
 * bad arguments must print the usage. Every test starts a server on a free port, waits until it
 * listens and closes it in a finally block.
 */
package com.pelladex.intview.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pelladex.intview.ClientSupport.freePort;
import static com.pelladex.intview.ClientSupport.waitListening;

import com.pelladex.intview.exceptions.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoNetworkTest {

	@TempDir
	Path tmp;

	/**
	 * Uses separate repository and local directories per mode, so the two calls in one test do not
	 * share files.
	 */
	private byte[] serveAndFetch(boolean zip, byte[] data) throws Exception {
		Path repo = Files.createDirectories(tmp.resolve(zip ? "repoz" : "repo"));
		Path local = Files.createDirectories(tmp.resolve(zip ? "localz" : "local"));
		Files.write(repo.resolve("BIG.xml"), data);
		int port = freePort();
		VideoNetworkServer srv = new VideoNetworkServer();
		srv.startServer(port, repo.toString(), zip);
		try {
			// The server accepts on its own thread, so the client waits until the port is
			// listening.
			waitListening(port);
			new VideoNetworkClient().getVideo("BIG.xml", "127.0.0.1", port, local.toString());
			return Files.readAllBytes(local.resolve("BIG.xml"));
		} finally {
			srv.closeServer();
		}
	}

	@Test
	void fetchesAFileByteForByteFlatAndGzip() throws Exception {
		// 60000 bytes from a fixed seed: the same random content on every run, large enough to
		// span many buffers.
		byte[] data = new byte[60000];
		new Random(7).nextBytes(data);
		assertArrayEquals(data, serveAndFetch(false, data));
		assertArrayEquals(data, serveAndFetch(true, data));
	}

	@Test
	void clientsThatDropTheTransferLeaveNothingOpen() throws Exception {
		Path repo = Files.createDirectories(tmp.resolve("repod"));
		// Four million bytes, so the server is still sending when the client goes.
		Files.write(repo.resolve("BIG.xml"), new byte[4_000_000]);
		int port = freePort();
		VideoNetworkServer srv = new VideoNetworkServer();
		srv.startServer(port, repo.toString(), false);
		try {
			waitListening(port);
			// Counts this process's open descriptors through Linux /proc, before the connections.
			int open = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 20; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					s.getOutputStream().write("BIG.xml\n".getBytes());
					// Reading one byte ensures the transfer has begun before the socket closes.
					s.getInputStream().read();
					// Linger 0 makes close reset the connection instead of ending it cleanly.
					s.setSoLinger(true, 0);
				}
			}
			// Gives the server time to notice the resets and close its side.
			Thread.sleep(1500);
			int left = new File("/proc/self/fd").list().length - open;
			// Twenty dropped transfers may leave at most four descriptors more than before.
			assertTrue(left < 5, left + " descriptors left open");
		} finally {
			srv.closeServer();
		}
	}

	@Test
	void missingFileAndPathOutsideTheRepositoryAreRefused() throws Exception {
		Path repo = Files.createDirectories(tmp.resolve("repo"));
		Files.writeString(tmp.resolve("SECRET.xml"), "x");
		int port = freePort();
		VideoNetworkServer srv = new VideoNetworkServer();
		srv.startServer(port, repo.toString(), false);
		try {
			waitListening(port);
			VideoNetworkClient c = new VideoNetworkClient();
			// NONE.xml is not in the repository.
			assertThrows(NetworkException.class, () -> c.getVideo("NONE.xml", "127.0.0.1", port, tmp.toString()));
			// The name climbs out of the repository to a file that exists beside it.
			assertThrows(NetworkException.class, () -> c.getVideo("../SECRET.xml", "127.0.0.1", port, repo.toString()));
		} finally {
			srv.closeServer();
		}
	}

	@Test
	void badArgumentsPrintTheUsage() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			// A port that is not a number.
			VideoNetworkServer.main(new String[] { "noport" });
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().startsWith("Uso:"));
	}
}

/*
 * Starts the repository server's window the way its main method does, on a separate UI thread,
 * after writing a saved configuration into a temporary user.home. The test waits for the window to
 * appear with the server running, fetches a file over the network and waits for the request to
 * show in the window's log. It then presses Arresto through its selection listeners and checks
 * that the port no longer accepts connections. Every widget access goes through syncExec, because
 * SWT widgets may only be touched on the thread that owns the display.
 */
package com.pelladex.intview.videosrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.ClientSupport;
import com.pelladex.intview.network.VideoNetworkClient;

import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the real window on its own thread, as main does, with a saved configuration that starts
 * the server at once. Needs a display (Xvfb).
 */
class VideosrvUITest {

	/**
	 * Stands in for the user's home; the saved configuration is written under it and user.home is
	 * pointed at it.
	 */
	@TempDir
	Path home;

	/**
	 * Depth-first search through nested composites for the first control of the class. A non-null
	 * text is compared as a Button label, so text must be null unless cls is Button.
	 */
	private static <T> T find(Control[] cs, Class<T> cls, String text) {
		for (Control c : cs) {
			if (cls.isInstance(c) && (text == null || text.equals(((Button) c).getText())))
				return cls.cast(c);
			if (c instanceof org.eclipse.swt.widgets.Composite) {
				T t = find(((org.eclipse.swt.widgets.Composite) c).getChildren(), cls, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void savedSettingsStartTheServerRequestsAreLoggedAndArrestoStopsIt() throws Exception {
		int port = ClientSupport.freePort();
		Path repo = Files.createDirectories(home.resolve("repo"));
		Files.writeString(repo.resolve("A.xml"), "<FILE/>");
		// The configuration lives in .intview/server/videoserver.xml under the home, with the
		// repository folder, a free port and compressed traffic.
		Path cfg = Files.createDirectories(home.resolve(".intview").resolve("server"));
		Properties pr = new Properties();
		pr.setProperty("repository.path", repo.toString());
		pr.setProperty("server.port", Integer.toString(port));
		pr.setProperty("traffic.compressed", "true");
		try (FileOutputStream out = new FileOutputStream(cfg.resolve("videoserver.xml").toFile())) {
			pr.storeToXML(out, null);
		}
		// Set before main starts so that the window reads this configuration and starts the server
		// at once.
		System.setProperty("user.home", home.toString());

		// A daemon thread, so a window that is still open does not keep the JVM alive once the
		// tests end.
		Thread ui = new Thread(() -> VideosrvUI.main(new String[0]));
		ui.setDaemon(true);
		ui.start();
		Display dsp = null;
		// Waits up to 10 seconds (200 times 50 ms) for the UI thread to create its Display.
		for (int i = 0; i < 200 && dsp == null; i++) {
			Thread.sleep(50);
			dsp = Display.findDisplay(ui);
		}
		Display display = dsp;
		AtomicReference<Shell> shell = new AtomicReference<>();
		// Waits until there is a first shell and its Arresto button is enabled, which happens once
		// the server is running.
		for (int i = 0; i < 200 && shell.get() == null; i++) {
			Thread.sleep(50);
			display.syncExec(() -> {
				if (display.getShells().length > 0 && !display.getShells()[0].isVisible()
						&& find(display.getShells()[0].getChildren(), Button.class, "Arresto").isEnabled())
					shell.set(display.getShells()[0]);
			});
		}

		Path local = Files.createDirectories(home.resolve("local"));
		// The fetch goes through the real network client, so the server must already be listening
		// on the configured port.
		new VideoNetworkClient().getVideo("A.xml", "127.0.0.1", port, local.toString());
		assertEquals("<FILE/>", Files.readString(local.resolve("A.xml")));

		AtomicReference<String> log = new AtomicReference<>("");
		// The log is written asynchronously, so the test polls for up to 5 seconds until the file
		// name appears.
		for (int i = 0; i < 100 && !log.get().contains("A.xml"); i++) {
			Thread.sleep(50);
			display.syncExec(() -> log.set(find(shell.get().getChildren(), StyledText.class, null).getText()));
		}
		assertTrue(log.get().contains("Richiesto file: A.xml"), log.get());

		display.syncExec(() -> {
			Button stop = find(shell.get().getChildren(), Button.class, "Arresto");
			// Sends a selection event to the button directly, running its listeners as a click
			// would.
			stop.notifyListeners(SWT.Selection, new Event());
			assertFalse(stop.isEnabled());
			assertTrue(find(shell.get().getChildren(), Button.class, "Avvio").isEnabled());
		});
		// Gives the server time to close its socket before the port is probed.
		Thread.sleep(200);
		int p = port;
		// Connecting to a closed port is refused, so the Socket constructor throws.
		assertThrows(Exception.class, () -> new Socket("127.0.0.1", p).close());
	}
}

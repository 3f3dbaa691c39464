package com.pelladex.intview.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.ClientSupport;
import com.pelladex.intview.UiDriver;
import com.pelladex.intview.layout.IntViewLayoutData;
import com.pelladex.intview.network.VideoNetworkServer;
import com.pelladex.intview.sql.DbSupport;

import ibmi.HostProgram;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client as it starts here: the host program plays a script, the repository server serves
 * the sample display file, and a user (this test, on another thread) logs on and works the
 * screens. Needs a display (Xvfb) and PostgreSQL (.ci/databases).
 */
class ClientSessionTest {

	@TempDir
	Path home;

	/** What System.exit becomes while the client runs in the test's JVM. */
	static class ExitCalled extends Error {
		/**
		 * Kept for the Serializable contract that Error carries.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The code passed to System.exit, which the test expects to be 0.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/**
	 * Finds the Text whose screen row (start row plus offset, so subfile lines count) and start
	 * column match.
	 */
	static Text field(Shell s, int row, int col) {
		return UiDriver.find(s, Text.class, t -> t.getLayoutData() instanceof IntViewLayoutData
				&& ((IntViewLayoutData) t.getLayoutData()).getCoor().getRowIni()
						+ ((IntViewLayoutData) t.getLayoutData()).getCoor().getRowOffset() == row
				&& ((IntViewLayoutData) t.getLayoutData()).getCoor().getColIni() == col);
	}

	/** Types into a field and leaves it, then presses a key there. */
	static void type(Text t, String value, int key) {
		// A null value only presses the key, and key 0 only sets the text.
		if (value != null) {
			t.setText(value);
			// Leaving the field is signalled before the key, as when the user types and moves on.
			t.notifyListeners(SWT.FocusOut, new Event());
		}
		if (key != 0) {
			Event e = new Event();
			e.keyCode = key;
			t.notifyListeners(SWT.KeyDown, e);
		}
	}

	@Test
	void userLogsOnAndWorksTheScreensTheHostSends() throws Exception {
		// Starts from a new intviewdb on PostgreSQL.
		DbSupport.freshDatabase(DbSupport.POSTGRESQL);
		Path system = Files.createDirectories(home.resolve("system"));
		Files.writeString(system.resolve("profiles.properties"), "MARIO.password=SECRET\nMARIO.authorities=\n");
		System.setProperty("ibmi.system", system.toString());
		// The client then reads and writes its .intview/intview.xml below the test's directory.
		System.setProperty("user.home", home.toString());
		int logon = ClientSupport.freePort(), repoPort = ClientSupport.freePort();
		Properties conn = new Properties();
		conn.setProperty("system.name", "localhost");
		conn.setProperty("system.user", "MARIO");
		// Starts wrong on purpose; with save.password true, the password typed later must replace
		// it in the file.
		conn.setProperty("system.password", "WRONG");
		conn.setProperty("system.save.password", "true");
		conn.setProperty("system.logon.port", Integer.toString(logon));
		conn.setProperty("repository.name", "localhost");
		conn.setProperty("repository.port", Integer.toString(repoPort));
		Path connFile = Files.createDirectories(home.resolve(".intview")).resolve("intview.xml");
		try (FileOutputStream out = new FileOutputStream(connFile.toFile())) {
			conn.storeToXML(out, null);
		}

		VideoNetworkServer repo = new VideoNetworkServer();
		repo.startServer(repoPort, "stubs/ibmi/repository", false);
		ByteArrayOutputStream hostLog = new ByteArrayOutputStream();
		// Bound before the client starts, so the client's logon finds it listening.
		ServerSocket hostSocket = new ServerSocket(logon);
		// Each line is one step the host plays in order; the client's replies are written to
		// hostLog.
		HostProgram host = new HostProgram(new java.io.File("stubs/ibmi/repository"), List.of(
				"STARTUP",
				"INIT IVSAMPLE MAIN IVLIB",
				"OUTPUT MAIN inds=000000000000000000000000000000000000000000000000000000000001 DESCR=Attendere",
				"INPUTWAIT MAIN DESCR=Penna PREZZO=-3.25",
				"OUTPUT SFL1 rrn=1 SCOD=C01 SKEY=K01", "OUTPUT SFL1 rrn=2 SCOD=C02 SKEY=K02",
				"OUTPUT SFL1 rrn=3 SCOD=C03 SKEY=K03", "OUTPUT SFL1 rrn=4 SCOD=C04 SKEY=K04",
				"OUTPUT SFL1 rrn=5 SCOD=C05 SKEY=K05", "OUTPUT SFL1 rrn=6 SCOD=C06 SKEY=K06",
				"OUTPUT SFL1 rrn=7 SCOD=C07 SKEY=K07",
				"INPUTWAIT CTL1 inds=0000000000000000000000000000001",
				"READC SFL1",
				"CHAIN SFL1 rrn=6",
				"INPUTWAIT WIN1",
				"CLOSE",
				"SHUTDOWN"), new PrintStream(hostLog, true));
		// Ends the host's errors silently; a daemon thread does not keep the JVM alive if the
		// script stalls.
		Thread hostThread = new Thread(() -> {
			try {
				host.serve(hostSocket);
			} catch (Exception e) {
			}
		});
		hostThread.setDaemon(true);
		hostThread.start();

		// The client's UI runs on this thread, so the driver posts its actions to it.
		Thread client = Thread.currentThread();
		// A one-slot array so the lambda can hand its failure back to the test thread.
		Throwable[] driverError = new Throwable[1];
		Thread driver = new Thread(() -> {
			UiDriver d = null;
			try {
				d = new UiDriver(client);
				UiDriver u = d;
				// a wrong password is refused and the dialog stays
				Shell dlg = u.waitFor("connect dialog", () -> u.shell(s -> s.getText().equals("Collegamento")));
				ToolItem connect = u.ui(() -> {
					for (ToolItem ti : UiDriver.find(dlg, org.eclipse.swt.widgets.ToolBar.class, t -> true).getItems())
						if ("Connetti".equals(ti.getToolTipText()))
							return ti;
					return null;
				});
				u.ui(() -> {
					connect.notifyListeners(SWT.Selection, new Event());
					return null;
				});
				// The first Connetti carries the wrong password, so the dialog must still be open.
				assertFalse(u.ui(() -> dlg.isDisposed()));
				// The password field is the one echoing '*'.
				u.ui(() -> {
					UiDriver.find(dlg, Text.class, t -> t.getEchoChar() == '*').setText("secret");
					connect.notifyListeners(SWT.Selection, new Event());
					return null;
				});
				// the full screen: code typed, F5
				Shell main = u.waitFor("main screen", () -> u.shell(s -> s.getText().equals("IVSAMPLE")
						&& field(s, 5, 20) != null && field(s, 5, 20).getText().equals("Penna")));
				// Typing on row 4 then on row 5 and pressing F5; the log later shows the cursor
				// reported at 4/20.
				u.ui(() -> {
					type(field(main, 4, 20), "A001", 0);
					type(field(main, 5, 20), "Penna rossa", SWT.F5);
					return null;
				});
				// the subfile: option on row 2, next page, option on row 6, Enter
				u.waitFor("subfile", () -> field(main, 7, 3));
				u.ui(() -> {
					type(field(main, 7, 3), "X", SWT.PAGE_DOWN);
					return null;
				});
				u.waitFor("second page", () -> UiDriver.find(main, org.eclipse.swt.widgets.Label.class,
						l -> l.getText().trim().equals("C06")));
				// On the second page, row 6 shows the record C06.
				u.ui(() -> {
					type(field(main, 6, 3), "Y", SWT.CR);
					return null;
				});
				// the window over the screen
				Shell win = u.waitFor("window", () -> u.shell(s -> s != main && field(s, 3, 2) != null));
				// The window is any shell other than the main one with a field at row 3, column 2.
				u.ui(() -> {
					type(field(win, 3, 2), "S", SWT.CR);
					return null;
				});
			} catch (Throwable t) {
				// Failures are kept for the test thread rather than thrown here, where nobody
				// would see them.
				driverError[0] = t;
				t.printStackTrace();
				// the client's windows go, so that it ends instead of waiting for the user
				if (d != null)
					d.ui(() -> {
						// With all shells gone the client stops waiting for input and new Intview
						// returns or throws.
						for (Shell s : Display.getCurrent().getShells())
							s.dispose();
						return null;
					});
			}
		});
		driver.start();

		// Grants every permission but makes any exit throw, so the client's System.exit ends new
		// Intview instead of the JVM.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		};
		System.setSecurityManager(noExit);
		// Stays -1 if the client returns without calling exit, which fails the check below.
		int status = -1;
		try {
			// Blocks until the client exits; the driver's actions run inside its event loop.
			new Intview();
		} catch (ExitCalled e) {
			status = e.status;
		} catch (Exception e) {
			// When the driver already failed, its error is reported below in place of this one.
			if (driverError[0] == null)
				throw e;
		} finally {
			// Removed before anything else, so later code in the JVM can exit normally.
			System.setSecurityManager(null);
			hostSocket.close();
			repo.closeServer();
		}
		// Bounded wait so a stuck driver cannot hang the test.
		driver.join(5000);
		if (driverError[0] != null)
			throw new AssertionError(driverError[0]);
		assertEquals(0, status);

		Properties saved = new Properties();
		saved.loadFromXML(new FileInputStream(connFile.toFile()));
		// The password typed at the second attempt was saved over WRONG.
		assertEquals("secret", saved.getProperty("system.password"));

		// The host log writes lines it sends with ">" and lines it receives with "<".
		String log = hostLog.toString();
		assertTrue(log.contains("LOGON MARIO"), log);
		// F5 with the cursor where PC put it, on the code
		assertTrue(log.contains("< MAIN IN: 05 CF: 05 RIGA/COL: 4/20"), log);
		// The field values typed before F5, sent with the record.
		assertTrue(log.contains("CODICE=\"A001\" DESCR=\"Penna rossa\""), log);
		// The value from the host's INPUTWAIT comes back unchanged.
		assertTrue(log.contains("PREZZO=\"-3.25\""), log);
		// READC: the option typed before paging, the one after, then end of file; CHAIN by number
		assertTrue(log.contains("> READC SFL1\n< SFL1 IN: CF: RIGA/COL: 7/3 RRN: 2 OPZ=\"X\" SCOD=\"C02\""), log);
		// The option typed after paging is on RRN 6, untouched subfile fields come back with their
		// defaults, then READC reaches end of file.
		assertTrue(log.contains("RRN: 6 OPZ=\"Y\" SCOD=\"C06\" SDES=\"\" SPRZ=\"0.00\" SKEY=\"K06\"\n< SFL1 fine file"), log);
		// CHAIN by record number returns the same option.
		assertTrue(log.contains("> CHAIN SFL1 rrn=6\n< SFL1 IN: CF: RIGA/COL: 7/3 RRN: 6 OPZ=\"Y\""), log);
		// The window's answer is sent before the script's CLOSE.
		assertTrue(log.contains("SCELTA=\"S\"\n> CLOSE"), log);
		// Nothing follows SHUTDOWN, so the client disconnected cleanly.
		assertTrue(log.endsWith("> SHUTDOWN\n"), log);
	}
}

package com.pelladex.intview.schedulesrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schedule service as its README command starts it: a schedule with an export task is
 * added in the editor, runs when due (DB2 tables of the IBM i stand-in into intviewdb on
 * MariaDB), is edited and deleted. Needs a display (Xvfb), PostgreSQL and MariaDB.
 */
class ScheduleServiceTest {

	/**
	 * Holds the system profile directory and the extension file.
	 */
	@TempDir
	Path tmp;

	/**
	 * Carries no status, since this test ignores how the service exits.
	 */
	static class ExitCalled extends Error {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The control that follows the label among its siblings, e.g. the text box of a form row.
	 */
	private static Control after(Composite c, String label) {
		Label l = UiDriver.find(c, Label.class, x -> x.getText().equals(label));
		List<Control> row = Arrays.asList(l.getParent().getChildren());
		return row.get(row.indexOf(l) + 1);
	}

	/**
	 * Presses the first button with that text.
	 */
	private static void press(Composite c, String text) {
		UiDriver.find(c, Button.class, b -> b.getText().equals(text)).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void scheduledExportRunsWhenDueAndTheScheduleIsEditedAndDeleted() throws Exception {
		DbSupport.ibmiSystemDatabase();
		// The agent stays connected to intviewdb for the checks at the end.
		SqlAgent local = DbSupport.freshDatabase(DbSupport.MYSQL);
		Path system = Files.createDirectories(tmp.resolve("system"));
		Files.writeString(system.resolve("profiles.properties"), "MARIO.password=SECRET\n");
		System.setProperty("ibmi.system", system.toString());
		// The database keys for MariaDB, which the service reads from this file.
		Path exts = tmp.resolve("intviewexts.xml");
		try (FileOutputStream out = new FileOutputStream(exts.toFile())) {
			DbSupport.props(DbSupport.MYSQL).storeToXML(out, null);
		}
		// The service writes its task events to standard output; capturing them lets the driver
		// wait for them.
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(events, true));

		// The editor runs on this thread, so UiDriver posts the driver's actions to it.
		Thread service = Thread.currentThread();
		Throwable[] driverError = new Throwable[1];
		Thread driver = new Thread(() -> {
			try {
				UiDriver d = new UiDriver(service);
				Shell ed = d.waitFor("schedule editor", () -> d.shell(s -> s.getText().equals("Gestione operazioni schedulate")));
				d.ui(() -> {
					press(ed, "Aggiungi");
					((Text) after(ed, "Nome della schedulazione")).setText("Articoli");
					// Ticks every check box except those whose text starts with "Aggiunta".
					for (Button b : UiDriver.all(ed, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0 && !b.getText().startsWith("Aggiunta")))
						b.setSelection(true);
					Combo type = (Combo) after(ed, "Tipo di schedulazione");
					// The type is chosen by its text, then the selection event shows the fields
					// that type needs.
					type.select(Arrays.asList(type.getItems()).indexOf("Ripetizione ogni n secondi"));
					type.notifyListeners(SWT.Selection, new Event());
					((Spinner) after(ed, "Attesa per la prossima elaborazione")).setSelection(1);
					((Text) after(ed, "Nome del sistema")).setText("localhost");
					((Text) after(ed, "Nome utente di collegamento")).setText("MARIO");
					((Text) after(ed, "Password")).setText("SECRET");
					((Text) after(ed, "Prefisso campo chiave")).setText("K");
					((Text) after(ed, "Tabella di output")).setText("artexp");
					((Text) after(ed, "Sql di selezione")).setText("select * from ivlib.articoli");
					// Confirming the form saves the schedule, which then runs when due.
					press(ed, "Conferma");
					return null;
				});
				// Waits for the first run to log its end; with a one-second repeat this comes soon
				// after.
				d.waitFor("export done", () -> events.toString().contains("Articoli END Fine task"));
				d.ui(() -> {
					org.eclipse.swt.widgets.List l = UiDriver.find(ed, org.eclipse.swt.widgets.List.class, x -> true);
					assertEquals(List.of("Articoli"), Arrays.asList(l.getItems()));
					l.select(0);
					// Changes the name and the password of the one schedule.
					press(ed, "Modifica");
					((Text) after(ed, "Nome della schedulazione")).setText("Articoli bis");
					((Text) after(ed, "Password")).setText("WRONG");
					press(ed, "Conferma");
					return null;
				});
				// The wrong password makes the next run log an error under the new name.
				d.waitFor("failing export", () -> events.toString().contains("Articoli bis ERROR"));
				d.ui(() -> {
					org.eclipse.swt.widgets.List l = UiDriver.find(ed, org.eclipse.swt.widgets.List.class, x -> true);
					assertEquals(List.of("Articoli bis"), Arrays.asList(l.getItems()));
					l.select(0);
					press(ed, "Elimina");
					// Deleting the only schedule empties the list.
					assertEquals(0, l.getItemCount());
					// Closing the editor ends the service; the exit becomes ExitCalled.
					press(ed, "Fine");
					return null;
				});
			} catch (Throwable t) {
				driverError[0] = t;
			}
		});
		driver.start();
		// Grants every permission but makes any exit throw, so main returns here instead of
		// stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			// The argument is the extension file written above.
			ScheduleService.main(new String[] { exts.toString() });
		} catch (ExitCalled e) {
		} finally {
			System.setSecurityManager(null);
			System.setOut(stdout);
		}
		// Bounded wait so a stuck driver cannot hang the test.
		driver.join(5000);
		// The captured log goes with the failure, as it shows how far the tasks got.
		if (driverError[0] != null)
			throw new AssertionError(events.toString(), driverError[0]);
		String log = events.toString();
		// A run logs its start and then the connection to the system it was given.
		assertTrue(log.contains("Articoli START Avvio task\nArticoli WORK Connessione con il sistema localhost\n"), log);
		// Ordered by code, so the first row is the first record.
		ResultSet rs = local.executeSelect("select codice, descr, prezzo from intviewdb.artexp order by codice", false);
		assertTrue(rs.next());
		// The K set as key prefix leads the code copied from C01.
		assertEquals("KC01", rs.getString(1));
		assertEquals("Penna a sfera", rs.getString(2));
		assertEquals("1.10", rs.getString(3));
		// Counts the rest of the rows.
		int n = 1;
		while (rs.next())
			n++;
		// All five records of the article table were copied.
		assertEquals(5, n);
	}
}

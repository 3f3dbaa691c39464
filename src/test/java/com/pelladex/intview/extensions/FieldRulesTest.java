/*
 * Tests how rows of the ivfieldrules table reach the fields of a sample screen. The first test
 * inserts rules for the running user, for *ALL and for another user, attaches the attribute
 * extension to a screen, loads a record and checks which rules took effect. The second builds the
 * full UI (default properties, a drawn screen, the attribute tab), then drives the login dialog
 * and the rule editor through asyncExec callbacks that run while the extension's own dialogs spin
 * the display. It checks both the database rows and the table's columns. Each test opens its own
 * fresh PostgreSQL database.
 */
package com.pelladex.intview.extensions;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.extensions.attributes.AttributeExtension;
import com.pelladex.intview.extensions.attributes.AttributeMgrExtension;
import com.pelladex.intview.manager.ExtensionManager;
import com.pelladex.intview.properties.PropertiesManager;
import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.IntviewEnviroment;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;
import com.pelladex.intview.video.VideoManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Field rules of ivfieldrules: "Gestione attributi estesi" applies them when a screen opens,
 * "Pers.video" edits them for a profile that a *SECADM user names. Needs a display (Xvfb) and
 * PostgreSQL.
 */
class FieldRulesTest {

	/**
	 * New for each test; holds the sample screen's files.
	 */
	@TempDir
	Path tmp;

	/**
	 * Every rule in these tests targets record MAIN, so lookups go through that record only.
	 */
	private static VideoField field(VideoFile vf, String name) throws Exception {
		return vf.getRecordByString("MAIN").getFieldByName(name);
	}

	/**
	 * A field with no attribute of that type counts as inactive instead of throwing a
	 * NullPointerException.
	 */
	private static boolean active(VideoField f, VideoAttributeType t) {
		return f.getAttributes().get(t) != null && f.getAttributes().get(t).isActive();
	}

	@Test
	void rulesOfTheUserAndOfAllApplyWhenTheScreenOpens() throws Exception {
		SqlAgent agent = DbSupport.freshDatabase(DbSupport.POSTGRESQL);
		// Judged by the assertions below, the first boolean hides the field, the second protects
		// it, the seventh column names a custom manager, and the ninth-column flag with the last
		// column sets the field's value.
		agent.executeUpdate("insert into ivfieldrules values ('MARIO','CODICE','MAIN','IVSAMPLE',true,false,'','',false,false,'')");
		agent.executeUpdate("insert into ivfieldrules values ('*ALL','DESCR','MAIN','IVSAMPLE',false,true,'','',false,false,'')");
		agent.executeUpdate("insert into ivfieldrules values ('*ALL','SCONTO','MAIN','IVSAMPLE',false,false,'','',true,false,'5')");
		agent.executeUpdate("insert into ivfieldrules values ('MARIO','TIPO','MAIN','IVSAMPLE',false,false,'CDate','',false,false,'')");
		// This rule belongs to a different user, so QTA must stay displayed.
		agent.executeUpdate("insert into ivfieldrules values ('LUIGI','QTA','MAIN','IVSAMPLE',true,false,'','',false,false,'')");
		VideoManager vm = manager(null);
		VideoFile vf = addSample(vm, tmp);
		// The user is given in lower case while the rules name it in upper case, yet the CODICE
		// and TIPO rules still apply.
		new AttributeExtension("localhost", "mario", agent, null).attachVideo(vf);
		// The rules are attached before the record loads, and the loaded SCONTO value 1.00 ends up
		// replaced by the rule's 5.
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna", "SCONTO", "1.00")));
		assertTrue(active(field(vf, "CODICE"), VideoAttributeType.FIELD_NOT_DISPLAYED));
		assertTrue(active(field(vf, "DESCR"), VideoAttributeType.FIELD_PROTECTED));
		assertEquals("5", field(vf, "SCONTO").getFieldValue());
		assertEquals("CDate", field(vf, "TIPO").getCustomManager());
		assertFalse(active(field(vf, "QTA"), VideoAttributeType.FIELD_NOT_DISPLAYED));
	}

	@Test
	void securityAdministratorEditsTheRulesOfAProfile() throws Exception {
		SqlAgent agent = DbSupport.freshDatabase(DbSupport.POSTGRESQL);
		// The profiles file is copied to a temporary system directory whose path is published
		// through the ibmi.system property for the code under test.
		Path system = Files.createDirectories(tmp.resolve("system"));
		Files.copy(Path.of("stubs/ibmi/system/profiles.properties"), system.resolve("profiles.properties"));
		System.setProperty("ibmi.system", system.toString());
		// Disposed in the finally block, so a failed assertion still frees the display.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			shell.setLayout(new org.eclipse.swt.layout.FillLayout());
			Properties dft = new Properties();
			// The defaults from dft.xml are installed into IntviewEnviroment before buildVideo
			// draws the screen with them.
			dft.loadFromXML(new FileSystemFinder().getURL("resources/dft.xml").openStream());
			PropertiesManager pm = new PropertiesManager();
			pm.loadFromProperties(dft, display);
			IntviewEnviroment.setProperties(pm.getVideoProperties(), pm.getEnviromentProperties());
			VideoManager vm = manager(new ToolBar(shell, SWT.NONE));
			VideoFile vf = addSample(vm, tmp.resolve("repo"));
			// The record is loaded first so that getActiveRecord has something to build; the DESCR
			// widget's background is read later from this canvas.
			vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
			Canvas screen = new Canvas(shell, SWT.NONE);
			IntviewEnviroment.buildVideo(screen, vm.getActiveRecord(), null, false);
			AttributeMgrExtension ext = new AttributeMgrExtension("localhost", "MARIO", agent, null);
			Composite tab = (Composite) ext.getVideoControl(shell);
			shell.open();
			ExtensionManager.class.getName();
			// The tab receives every non-null field of the screen grid.
			ext.openVideoFormat(flatten(vf.getVideoFields()));

			// LUIGI has no *SECADM and is refused; MARIO names the profile *ALL
			boolean[] refused = new boolean[1];
			// Runs once activateExtension below starts spinning the display for its login dialog,
			// taken as the newest shell. The first login uses a profile without *SECADM; a second
			// login follows in the same dialog, and then a profile is picked from the combo.
			display.asyncExec(() -> {
				Shell req = display.getShells()[display.getShells().length - 1];
				java.util.List<Text> t = UiDriver.all(req, Text.class, x -> true);
				t.get(0).setText("LUIGI");
				t.get(1).setText("LUIGI");
				// Queued before the first Conferma, so it runs inside the loop of the error
				// message that click opens, records its title and closes it so the click returns.
				display.asyncExec(() -> {
					Shell err = display.getShells()[display.getShells().length - 1];
					refused[0] = err.getText().equals("Errore");
					err.dispose();
				});
				Button ok = UiDriver.find(req, Button.class, b -> b.getText().equals("Conferma"));
				ok.notifyListeners(SWT.Selection, new Event());
				// After the refusal the same dialog stays open for the second user; this Conferma
				// fills the profile combo.
				t.get(0).setText("MARIO");
				t.get(1).setText("secret");
				ok.notifyListeners(SWT.Selection, new Event());
				Combo profiles = UiDriver.find(req, Combo.class, x -> true);
				// The row stored later carries ivuser *ALL, which is what index 0 of the combo
				// selects.
				profiles.select(0);
				ok.notifyListeners(SWT.Selection, new Event());
			});
			// Returns only after the queued callback has finished the login, so the assertions
			// below see its outcome.
			ext.activateExtension(new ToolBar(shell, SWT.NONE), new Menu(shell, SWT.BAR));
			assertTrue(refused[0]);
			Table table = UiDriver.find(tab, Table.class, x -> true);
			assertTrue(table.isEnabled());
			// Stays -1 if no row shows DESCR in column 2, and getItem(-1) below would then throw.
			int descr = -1;
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText(2).equals("DESCR"))
					descr = i;
			// selecting a row marks its field on the screen
			table.select(descr);
			// SWT's select sends no Selection event of its own, so the listener is called
			// explicitly.
			table.notifyListeners(SWT.Selection, new Event());
			assertEquals(display.getSystemColor(SWT.COLOR_MAGENTA), field(vf, "DESCR").getCustomWidgetAttached().getInternalWidget().getBackground());

			// Opens the editor on the DESCR row and stores a protected rule for the chosen
			// profile.
			editProtected(display, table, descr, true);
			ResultSet rs = agent.executeSelect("select ivuser, ivprotected from ivfieldrules where ivfield='DESCR'", false);
			assertTrue(rs.next());
			assertEquals("*ALL", rs.getString(1));
			assertTrue(rs.getBoolean(2));
			agent.closeSelect(rs);
			// Column 4 shows the protected flag as si or no.
			assertEquals("si", table.getItem(descr).getText(4));

			// back to the default: the rule goes, though the first delete fails and shows its error
			// in the editor, which stays open for the next Conferma
			agent.executeUpdate("alter table ivfieldrules rename to ivfieldrules_off");
			// Collects, in order, the error dialog's title and whether the editor survived the
			// failed save.
			java.util.List<String> seen = new java.util.ArrayList<>();
			display.asyncExec(() -> {
				Shell ed = display.getShells()[display.getShells().length - 1];
				UiDriver.find(ed, Button.class, b -> b.getText().equals("Campo protetto")).setSelection(false);
				// Queued before the first Conferma so it runs inside the error dialog's loop and
				// closes it.
				display.asyncExec(() -> {
					Shell err = display.getShells()[display.getShells().length - 1];
					seen.add(err.getText());
					err.dispose();
				});
				Button ok = UiDriver.find(ed, Button.class, b -> b.getText().equals("Conferma"));
				ok.notifyListeners(SWT.Selection, new Event());
				// Read just after the failed save returns; the editor is expected to still be
				// open.
				seen.add(ed.isDisposed() ? "closed" : "open");
				try {
					agent.executeUpdate("alter table ivfieldrules_off rename to ivfieldrules");
				} catch (Exception e) {
					// Any failure to restore the table is rethrown unchecked from the UI callback.
					throw new RuntimeException(e);
				}
				ok.notifyListeners(SWT.Selection, new Event());
			});
			table.select(descr);
			// Opens the editor and returns only after the callback has confirmed twice.
			table.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals(java.util.List.of("Errore", "open"), seen);
			assertEquals("no", table.getItem(descr).getText(4));
			// Clearing the box removes the rule row altogether instead of storing it with false
			// flags.
			rs = agent.executeSelect("select * from ivfieldrules where ivfield='DESCR'", false);
			assertFalse(rs.next());
			agent.closeSelect(rs);
		} finally {
			display.dispose();
		}
	}

	/**
	 * Walks the grid row by row and skips null cells, giving the Vector that openVideoFormat
	 * takes.
	 */
	private static java.util.Vector<VideoField> flatten(VideoField[][] grid) {
		java.util.Vector<VideoField> v = new java.util.Vector<>();
		for (VideoField[] row : grid)
			for (VideoField f : row)
				if (f != null)
					v.add(f);
		return v;
	}

	/**
	 * Queues the editor actions, then opens the editor with DefaultSelection on the row; the
	 * queued code runs once the editor spins the display, takes the newest shell as the editor,
	 * sets Campo protetto and confirms.
	 */
	private static void editProtected(Display display, Table table, int row, boolean on) {
		display.asyncExec(() -> {
			Shell ed = display.getShells()[display.getShells().length - 1];
			UiDriver.find(ed, Button.class, b -> b.getText().equals("Campo protetto")).setSelection(on);
			UiDriver.find(ed, Button.class, b -> b.getText().equals("Conferma")).notifyListeners(SWT.Selection, new Event());
		});
		table.select(row);
		table.notifyListeners(SWT.DefaultSelection, new Event());
	}
}

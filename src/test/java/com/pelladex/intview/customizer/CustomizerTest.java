package com.pelladex.intview.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.manager.ExtensionManager;
import com.pelladex.intview.sql.DbSupport;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The customizer's form and the extension file that ExtensionManager reads: Carica fills the
 * form from a file, Salva writes the form back with ExtensionManager's keys, Testa connessione
 * and Inizializza il database open the agent from the form. The file dialogs and the result
 * boxes are left out: the steps between them are called as the menu calls them. Needs a display
 * (Xvfb), PostgreSQL and MariaDB.
 */
class CustomizerTest {

	private static Object call(IntViewCustomizer c, String method) throws Exception {
		Method m = IntViewCustomizer.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(c);
	}

	private static Object field(IntViewCustomizer c, String name) throws Exception {
		Field f = IntViewCustomizer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(c);
	}

	@Test
	void formReadsAndWritesTheExtensionFileThatTheClientReads() throws Exception {
		IntViewCustomizer[] cust = new IntViewCustomizer[1];
		Thread ui = new Thread(() -> cust[0] = new IntViewCustomizer());
		ui.setDaemon(true);
		ui.start();
		UiDriver d = new UiDriver(ui);
		Shell shell = d.waitFor("customizer", () -> d.shell(s -> s.getText().startsWith("IntView Customizer")));
		// the customizer behind its window: the shell listener is its inner class
		IntViewCustomizer c = d.ui(() -> {
			Object h = ((org.eclipse.swt.widgets.TypedListener) shell.getListeners(SWT.Close)[0]).getEventListener();
			Field outer = h.getClass().getDeclaredField("this$0");
			outer.setAccessible(true);
			return (IntViewCustomizer) outer.get(h);
		});

		// Carica: the run-here extension file fills the form
		Properties file = new Properties();
		file.loadFromXML(new FileInputStream("stubs/ibmi/repository/intviewexts.xml"));
		d.ui(() -> {
			Field props = IntViewCustomizer.class.getDeclaredField("props");
			props.setAccessible(true);
			props.set(c, file);
			call(c, "loadVideoFromProps");
			assertEquals("PostgreeSQL", ((Combo) field(c, "cDBType")).getText());
			assertEquals("127.0.0.1:5432", ((Text) field(c, "tDBServer")).getText());
			return null;
		});

		// Salva: what the form holds, with the keys ExtensionManager reads
		Properties saved = d.ui(() -> {
			((Button) field(c, "bDocCust")).setSelection(true);
			call(c, "storeVideoToProps");
			return (Properties) field(c, "props");
		});
		assertEquals("PostgreeSQL", saved.getProperty(ExtensionManager.PROPS_SQL_TYPE));
		assertEquals("true", saved.getProperty(ExtensionManager.PROPS_DOCUMENTS_MANAGER));
		assertEquals("false", saved.getProperty(ExtensionManager.PROPS_JOBS_MANAGER));

		// Testa connessione: the agent of the form opens; a wrong password is refused
		ExtensionManager em = new ExtensionManager(saved);
		em.openAgent(false);
		em.closeAgent();
		Properties wrong = (Properties) saved.clone();
		wrong.setProperty(ExtensionManager.PROPS_SQL_PASSWORD, "nope");
		assertThrows(SqlException.class, () -> new ExtensionManager(wrong).openAgent(false));

		// Inizializza il database, on MariaDB: intviewdb and its tables, which the client then opens
		Properties maria = DbSupport.props(DbSupport.MYSQL);
		try (Connection x = DriverManager.getConnection("jdbc:mysql://" + maria.getProperty("sql.server") + "/", "intview", "intview")) {
			x.createStatement().execute("drop database if exists intviewdb");
		}
		d.ui(() -> {
			((Combo) field(c, "cDBType")).setText("MySQL");
			((Text) field(c, "tDBServer")).setText(maria.getProperty("sql.server"));
			call(c, "storeVideoToProps");
			return null;
		});
		ExtensionManager init = new ExtensionManager();
		init.setProps((Properties) d.ui(() -> field(c, "props")));
		init.openAgent(false).createDataBase();
		init.closeAgent();
		assertTrue(new ExtensionManager((Properties) d.ui(() -> field(c, "props"))).openAgent(true)
				.executeSelect("select count(*) from ivddocs", false).next());
	}
}

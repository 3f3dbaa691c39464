package com.pelladex.intview.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelladex.intview.extensions.jobs.JobsMgrExtension;
import com.pelladex.intview.extensions.sql.SqlMgrExtension;
import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlViewer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * A result viewer collected by the garbage collector leaves the program's colours: later results
 * and the jobs list still paint their rows. A class of its own: on a failure no colour is left.
 */
class CollectedViewerTest extends IbmiExtensionsTest {

	@Test
	void aCollectedViewerLeavesLaterResultsAndTheJobsListTheirColours() throws Exception {
		DbSupport.ibmiSystemDatabase();
		SqlMgrExtension ext = new SqlMgrExtension("localhost", "MARIO", null, client);
		assertEquals(5, result(console(ext, new Menu(shell, SWT.BAR), "select codice, descr from ivlib.articoli")).size());

		// an earlier result's viewer, no longer shown, finalized as the garbage collector does
		Shell earlier = new Shell(shell);
		SqlViewer viewer = new SqlViewer(client.getSqlSystemAgent());
		viewer.setSqlString("select codice from ivlib.articoli");
		viewer.startSql(earlier);
		earlier.dispose();
		Method finalize = SqlViewer.class.getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		finalize.invoke(viewer);

		// the jobs list shows its held job (an error here is thrown, not shown), a later result all its rows
		Properties job = new Properties();
		job.load(Files.newInputStream(system.resolve("jobs/123401.properties")));
		job.setProperty("status", "HLD");
		job.store(Files.newOutputStream(system.resolve("jobs/123401.properties")), null);
		Tree jobs = activate(new JobsMgrExtension("localhost", "MARIO", null, client), new Menu(shell, SWT.BAR));
		assertEquals(display.getSystemColor(SWT.COLOR_YELLOW), row(jobs, 2, "123401").getBackground());
		SqlViewer later = new SqlViewer(client.getSqlSystemAgent());
		later.setSqlString("select codice, descr from ivlib.articoli");
		assertEquals(5, ((Table) later.startSql(shell)).getItemCount());
	}
}

/*
 * Each test builds a VideoManager with the sample display file, loads host output records into it
 * and hands the active record to an export handler. It then reads back what the handler wrote: an
 * Excel sheet, rows of ivfieldrules or a PDF.
 */
package com.pelladex.intview.exports;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Stampa, Esporta in excel, Salva valori di default, on the screen of the sample display
 * file. Needs a display (Xvfb) and PostgreSQL (.ci/databases).
 */
class ExportsTest {

	@TempDir
	Path tmp;

	@Test
	void subfileOnScreenGoesToAnExcelSheet() throws Exception {
		VideoManager vm = manager(null);
		addSample(vm, tmp);
		// Subfile records go to rrn 1 to 3 and are not made active; the control record loaded
		// after them becomes the active record that the export reads.
		for (int i = 1; i <= 3; i++)
			vm.loadRecord(output("SFL1", "", i, Map.of("SCOD", "C0" + i, "SPRZ", i + ".50")));
		vm.loadRecord(output("CTL1", "0000000000000000000000000000001", 0, Map.of()));
		File xls = tmp.resolve("sfl.xls").toFile();
		assertTrue(new ExcelHandler().export(vm.getActiveRecord(), xls));
		Sheet sheet = Workbook.getWorkbook(xls).getSheet("Dati");
		// Three rows, one per subfile record: row 1 holds the second record, and column 3 of row 2
		// holds the third price, read as the number 3.5.
		assertEquals(3, sheet.getRows());
		assertEquals("C02", sheet.getCell(1, 1).getContents());
		assertEquals(3.5, ((jxl.NumberCell) sheet.getCell(3, 2)).getValue());
	}

	@Test
	void fieldValuesBecomeTheUsersDefaultsInFieldRules() throws Exception {
		SqlAgent agent = DbSupport.freshDatabase(DbSupport.POSTGRESQL);
		VideoManager vm = manager(null);
		addSample(vm, tmp);
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna", "PREZZO", "1.50")));
		new DefaultsHandler().export(vm.getActiveRecord(), agent);
		// The second load gives only DESCR, and the expected rows show the second export's values
		// replacing the first, so PREZZO comes back empty.
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Matita")));
		new DefaultsHandler().export(vm.getActiveRecord(), agent);
		ResultSet rs = agent.executeSelect("select ivfield, ivdftval from ivfieldrules where ivuser='MARIO' and ivfile='IVSAMPLE' and ivrecord='MAIN' order by ivfield", false);
		List<String> rules = new ArrayList<>();
		while (rs.next())
			rules.add(rs.getString(1) + "=" + rs.getString(2));
		agent.closeSelect(rs);
		// One row per field of MAIN, ordered by field name by the query.
		assertEquals(List.of("CODICE=", "DESCR=Matita", "PREZZO=", "SCONTO=", "TIPO="), rules);
	}

	@Test
	void screenIsPrintedToAFile() throws Exception {
		// A display is opened for the print job and its event loop, and it is disposed in finally
		// even when an assertion fails.
		Display display = new Display();
		try {
			VideoManager vm = manager(null);
			addSample(vm, tmp);
			vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
			PrinterData pd = new PrinterData();
			pd.printToFile = true;
			pd.fileName = tmp.resolve("video.pdf").toString();
			assertTrue(new PrinterHandler().export(vm.getActiveRecord(), pd));
			// GTK sends the job while the UI loop runs
			Path pdf = tmp.resolve("video.pdf");
			// Up to 200 rounds, each of which dispatches one pending event or sleeps 25 ms, until
			// the file exists and contains the %%EOF marker.
			for (int i = 0; i < 200 && (!Files.exists(pdf) || !Files.readString(pdf, StandardCharsets.ISO_8859_1).contains("%%EOF")); i++)
				if (!display.readAndDispatch())
					Thread.sleep(25);
			String out = Files.readString(pdf, StandardCharsets.ISO_8859_1);
			assertTrue(out.startsWith("%PDF"), out);
			assertTrue(out.contains("/Type /Page"), "no page in the PDF");
		} finally {
			display.dispose();
		}
	}
}

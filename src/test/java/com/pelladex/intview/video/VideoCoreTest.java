/*
 * Exercises the video core without a window: records of the sample display file arrive as OUTPUT
 * frames built by VideoTestSupport.output, and replies are decoded field by field with read, as
 * the host would read them. Each test gets a fresh VideoManager and a fresh copy of the sample,
 * loaded through a short-lived repository server. The tests cover loading values and indicators
 * into the field grid, posting typed values and the pressed key back into the record buffer,
 * subfile writes, chains, readc and clear, paging, and window records that overlay the screen.
 */
package com.pelladex.intview.video;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static com.pelladex.intview.video.VideoTestSupport.read;
import static com.pelladex.intview.video.VideoTestSupport.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.enums.AS400PostType;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.exceptions.FieldValueException;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoCoreTest {

	@TempDir
	Path local;

	VideoManager vm;
	VideoFile vf;

	@BeforeAll
	static void locale() {
		// Fixes the default locale so decimal values format and parse with a point, as the
		// expected strings such as "3.25" assume.
		Locale.setDefault(Locale.US);
	}

	@BeforeEach
	void load() throws Exception {
		// No tool bar is passed; VideoTestSupport allows null here.
		vm = manager(null);
		// Runs before every test, so field values and indicators set by one test never reach
		// another.
		vf = addSample(vm, local);
	}

	/**
	 * Builds a bare key event carrying only the key code, which is all handleEvent needs here to
	 * choose a function key.
	 */
	private static Event key(int keyCode) {
		Event e = new Event();
		e.keyCode = keyCode;
		return e;
	}

	private VideoField field(String record, String name) throws Exception {
		return vf.getRecordByString(record).getFieldByName(name);
	}

	@Test
	void hostRecordLoadsValuesIndicatorsAndConditions() throws Exception {
		assertTrue(vm.loadRecord(output("MAIN", "000000000000000000000000000000000000000000000000000000000001", 0, Map.of())));
		// The host sends "-3.25", but the field value shows "3.25"; the sign does not appear in
		// the field text.
		assertFalse(vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna blu", "QTA", 12, "PREZZO", "-3.25",
				"SCONTO", "12.34", "MSG", "Errore"))));
		VideoRecord main = vm.getActiveRecord();
		assertEquals("MAIN", main.getRecordName());
		assertEquals("Penna blu", field("MAIN", "DESCR").getFieldValue());
		assertEquals("12", field("MAIN", "QTA").getFieldValue());
		assertEquals("3.25", field("MAIN", "PREZZO").getFieldValue());
		// "12.34" comes back as "012.34", padded with a leading zero.
		assertEquals("012.34", field("MAIN", "SCONTO").getFieldValue());
		assertFalse(field("MAIN", "MSG").isFieldEnabled());

		VideoField[][] grid = vf.getVideoFields();
		// Grid indexes count from zero, so DESCR sits at row 5, column 20 of the screen.
		assertSame(field("MAIN", "DESCR"), grid[4][19]);
		// The user name of the test client, "MARIO", appears in the field at row 2, column 70.
		assertEquals("MARIO", grid[1][69].getFieldValue());
		for (VideoField[] row : grid)
			for (VideoField f : row)
				assertTrue(f == null || !"CHIAVE".equals(f.getFieldName()));

		// indicator 50 on shows the message field, 51 turns reverse image on
		vm.loadRecord(output("MAIN", "0000000000000000000000000000000000000000000000000110", 0, Map.of("MSG", "Errore")));
		assertTrue(field("MAIN", "MSG").isFieldEnabled());
		assertEquals("Errore", field("MAIN", "MSG").getFieldValue());
		assertTrue(field("MAIN", "CODICE").getAttributes()
				.get(com.pelladex.intview.enums.VideoAttributeType.FIELD_REVERSE_IMAGE).isActive());
	}

	@Test
	void userValuesAndPressedKeyGoBackInTheRecordBuffer() throws Exception {
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna", "PREZZO", "-3.25", "SCONTO", "12.34")));
		VideoRecord main = vm.getActiveRecord();
		List<AS400PostType> posts = new ArrayList<>();
		main.addPostListener(pe -> posts.add(pe.getPostType()));
		field("MAIN", "CODICE").setFieldValue("A001");
		field("MAIN", "DESCR").setFieldValue("Matita");
		// Puts the cursor on DESCR, so the reply's cursor position names that field.
		vf.setDSRowCol(field("MAIN", "DESCR").getFieldCoordinates());
		main.handleEvent(key(SWT.F5));

		assertEquals(List.of(AS400PostType.REAL_POST), posts);
		Map<String, Object> r = read("MAIN", main.getAsRecBuf(true).getData(0));
		assertEquals("A001", r.get("CODICE"));
		assertEquals("Matita", r.get("DESCR"));
		// charAt(4) is indicator 5, turned on by F5; the function-key string has the same 1 in its
		// fifth place.
		assertEquals('1', r.get("IV$$IN").toString().charAt(4));
		assertEquals("000010000000000000000000", r.get("IV$$CF"));
		// Row 5 goes in the high byte and column 20 in the low byte: 5 << 8 is 1280, plus 20 gives
		// 1300.
		assertEquals((short) ((5 << 8) + 20), ((Number) r.get("IV$$DSROWCOL")).shortValue());
		// values the user did not touch go back as the host sent them
		assertEquals(new BigDecimal("-3.25"), r.get("PREZZO"));
		assertEquals(new BigDecimal("12.34"), r.get("SCONTO"));

		field("MAIN", "SCONTO").setFieldValue("1.5");
		main.handleEvent(key(SWT.F3));
		r = read("MAIN", main.getAsRecBuf(true).getData(0));
		// "1.5" is stored with the field's two decimals, giving 1.50; after F3 indicator 3 is on
		// and indicator 5 is off again.
		assertEquals(new BigDecimal("1.50"), r.get("SCONTO"));
		assertEquals('0', r.get("IV$$IN").toString().charAt(4));
		assertEquals('1', r.get("IV$$IN").toString().charAt(2));

		// a stray character after the digits makes no number
		field("MAIN", "SCONTO").setFieldValue("1.5x");
		// "1.5x" fails when the record is posted, not when the value is typed.
		assertThrows(FieldValueException.class, () -> main.postRecord(VideoAttributeType.RECORD_ENTER, 0));
	}

	/**
	 * Writes rows 1 to n by relative record number, then shows the control record. Row 7 alone
	 * carries the indicator that marks it changed, and the control record's indicator string turns
	 * on indicator 31 before it is shown.
	 */
	private void writeSubfile(int n) throws Exception {
		for (int i = 1; i <= n; i++)
			vm.loadRecord(output("SFL1", i == 7 ? "0000000000000000000000000000000000000001" : "", i,
					Map.of("SCOD", "C" + i, "SDES", "Articolo " + i, "SKEY", "K" + i)));
		vm.loadRecord(output("CTL1", "0000000000000000000000000000001", 0, Map.of()));
	}

	@Test
	void subfileWritesByRrnChainReadcAndClear() throws Exception {
		writeSubfile(7);
		VideoRecord ctl = vm.getActiveRecord();
		// The control record holds only the first page of subfile rows; the paging test shows the
		// second page starting at row 6, so a page holds five rows.
		assertEquals(4 + 5 * 5, ctl.getFields().size());
		assertEquals("K3", read("SFL1", vm.chainRecord(request("H", "SFL1", 3))).get("SKEY"));

		// the host shows the control record again (EXFMT) and the user picks rows 2 and 4
		vm.loadRecord(output("CTL1", "0000000000000000000000000000001", 0, Map.of()));
		for (VideoField f : ctl.getFields())
			if ("OPZ".equals(f.getFieldName()) && (f.getNumRrn() == 2 || f.getNumRrn() == 4))
				f.setFieldValue("X");
		// Enter posts the control record, so rows whose option was typed become changed records
		// for readc.
		ctl.handleEvent(key(SWT.CR));
		List<Object> changed = new ArrayList<>();
		for (;;) {
			// readc returns changed rows in RRN order until IV$$EOF is "1"; each row is read once.
			Map<String, Object> r = read("SFL1", vm.readcRecord(request("R", "SFL1", 0)));
			if ("1".equals(r.get("IV$$EOF")))
				break;
			changed.add(r.get("SKEY") + "=" + r.get("OPZ"));
		}
		// rows 2 and 4 as typed, row 7 marked changed by the host (SFLNXTCHG)
		assertEquals(List.of("K2=X", "K4=X", "K7="), changed);

		// Indicator 32 instead of 31; afterwards chaining row 3 reports end of file, so the
		// subfile is empty.
		vm.loadRecord(output("CTL1", "00000000000000000000000000000001", 0, Map.of()));
		assertEquals("1", read("SFL1", vm.chainRecord(request("H", "SFL1", 3))).get("IV$$EOF"));
	}

	@Test
	void pageDownShowsTheNextPageWithoutPostingToTheHost() throws Exception {
		writeSubfile(7);
		VideoRecord ctl = vm.getActiveRecord();
		List<AS400PostType> posts = new ArrayList<>();
		ctl.addPostListener(pe -> posts.add(pe.getPostType()));
		for (VideoField f : ctl.getFields())
			if ("OPZ".equals(f.getFieldName()) && f.getNumRrn() == 2)
				f.setFieldValue("X");
		// With seven rows there is a second page, so page down is handled in the client (a
		// SUBFILE_POST) and is not sent to the host.
		ctl.handleEvent(key(SWT.PAGE_DOWN));
		assertEquals(List.of(AS400PostType.SUBFILE_POST), posts);
		// The new page is only laid into the control record's fields once the record is reloaded.
		vm.reloadRecord();
		List<Integer> rrns = new ArrayList<>();
		for (VideoField f : ctl.getFields())
			if ("SCOD".equals(f.getFieldName()))
				rrns.add(f.getNumRrn());
		assertEquals(List.of(6, 7), rrns);
		// past the last page the roll-up goes to the host with its response indicator
		ctl.handleEvent(key(SWT.PAGE_DOWN));
		assertEquals(AS400PostType.REAL_POST, posts.get(1));
		assertEquals('1', read("CTL1", ctl.getAsRecBuf(true).getData(0)).get("IV$$IN").toString().charAt(24));
		// what was typed on the first page stayed in its record
		assertEquals("X", read("SFL1", vm.chainRecord(request("H", "SFL1", 2))).get("OPZ"));
	}

	@Test
	void windowRecordTakesSizeAndPlaceFromWindowAndOverlaysTheScreen() throws Exception {
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
		// WIN1 is loaded while MAIN is shown, so the window lies over it.
		vm.loadRecord(output("WIN1", "", 0, Map.of()));
		VideoRecord win = vm.getActiveRecord();
		assertTrue(win.isInWindow());
		VideoCoordinate c = win.getWindowCoor();
		// Row, column, height and width of the window, all taken from the window definition.
		assertEquals(List.of(4, 9, 6, 40), List.of(c.getRowIni(), c.getColIni(), c.getNumOfRows(), c.getNumOfCols()));
		VideoField[][] grid = vf.getVideoFields();
		// While the window is open the grid holds only the window's fields, so the MAIN field at
		// row 5, column 20 is gone.
		assertSame(field("WIN1", "SCELTA"), grid[2][1]);
		assertNull(grid[4][19]);
		// a full screen record closes the window
		vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
		assertNull(vf.getVideoFields()[2][1]);
		assertSame(field("MAIN", "DESCR"), vf.getVideoFields()[4][19]);
	}
}

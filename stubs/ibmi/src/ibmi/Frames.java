/*
 * Part of the stand-in for the IBM i host (host side of the display-file protocol); not part of
 * the product.
 */
package ibmi;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryFieldDescription;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;

/**
 * Builds and reads the frames of the display-file protocol with jt400's own record classes:
 * a 34-byte header (operation, file, record, rrn, library), then the record buffer (99
 * indicators, 24 command-key flags, end of file, changed flag, record name, cursor row/column,
 * rrn, then the record's fields).
 */
public class Frames {

	private static RecordFormat headerFormat() {
		RecordFormat f = new RecordFormat();
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$OPTYPE"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$FILENAME"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$RECORDNAME"));
		f.addFieldDescription(new PackedDecimalFieldDescription(new AS400PackedDecimal(4, 0), "IV$$RRN"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$FILELIBNAME"));
		return f;
	}

	private static RecordFormat recordFormat(List<FieldDescription> fields) {
		RecordFormat f = new RecordFormat();
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(99), "IV$$IN"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(24), "IV$$CF"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$EOF"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$RECMOD"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$RECNAME"));
		f.addFieldDescription(new BinaryFieldDescription(new AS400Bin2(), "IV$$DSROWCOL"));
		f.addFieldDescription(new BinaryFieldDescription(new AS400Bin2(), "IV$$DSRRN"));
		for (FieldDescription fd : fields)
			f.addFieldDescription(fd);
		return f;
	}

	/**
	 * A frame: operation code (I, O, W, K, H, R, C, S, D), names and rrn, then the record data
	 * (none for null).
	 */
	public static byte[] frame(String op, String file, String record, int rrn, String lib, byte[] data) throws Exception {
		Record h = headerFormat().getNewRecord();
		h.setField("IV$$OPTYPE", op);
		h.setField("IV$$FILENAME", file);
		h.setField("IV$$RECORDNAME", record);
		h.setField("IV$$RRN", new BigDecimal(rrn));
		h.setField("IV$$FILELIBNAME", lib);
		byte[] head = h.getContents();
		if (data == null)
			return head;
		byte[] all = Arrays.copyOf(head, head.length + data.length);
		System.arraycopy(data, 0, all, head.length, data.length);
		return all;
	}

	/**
	 * A record buffer: indicators as a string of '0'/'1' (01 first, the rest off), the rrn, and
	 * field values by name (text or number); fields not given are blank or zero.
	 */
	public static byte[] record(List<FieldDescription> fields, String record, String inds, int rrn, Map<String, ?> values) throws Exception {
		Record r = recordFormat(fields).getNewRecord();
		char[] in = new char[99];
		Arrays.fill(in, '0');
		inds.getChars(0, inds.length(), in, 0);
		r.setField("IV$$IN", new String(in));
		r.setField("IV$$CF", "000000000000000000000000");
		r.setField("IV$$EOF", "0");
		r.setField("IV$$RECMOD", "0");
		r.setField("IV$$RECNAME", record);
		r.setField("IV$$DSROWCOL", Short.valueOf((short) 0));
		r.setField("IV$$DSRRN", Short.valueOf((short) rrn));
		for (FieldDescription fd : fields) {
			Object v = values.get(fd.getFieldName());
			if (fd instanceof PackedDecimalFieldDescription)
				r.setField(fd.getFieldName(), v == null ? BigDecimal.ZERO : new BigDecimal(v.toString()));
			else
				r.setField(fd.getFieldName(), v == null ? "" : v.toString());
		}
		return r.getContents();
	}

	/**
	 * Reads a record buffer that the client sent back: every field by name, text trimmed at the
	 * end, indicators and command-key flags as '0'/'1' strings.
	 */
	public static Map<String, Object> read(List<FieldDescription> fields, byte[] data) throws Exception {
		RecordFormat f = recordFormat(fields);
		Record r = f.getNewRecord(Arrays.copyOf(data, f.getNewRecord().getRecordLength()));
		Map<String, Object> m = new LinkedHashMap<>();
		for (String name : f.getFieldNames()) {
			Object v = r.getField(name);
			m.put(name, v instanceof String ? ((String) v).replaceAll("\\s+$", "") : v);
		}
		return m;
	}

	/**
	 * A control message for the keyed data queue: type I, W or E, then 512 bytes of text.
	 */
	public static byte[] control(String type, String text) throws Exception {
		RecordFormat f = new RecordFormat();
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$GBTYPE"));
		f.addFieldDescription(new CharacterFieldDescription(new AS400Text(512), "IV$$GBVALUE"));
		Record r = f.getNewRecord();
		r.setField("IV$$GBTYPE", type);
		r.setField("IV$$GBVALUE", text);
		return r.getContents();
	}
}

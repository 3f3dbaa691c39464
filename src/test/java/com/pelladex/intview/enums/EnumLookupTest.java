/*
 * Feeds host-format bytes and stored names to the enum look-ups and checks the constant each one
 * yields, including null for an unknown code.
 */
package com.pelladex.intview.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelladex.intview.commons.AS400GenericBuffer;
import com.pelladex.intview.commons.AS400GenericControlBuffer;

import com.ibm.as400.access.AS400Text;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The look-ups that the host protocol and the property files rest on.
 */
class EnumLookupTest {

	/**
	 * Converts a string to host text through AS400Text, padded to len bytes.
	 */
	private static byte[] text(String s, int len) {
		return new AS400Text(len).toBytes(s);
	}

	@Test
	void controlBufferTypeComesFromTheTypeCharacterOfTheHostBuffer() throws Exception {
		AS400GenericControlBuffer b = new AS400GenericControlBuffer();
		// The codes and the expected types run in parallel, and X has no type, so getBType yields
		// null for it.
		String[] codes = { "I", "W", "E", "X" };
		ControlBufferType[] types = { ControlBufferType.MSG_INFO, ControlBufferType.MSG_WARNING,
				ControlBufferType.MSG_ERROR, null };
		for (int i = 0; i < codes.length; i++) {
			// 513 bytes: the type character at offset 0, then a 512-byte message that comes back
			// padded, which is why it is trimmed.
			byte[] d = new byte[513];
			System.arraycopy(text(codes[i], 1), 0, d, 0, 1);
			System.arraycopy(text("Ciao", 512), 0, d, 1, 512);
			b.loadData(d);
			assertEquals(types[i], b.getBType());
			assertEquals("Ciao", b.getMessag().trim());
		}
	}

	@Test
	void operationTypeComesFromTheHeaderOfTheHostBuffer() throws Exception {
		AS400GenericBuffer b = new AS400GenericBuffer();
		// A 34-byte header: the type H at offset 0 reads as CHAIN, the video name takes 10 bytes
		// from offset 1, and the three bytes from offset 21 read back as rrn 12.
		byte[] d = new byte[34];
		Arrays.fill(d, (byte) 0x40);
		System.arraycopy(text("H", 1), 0, d, 0, 1);
		System.arraycopy(text("VIDEO1", 10), 0, d, 1, 10);
		d[21] = 0x00;
		d[22] = 0x01;
		d[23] = 0x2F;
		b.loadData(d);
		assertEquals(OperationBufferType.CHAIN, b.getBType());
		assertEquals("VIDEO1", b.getFileVideoName());
		assertEquals(12, b.getRrn());
	}

	@Test
	void storedNamesReadBackAsTheSameConstant() {
		for (VideoCoordinateType t : VideoCoordinateType.values())
			assertEquals(t, VideoCoordinateType.getCoordinateTypeByName(t.getCoordinateName()));
		for (EnviromentVideoScope s : EnviromentVideoScope.values())
			assertEquals(s, EnviromentVideoScope.getVideoScopeByName(s.getVideoScopeName()));
		for (DocumentAutoType t : DocumentAutoType.values())
			assertEquals(t, DocumentAutoType.getDocumentAutoTypeByVal(t.getType()));
		// The stored name differs from the Java constant name, so a look-up of ABSOLUTE finds
		// nothing.
		assertNull(VideoCoordinateType.getCoordinateTypeByName("ABSOLUTE"));
		assertNull(EnviromentVideoScope.getVideoScopeByName("x"));
		assertNull(DocumentAutoType.getDocumentAutoTypeByVal((short) 9));
	}

	@Test
	void displayFileCodesMapToScopesAndRecordTypes() {
		assertEquals(VideoFieldScope.IO, VideoFieldScope.getScopeByString("B"));
		assertEquals(VideoFieldScope.HIDDEN, VideoFieldScope.getScopeByString("H"));
		assertEquals(VideoFieldScope.CONSTANT, VideoFieldScope.getScopeByString("C"));
		// The match is case-sensitive, so a lower-case b is no scope.
		assertNull(VideoFieldScope.getScopeByString("b"));
		assertEquals(VideoRecordType.SUBFILE, VideoRecordType.getRecordTypeFromString("SFL"));
		// A subfile control type carries its subfile's name in brackets and still maps to
		// SUBFILE_CONTROL.
		assertEquals(VideoRecordType.SUBFILE_CONTROL, VideoRecordType.getRecordTypeFromString("SFLCTL(SFL1)"));
		assertEquals(VideoRecordType.RECORD, VideoRecordType.getRecordTypeFromString("RECORD"));
	}
}

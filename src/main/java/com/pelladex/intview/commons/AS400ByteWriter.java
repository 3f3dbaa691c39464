/*
 * Writes each record to the wrapped stream followed by two 255 bytes as its end marker, then
 * flushes so the record leaves immediately.
 */
package com.pelladex.intview.commons;

import java.io.IOException;
import java.io.OutputStream;

public class AS400ByteWriter {
    private OutputStream stream = null;

    public AS400ByteWriter(OutputStream stream) {
	this.stream = stream;
    }

    public void writeLine(byte[] data) throws IOException {
	stream.write(data);
	stream.write(255);
	stream.write(255);
	stream.flush();
    }

    public void close() throws IOException {
	stream.close();
    }

}

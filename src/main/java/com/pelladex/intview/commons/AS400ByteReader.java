package com.pelladex.intview.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AS400ByteReader {
	protected static final int BUFFER_LENGHT = 1024;
	private InputStream stream = null;

	public AS400ByteReader(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * Reads one record ending in two 255 bytes and returns null when the stream is already at its
	 * end. Example: 41 42 FF FF gives 41 42.
	 */
	public byte[] readLine() throws IOException {

		int data;
		int count = -1;
		int max = BUFFER_LENGHT;
		boolean eor = false;

		byte[] b = new byte[max]; // memorizzo il record, buffer iniziale 1024

		while ((data = stream.read()) != -1) { // legge un byte dal flusso e lo memorizza in data, esce dalla condizione
												// se data è -1

			if (!eor && data == 255) {
				eor = true;
			} else if (data == 255)
				break;
			else if (eor == true)
				eor = false;

			if (++count >= max) { // aumenta la dimensione del buffer se necessario
				max += BUFFER_LENGHT;
				b = Arrays.copyOf(b, max);
			}
			b[count] = (byte) data; // aggiungo il byte letto all'arrey
		}

		if (count == -1) // se il buffer è vuoto
			return null;

		// The first 255 is stored at index count, so copying count bytes leaves it out.
		if (max > count) // riduci la dimensione del buffer se è maggiore del necessario
			return Arrays.copyOf(b, count);

		return b;
	}

	public void close() throws IOException {
		stream.close();
	}
}

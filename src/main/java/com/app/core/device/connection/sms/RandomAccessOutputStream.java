/*
 * Lets OutputStream code write into a RandomAccessFile wherever its file pointer stands, and each
 * write moves the pointer on.
 */
package com.app.core.device.connection.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes to a RandomAccessFile from its current file pointer. Closing the stream closes the file.
 */
public class RandomAccessOutputStream extends OutputStream {

	private final RandomAccessFile file;

	public RandomAccessOutputStream(RandomAccessFile file) {
		this.file = file;
	}

	@Override
	public void write(int b) throws IOException {
		// RandomAccessFile.write(int) keeps only the low eight bits of b.
		file.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}

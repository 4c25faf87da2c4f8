/*
 * Reads big-endian primitives, modified-UTF strings and fixed-length byte blocks from a named
 * asset through one DataInputStream. The stream opens in the constructor, and each read takes the
 * next bytes from it. Callers must read fields in the order the asset stores them and call close
 * when done.
 */
package app.core;

import com.app.engine.AssetStreams;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataStreamReader {
	private DataInputStream stream;
	
	public final void skip(int bytes) throws IOException {
		stream.skipBytes(bytes);
	}
	
	public final short readShort() throws IOException {
		return stream.readShort();
	}
	
	public final long readLong() throws IOException {
		return stream.readLong();
	}
	
	public final byte readByte() throws IOException {
		return stream.readByte();
	}
	
	public final int readInt() throws IOException {
		return stream.readInt();
	}
	
	public final void close() throws IOException {
		stream.close();
	}
	
	/**
	 * Reads a two-byte length prefix, then that many bytes of modified UTF-8.
	 */
	public final String readUTF() throws IOException {
		return stream.readUTF();
	}
	
	/**
	 * readFully fills the whole array or throws EOFException.
	 */
	public final void readBytes(byte[] bytes) throws IOException {
		stream.readFully(bytes);
	}
	
	public DataStreamReader(String name) {
		this.stream = new DataInputStream(AssetStreams.openAsset(name));
	}
}

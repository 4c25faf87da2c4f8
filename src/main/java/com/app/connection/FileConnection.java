package com.app.connection;

import android.os.StatFs;

import com.app.core.device.connection.sms.RandomAccessOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public class FileConnection implements
		file.connection.FileConnection {

	/**
	 * The URL as given, returned by getURL; rename changes file but not this string.
	 */
	String url;
	File file;
	DataInputStream dataInput;
	DataOutputStream dataOutput;
	InputStream inputStream;
	OutputStream outputStream;

	public FileConnection(String name, int mode) {
		this.url = name;
		this.file = new File(name.substring("file://".length()));
	}

	@Override
	public long availableSize() {
		// Free space is measured on the volume holding the parent directory.
		String fileRoot = getParentPath();
		StatFs stat = new StatFs(fileRoot);
		// widen before multiplying so large volumes do not overflow int
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public long directorySize(boolean includeSubDirectories) throws IOException {
		return 0;
	}

	@Override
	public long usedSize() {
		return 0;
	}

	@Override
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		// "rw" creates a missing file and, unlike FileOutputStream, keeps the existing contents,
		// so bytes past the written range survive.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(byteOffset);
		outputStream = new RandomAccessOutputStream(raf);
		return outputStream;
	}

	@Override
	public Enumeration list(String filter, boolean includeHidden)
			throws IOException {

		return null;
	}

	@Override
	public void truncate(long byteOffset) throws IOException {

	}

	@Override
	public void rename(String newName) throws IOException {
		// newName is resolved against the current parent directory; this.file then names the
		// renamed file.
		File newFile = new File(getParentPath(), newName);
		this.file.renameTo(newFile);
		this.file = newFile;
	}

	@Override
	public void setFileConnection(String fileName) throws IOException {

	}

	@Override
	public void setReadable(boolean readable) throws IOException {

	}

	@Override
	public boolean canRead() {
		return file.canRead();
	}

	@Override
	public void setWritable(boolean writable) throws IOException {

	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public void create() throws IOException {
		file.createNewFile();
	}

	@Override
	public void setHidden(boolean hidden) throws IOException {

	}

	@Override
	public void delete() throws IOException {
		file.delete();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() throws IOException {
		return file.length();
	}

	@Override
	public String getName() {
		// File.getName() already gives only the last path element, such as "a.txt" for
		// "/sdcard/a.txt".
		String name = file.getName();
		int idx = name.lastIndexOf('/');
		return (idx != -1 ? name.substring(idx) : name);
	}

	@Override
	public String getParentPath() {
		String path = file.getPath();
		// Cuts at the last '/': "/sdcard/dir/a.txt" gives "/sdcard/dir", and a path with no '/' is
		// returned whole.
		int idx = path.lastIndexOf('/');
		return (idx != -1 ? path.substring(0, idx) : path);
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isHiddenFile() {
		return file.isHidden();
	}

	@Override
	public boolean isOpen() {
		return dataInput != null || dataOutput != null || inputStream != null
				|| outputStream != null;
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public Enumeration list() throws IOException {
		// File.list() returns null when this is not a directory or cannot be read, so this must be
		// called only on existing, readable directories.
		String[] list = file.list();
		Vector v = new Vector(list.length);
		for (int i = 0; i < list.length; ++i) {
			v.addElement(list[i]);
		}
		return v.elements();
	}

	@Override
	public void mkdir() throws IOException {
		file.mkdir();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		dataInput = new DataInputStream(openInputStream());
		return dataInput;
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		dataOutput = new DataOutputStream(openOutputStream());
		return dataOutput;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		inputStream = new FileInputStream(file);
		return inputStream;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// Opens without append, so an existing file is cut to zero length; openOutputStream(long)
		// keeps the contents.
		outputStream = new FileOutputStream(file);
		return outputStream;
	}

	@Override
	public void release() throws IOException {
		// Wrappers are closed before the streams they wrap, and each field is nulled after its
		// close. If a close throws, the fields after it stay set and isOpen stays true.
		if (dataOutput != null) {
			dataOutput.close();
			dataOutput = null;
		}
		if (dataInput != null) {
			dataInput.close();
			dataInput = null;
		}
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
	}
}

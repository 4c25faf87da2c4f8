/*
 * A handle on one file or directory, which can be released through Releasable. It covers size
 * queries for the file, a directory and its file system, opening streams (optionally at a byte
 * offset), listing entries with a name filter and hidden-file option, changing attributes, create,
 * mkdir, delete, rename and truncate, and pointing the same handle at another name through
 * setFileConnection.
 */
package file.connection;

import app.net.Releasable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection extends Releasable {
	
	long totalSize();
	
	long directorySize(boolean showHidden) throws IOException;
	
	OutputStream openOutputStream(long offset) throws IOException;
	
	long availableSize();

	long usedSize();

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void setFileConnection(String name) throws IOException;

	void truncate(long byteOffset) throws IOException;

	void rename(String newName) throws IOException;

	void setReadable(boolean b) throws IOException;

	boolean canRead();

	void setWritable(boolean b) throws IOException;

	boolean canWrite();

	void delete() throws IOException;

	void setHidden(boolean b) throws IOException;

	void mkdir() throws IOException;

	boolean exists();

	long lastModified() throws IOException;

	String getName();

	String getParentPath();

	String getURL();

	boolean isDirectory();

	boolean isHiddenFile();

	boolean isOpen();

	long fileSize() throws IOException;

	Enumeration list() throws IOException;

	void create() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;


}

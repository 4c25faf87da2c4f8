package file.connection;

import app.net.Releasable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * A handle to one file or directory; being Releasable, a holder must release it when finished.
 */
public interface FileConnection extends Releasable {
	
	long totalSize();
	
	/**
	 * The flag decides whether hidden entries count toward the result.
	 */
	long usedSize(boolean showHidden) throws IOException;
	
	/**
	 * The offset is where writing starts, unlike the no-argument openOutputStream.
	 */
	OutputStream openOutputStream(long offset) throws IOException;
	
	long availableSize();

	long rootSize();

	/**
	 * The hidden flag decides whether hidden entries appear in the enumeration.
	 */
	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void createFile(String name) throws IOException;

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

	String getPath();

	String getParentPath();

	String getURL();

	boolean isDirectory();

	boolean isHiddenFile();

	boolean isRoot();

	long fileSize();

	Enumeration list() throws IOException;

	/**
	 * Declared alongside Releasable, so both close and release are available to callers.
	 */
	void close() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;


}

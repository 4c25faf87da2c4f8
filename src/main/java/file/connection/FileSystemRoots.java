/*
 * Lists the file system roots from java.io.File as an enumeration of their trimmed path strings,
 * skipping null paths and returning null when no root array comes back. A SecurityException from
 * the lookup reaches the caller.
 */
package file.connection;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRoots {

	public static Enumeration listRoots() {
		File[] roots;
		try {
			roots = File.listRoots();
		} catch (SecurityException e) {
			throw e;
		}
		if (roots != null) {
			Vector vector = new Vector();
			for (int i = 0; i < roots.length; i++) {
				String rootPath = roots[i].getPath();
				if (rootPath != null) {
					vector.addElement(rootPath.trim());
				}
			}
			return vector.elements();
		} else
			return null;

	}
	
	public static boolean isAccessible(FileEventListener accessEventListener) {
		return false;
	}
	
	public static boolean isRestricted(FileEventListener accessEventListener) {
		return false;
	}

}

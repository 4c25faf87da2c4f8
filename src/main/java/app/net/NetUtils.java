/*
 * Every method ignores its arguments and returns a fixed value (0, false or null), and copyFile
 * does nothing.
 */
package app.net;

import java.io.IOException;

public class NetUtils {
    public static long getLongProperty(String propertyName, long value)
            throws ClassNotFoundException, NetException {
        return 0;
    }

    public static void copyFile(String src, String dst, String flag)
            throws ClassNotFoundException, IOException {

    }

    public static boolean exists(String fileName) {
        return false;
    }

    /**
     * Callers get null here rather than an array, so they must check for it.
     */
    public static String[] listNames(boolean isDir) {
        return null;
    }

    public static String readText(String url){
        return null;
    }

    public static String readLine(String url){
        return null;
    }
}

/*
 * Callback for file events, reporting EVENT_OPENED or EVENT_CLOSED with a path.
 */
package file.connection;

public interface FileEventListener {
    public void onFileEvent(int event, String path);
    
    public static final int EVENT_OPENED = 0;
    public static final int EVENT_CLOSED = 1;

}

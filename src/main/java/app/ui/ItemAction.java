/*
 * Identity tokens for item actions: the five constants are compared by reference, and the base
 * handleEvent reports every event as unhandled by returning false.
 */
package app.ui;

public class ItemAction {
	
	public static final ItemAction NONE = new ItemAction();
	public static final ItemAction BACK = new ItemAction();
	public static final ItemAction SELECT = new ItemAction();
	public static final ItemAction OPEN = new ItemAction();
	public static final ItemAction CLOSE = new ItemAction();
	
	protected ItemAction() {}
	
	public boolean handleEvent(Navigator navigator) {
		return false;
	}

}

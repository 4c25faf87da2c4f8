package app.ui;

public interface ActionListener {
	
    /**
     * The click listeners pass the item's default command and the item itself.
     */
    public void onAction(Command command, Page page);

}

package app.ui;

public interface ActionListener {
	
    /**
     * The click listeners pass the item's style and the item itself.
     */
    public void onAction(Command currentItem, Page parentPage);

}

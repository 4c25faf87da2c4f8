package app.ui;

public interface ActionListener {
	
    /**
     * The click listeners pass the item's style and the item itself.
     */
    public void onAction(Layer currentItem, Page parentPage);

}

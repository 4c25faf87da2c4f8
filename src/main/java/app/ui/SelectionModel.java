/*
 * Contract for an indexed list of text choices with optional images and a selection state,
 * implemented by ChoiceItem. MODE_ constants pick the presentation; CHOICE_SINGLE and
 * CHOICE_MULTIPLE share the values 1 and 2 with MODE_SINGLE and MODE_MULTIPLE.
 */
package app.ui;

public interface SelectionModel {
	
	public static final int MODE_SPINNER = 4;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLE = 2;
	public static final int MODE_LIST = 3;
	public static final int CHOICE_SINGLE = 1;
	public static final int CHOICE_MULTIPLE = 2;
	public static final int CHOICE_NONE = 0;

	boolean isChecked(int index);

    int getMode();

	Font getFont(int index);

	void insertItem(int index, String text, Image image);

	int readSelection(boolean[] selected);

	void setSelectedFrom(boolean[] selected);

	void removeItem(int index);

	void setFont(int index, Font font);

	Image getImage(int index);

	void replaceItem(int index, String text, Image image);

	int getCount();

	String getItemText(int index);

	int addItem(String label, Image image);

	void highlight(int index);

	void setChecked(int index, boolean checked);

	void clear();

	int getSelectedIndex();
	
}

/*
 * Holds a string whose setter rejects null with NullPointerException, while the constructor stores
 * its argument as given.
 */
package app.ui;

public class NonNullTextHolder {
	
	private String text;
	
	public NonNullTextHolder(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		if (text != null)
			this.text = text;
		else
			throw new NullPointerException();
	}

}

package com.app.engine;

/**
 * An entry of the options menu: its action, label and id.
 */
public interface Loadable {
	void load();

	String getName();

	int getSize();
}

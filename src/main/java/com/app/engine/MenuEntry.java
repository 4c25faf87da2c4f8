/*
 * select runs the entry's action; the label and id only describe it.
 */
package com.app.engine;

/**
 * An entry of the options menu: its action, label and id.
 */
public interface MenuEntry {
	void select();

	String getLabel();

	int getId();
}

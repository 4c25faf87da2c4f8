/*
 * Immutable command value: label, type and priority are fixed at construction, and label and
 * priority have getters.
 */
package app.ui;

/**
 * A command: its label, type and priority. Pages keep their commands sorted by priority.
 */
public class Command {
	private final String label;
	private final int type;
	private final int priority;

	public Command(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}
}

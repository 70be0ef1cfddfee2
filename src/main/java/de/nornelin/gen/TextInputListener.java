package de.nornelin.gen;

/**
 * Listener of a native text field. The sender is the JavaView that holds the field.
 */
public interface TextInputListener {
	/** The return key was pressed. */
	void shouldReturn(Object sender);

	/** The longest text the field accepts. */
	int getMaxLength(Object sender);

	/** 1 = editing started (focus gained), 0 = editing ended (focus lost). */
	void changeEdit(Object sender, int startStop);
}

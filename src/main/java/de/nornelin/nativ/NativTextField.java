/*
 * Keeps a text field's model text and, once makeField has run, an AWT TextField that mirrors it.
 * Model changes reach the field through refresh, which queues show on the AWT event thread. Typing
 * reaches the model through the text listener, which cuts input to the listener's maximal length.
 * showingHint also serves as a guard, so text events raised by the code's own setText calls are
 * not taken as typing. Focus changes redraw the field and report edit start (1) or stop (0) to the
 * listener on the UI thread.
 */
package de.nornelin.nativ;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.TextInputListener;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * The handle of a native text field: the text model, and the AWT field when a window exists.
 * An empty field without focus shows its hint in grey.
 */
final class NativTextField {
	final JavaView owner;
	String hint = "";
	/**
	 * Written by the text listener on the AWT thread; volatile so other threads read the latest
	 * value.
	 */
	volatile String text = "";
	/**
	 * 1 masks the input with '*' in show; any other value shows plain text.
	 */
	int type;
	TextInputListener listener;
	TextField field;
	boolean added;
	boolean destroyed;
	boolean showingHint;
	boolean focused;
	java.awt.Rectangle bounds;

	NativTextField(JavaView owner) {
		this.owner = owner;
	}

	/** Cuts the text to the listener's maximal length. */
	String limit(String t) {
		if (t == null) {
			t = "";
		}
		int max = listener != null ? listener.getMaxLength(owner) : Integer.MAX_VALUE;
		// A negative maximum means no limit, and without a listener the limit is
		// Integer.MAX_VALUE. Example: max 5 turns "abcdefg" into "abcde".
		return max >= 0 && t.length() > max ? t.substring(0, max) : t;
	}

	/** Shows the model's text (or the hint) in the AWT field. */
	void refresh() {
		if (field != null) {
			EventQueue.invokeLater(this::show);
		}
	}

	/** On the AWT thread. */
	private void show() {
		boolean hintNow = text.isEmpty() && !focused && !hint.isEmpty();
		showingHint = true; // the text events of the change itself are not typing
		if (hintNow) {
			field.setEchoChar((char) 0);
			field.setForeground(Color.GRAY);
			field.setText(hint);
		} else {
			field.setEchoChar(type == 1 ? '*' : (char) 0);
			field.setForeground(Color.BLACK);
			// Skips setText when the field already shows the model, as after typing, so the caret
			// is not moved to the end under the user.
			if (!field.getText().equals(text)) {
				field.setText(text);
				field.setCaretPosition(text.length());
			}
		}
		// Cleared only after the setText calls above, so their text events are ignored. It stays
		// true while the hint is shown, so the hint never becomes model text.
		showingHint = hintNow;
	}

	void makeField() {
		TextField f = new TextField();
		field = f;
		// Enter in the field runs shouldReturn on the UI thread.
		f.addActionListener(e -> Nativ.runOnUIThread(() -> {
			if (listener != null) {
				listener.shouldReturn(owner);
			}
		}));
		f.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focused = true;
				show();
				edit(1);
			}

			@Override
			public void focusLost(FocusEvent e) {
				focused = false;
				show();
				edit(0);
			}
		});
		f.addTextListener(e -> {
			if (showingHint) {
				return;
			}
			String s = f.getText();
			String cut = limit(s);
			// Over the limit, the field is set to the cut text with the guard raised, so that this
			// change's own text event is not handled again.
			if (!cut.equals(s)) {
				showingHint = true;
				f.setText(cut);
				f.setCaretPosition(cut.length());
				showingHint = false;
			}
			text = cut;
		});
		// Draws the initial text or hint.
		refresh();
	}

	private void edit(int startStop) {
		Nativ.runOnUIThread(() -> {
			if (listener != null) {
				listener.changeEdit(owner, startStop);
			}
		});
	}
}

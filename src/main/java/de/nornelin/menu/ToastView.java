/*
 * Shows a passing message strip. toast hands the work to the UI thread, which adds a ToastView
 * under MenuMaster.root and attaches a fade-out animation to it. draw paints a translucent dark
 * box with the header over the message. No other field holds the view, so it lives only as long as
 * the root and its animation keep it.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

/**
 * A short message strip at the top of the screen that fades out by itself.
 */
public class ToastView extends JavaView {
	String header, message;

	ToastView(String header, String message) {
		// The strip is 90% of the screen width and a ninth of its height, so a 540x960 screen
		// gives 486x106.
		super(new Rectangle(0, 0, Nativ.getScreenWidth() * 9 / 10, Nativ.getScreenHeight() / 9));
		this.header = header;
		this.message = message;
	}

	/** Shows header and message for about four seconds; callable from any thread. */
	public static void toast(final String header, final String message) {
		Nativ.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Before the menu has a root, the toast is dropped without a trace.
				if (MenuMaster.root == null)
					return;
				ToastView t = new ToastView(header, message);
				MenuMaster.root.addView(t);
				t.setZ(3000);
				t.setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 12);
				// Taps go through the strip to the views under it.
				t.setIgnoreEvent(true);
				NativAnimation anim = new NativAnimation(t);
				anim.setAlpha(0);
				anim.setDelay(100);
				anim.setDuration(20);
				anim.setDestroyAfterAnim(true);
				t.addAnimation(anim);
			}
		});
	}

	@Override
	public void draw(Object gr) {
		int h = getHeight();
		Nativ.setColor(gr, 0x000000, 200);
		Nativ.fillRoundRect(gr, 0, 0, getWidth(), h, h / 4);
		Nativ.setColor(gr, 0xe8bd6f);
		// The header sits in the top third and the message runs from the middle down, both
		// centered; a null text draws as empty.
		Nativ.drawString(gr, "AlegreyaSans-ExtraBold", h / 3, header == null ? "" : header, 0, h / 10, getWidth(), h / 3, 1);
		Nativ.setColor(gr, 0xffffff);
		Nativ.drawString(gr, "AlegreyaSans-Regular", h / 4, message == null ? "" : message, 0, h / 2, getWidth(), h / 3, 1);
	}
}

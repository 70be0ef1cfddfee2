/*
 * Each instance holds one slider per module under a header row and registers itself in the static
 * list all. updateExtensions uses that list to refresh every live view from OnlineWrapper's
 * selection arrays, and destroy takes the view out again. A slider tap only flips Slider.value;
 * the next update overwrites it from the arrays. languageChanged reloads the texts.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * The extension modules of a game setup: a heading ("ExtensionsHeader") and one on/off slider per
 * module ("ExtensionsName<i>"). Id 1 is the local setup, any other the online one; each shows
 * the matching selections of OnlineWrapper. Sizes are design pixels times Submenu.resizeScale.
 */
public class Extensions extends JavaView {
	static final int MODULES = 2;
	static final String FONT = "AlegreyaSans-ExtraBold";
	/**
	 * The live views: the constructor adds to it and destroy removes, so a view that is never
	 * destroyed keeps being updated.
	 */
	static final Vector<Extensions> all = new Vector<>();

	public Slider[] slider = new Slider[MODULES];
	String header;
	String[] names = new String[MODULES];
	int rowH;

	public Extensions(int id) {
		// One header row plus one row per module, each 90 design pixels high and 360 wide.
		super(new Rectangle((int) (360 * Submenu.resizeScale), (int) ((1 + MODULES) * 90 * Submenu.resizeScale)));
		this.id = id;
		rowH = getHeight() / (1 + MODULES);
		for (int i = 0; i < MODULES; i++) {
			slider[i] = new Slider(rowH);
			// Row 0 is the header, so slider i sits in row i + 1, right aligned. With rowH 90,
			// slider 0 is centered at y 135.
			slider[i].setCenter(getWidth() - slider[i].getWidth() / 2, rowH * (i + 1) + rowH / 2);
			addView(slider[i]);
		}
		// Texts are loaded before the first draw; update then sets the sliders from the arrays.
		languageChanged();
		all.add(this);
		update();
	}

	/**
	 * Sets the sliders of every Extensions view from the stored selections.
	 */
	public static void updateExtensions() {
		for (Extensions e : all)
			e.update();
	}

	void update() {
		// Id 1 reads the local setup's array; every other id reads the online one.
		int[] sel = id == 1 ? OnlineWrapper.localGameModuleSelection : OnlineWrapper.onlineModuleSelection;
		for (int i = 0; i < MODULES; i++)
			slider[i].value = sel[i];
		repaint();
	}

	public void languageChanged() {
		header = MenuMaster.getText("ExtensionsHeader");
		for (int i = 0; i < MODULES; i++)
			names[i] = MenuMaster.getText("ExtensionsName" + i);
		repaint();
	}

	@Override
	public void destroy() {
		all.remove(this);
		super.destroy();
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		// The header font is half a row high; module names use 80% of that.
		int fs = rowH / 2;
		Nativ.setColor(g, 0x893718);
		Nativ.drawString(g, FONT, fs, header, 0, (rowH - fs) / 2, getWidth(), rowH, 0);
		for (int i = 0; i < MODULES; i++)
			Nativ.drawString(g, FONT, fs * 8 / 10, names[i], 0, rowH * (i + 1) + (rowH - fs) / 2, getWidth() - slider[i].getWidth(), rowH, 0);
	}

	/**
	 * On/off switch of one module; a tap flips value between 0 and 1.
	 */
	public static class Slider extends JavaView {
		public int value;

		Slider(int h) {
			// The slider is 1.5 rows wide and two thirds of a row high, so row 90 gives 135x60.
			super(new Rectangle(h * 3 / 2, h * 2 / 3));
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			if (event.lastAction == 0) {
				value = 1 - value;
				repaint();
			}
		}

		@Override
		public void draw(Object g) {
			super.draw(g);
			int h = getHeight();
			Nativ.setColor(g, value == 1 ? 0x00a030 : 0x808080);
			Nativ.fillRoundRect(g, 0, 0, getWidth(), h, h / 2);
			Nativ.setColor(g, 0xffffff);
			int k = h * 8 / 10;
			// The knob is 80% of the height and inset by a tenth: on the right when on, on the
			// left when off.
			Nativ.fillRoundRect(g, value == 1 ? getWidth() - k - h / 10 : h / 10, h / 10, k, k, k / 2);
		}
	}
}

/*
 * Runs the whole program headless and clicks on it like a user. boot() starts it once per JVM,
 * fresh() and profile() reset it to a first start, and click, clickAt, drag and type send input
 * that Nativ delivers on the next tick. until advances time while waiting, and element, find,
 * button and field reach views and private fields. Because the program lives for the whole JVM,
 * every test starts with fresh() or profile().
 */
package de.nornelin.menu;

import de.nornelin.game.TheMindBoard;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.nativ.Nativ;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the program headless as Main does and clicks on it the way a user does (pointer events at
 * the screen position of a view, delivered by the next tick). Not a test itself.
 */
public class MenuSupport {

	/** The program once per JVM: Main.boot() and Nativ.start (headless: the test drives the ticks). */
	public static synchronized void boot() {
		// Once the root exists, later calls return at once; together with synchronized, this
		// starts the program only once.
		if (MenuMaster.root != null)
			return;
		System.setProperty("java.awt.headless", "true");
		if (System.getProperty("themind.data") == null)
			System.setProperty("themind.data", new File(System.getProperty("java.io.tmpdir"), "themind-menu-" + ProcessHandle.current().pid()).getPath());
		for (String f : new String[] { "users.txt", "config.txt", "localGame" })
			Nativ.deleteFile(f);
		Main.boot();
		// MenuMaster::tick is passed as the per-tick work, so every Nativ.tick runs the menu once.
		Nativ.start(MenuMaster.root, MenuMaster::tick);
	}

	/** A first start: only the shipped bots, the shipped settings, no saved game, the start page. */
	public static void fresh() {
		boot();
		MenuMaster.delModalDialog();
		for (String f : new String[] { "users.txt", "config.txt", "localGame" })
			Nativ.deleteFile(f);
		MConfig cfg = Factory.getMConfig();
		// The keys are copied first, because removing while iterating the key set itself would
		// fail.
		for (String k : new java.util.ArrayList<String>(cfg.keySet()))
			cfg.remove(k);
		MenuData.load();
		MenuMaster.setLanguage("de");
		MenuMaster.setPage(0);
		tick(20);
		// After the page change has had 20 ticks, the start page is started again with -1, and two
		// more ticks follow.
		MenuMaster.backGrounds[0].start(-1);
		tick(2);
	}

	/** A first start where the user saves the profile name in dialog 65538. */
	public static void profile(String name) {
		fresh();
		// Field 0 of the open dialog gets the name, and Save stores it.
		type(0, name);
		click(dialog().but_yes);
	}

	/**
	 * From the start page: Spielen, a bot from the picker into each of the first n bot slots,
	 * optionally "bots make no errors", Start.
	 */
	public static void startWithBots(int n, boolean noError) {
		click(startPage().buts[0]);
		JavaView page = MenuMaster.backGrounds[3];
		for (int i = 0; i < n; i++) {
			// Each slot opens the picker, and the pick takes bot i + 1.
			click(element(page, "name", "LocalGame.Slots.KI" + i));
			click(element(page, "name", "LocalGame.KIselect.KI" + (i + 1)));
		}
		if (noError)
			click(element(page, "name", "LocalGame.noError"));
		click(button(3, "BtnStart"));
	}

	public static StartPage startPage() {
		return (StartPage) MenuMaster.backGrounds[0];
	}

	public static DialogView dialog() {
		return (DialogView) MenuMaster.modalDialog;
	}

	public static int dialogId() {
		return dialog() == null ? -1 : dialog().getId();
	}

	/** Types into the open dialog's text field i, as the native field reports typing. */
	public static void type(int i, String text) {
		// The text is set on the native view, as if typed, so the dialog reads it the usual way.
		Nativ.setText(dialog().dialogViews[i].nativUIView, text);
	}

	public static void tick(int n) {
		for (int i = 0; i < n; i++)
			Nativ.tick();
	}

	/** Press and release at the view's screen center, then the ticks of a page change. */
	public static void click(JavaView v) {
		JvPoint c = v.getScreenCenter();
		clickAt(c.x, c.y);
	}

	public static void clickAt(int x, int y) {
		Nativ.dispatch(GeneralMotionEvent.DOWN, x, y);
		Nativ.dispatch(GeneralMotionEvent.UP, x, y);
		// The 20 ticks give a page change time to run before the next check.
		tick(20);
	}

	/** Presses on the on-screen part of v, moves by dy in steps and releases. */
	public static void drag(JavaView v, int dy) {
		de.nornelin.gen.Rectangle r = v.getScreenFrame();
		int x = r.x + r.width / 2;
		// The press lands on the visible part of the view: with y 900, height 200 and a screen 960
		// high, it lands at (900 + 960) / 2 = 930.
		int y = (Math.max(r.y, 0) + Math.min(r.y + r.height, Nativ.getScreenHeight())) / 2;
		Nativ.dispatch(GeneralMotionEvent.DOWN, x, y);
		tick(1);
		for (int i = 1; i <= 8; i++) {
			// Eight moves of dy * i / 8 in integer steps, each on its own tick; the release falls
			// exactly at dy.
			Nativ.dispatch(GeneralMotionEvent.MOVE, x, y + dy * i / 8);
			tick(1);
		}
		Nativ.dispatch(GeneralMotionEvent.UP, x, y + dy);
		tick(10);
	}

	/** Ticks (with short sleeps for the bots' threads) until c holds; false after ms. */
	public static boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		// A tick runs before each check, so the condition is first tested after one tick. An
		// interrupt also ends the wait with false.
		while (System.currentTimeMillis() < end) {
			Nativ.tick();
			if (c.getAsBoolean())
				return true;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The button of the menu element on page with the given text key ("text" in menu_json). */
	public static JavaView button(int page, String textKey) {
		// The element carrying the text key wraps its button as its first child.
		MenuBaseComponent c = element(MenuMaster.backGrounds[page], "text", textKey);
		return c.childs.get(0);
	}

	/** The menu element below v whose info has key = value. */
	public static MenuBaseComponent element(JavaView v, String key, String value) {
		for (JavaView c : v.childs) {
			// The search is depth first and returns the first match in child order. optString
			// gives "" for a missing key, so elements without that key never match a non-empty
			// value.
			if (c instanceof MenuBaseComponent && value.equals(((MenuBaseComponent) c).info.optString(key)))
				return (MenuBaseComponent) c;
			MenuBaseComponent f = element(c, key, value);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The first view below v of the class with the given simple name. */
	public static JavaView find(JavaView v, String simpleName) {
		for (JavaView c : v.childs) {
			// Matching is by simple name, which is empty for anonymous classes.
			if (c.getClass().getSimpleName().equals(simpleName))
				return c;
			JavaView f = find(c, simpleName);
			if (f != null)
				return f;
		}
		return null;
	}

	public static TheMindBoard board() {
		return ((GamePage) MenuMaster.backGrounds[1]).board;
	}

	/** A field the test must read that its class keeps to its own package. */
	public static Object field(Object o, String name) {
		// The search walks up from the object's own class, so the first class declaring the name
		// wins. If no class declares it, IllegalArgumentException is thrown.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}

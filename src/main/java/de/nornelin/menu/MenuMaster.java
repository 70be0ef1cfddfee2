/*
 * Static controller of the UI: Main.boot builds the pages through createPages and picks the start
 * page, then tick runs once per frame. Page changes go through setPage or back into switchPage.
 * switchPage stops and hides the old page, shows and starts the new one, and keeps a leaving page
 * in hiding until its animation queue is empty. At most one modal dialog hangs on the current
 * page, and every switch closes it. Language texts are read from the resources once per language
 * and cached.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.Server;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the pages and the modal dialog, the page history, the texts of the current language and the
 * per-tick work. Everything here runs on the UI (tick) thread, except doAsync's tasks.
 */
public class MenuMaster {
	public static Server server;
	public static BSWWeb bswWeb;
	public static IDialog modalDialog;
	/** A dialog to open once after the current one was answered; -1 = none. */
	public static int modalAfter = -1;
	public static int curPage = -1;
	/** The pages; the index is the page number. */
	public static BackgroundView[] backGrounds;
	/** The pages to go back to, the last one first. */
	public static IntVector pageStack = new IntVector();
	/** 0 = pages may be switched; 1 while a page transition runs. */
	public static int blockSetPage = 0;
	public static String language = "de";
	/** The background below all pages. */
	public static JavaView baseJavaView;
	public static BackgroundMusicPlayer backgroundMusic;
	/** The screen-sized view that holds the background, the current page and, while it leaves, the old one. */
	public static JavaView root;
	public static INotificationListener notificationListener;

	/**
	 * Z order for dialogs; the language button sits one above it.
	 */
	static final int DIALOG_Z = 1000;
	/**
	 * The page still running its hide animation; null when there is none.
	 */
	static BackgroundView hiding;
	/**
	 * Ticked from a copy, so runners may be added or removed during a tick.
	 */
	static final Vector<FastRunner> fastRunners = new Vector<FastRunner>();
	/**
	 * Maps a language code to its key/text table; texts() fills each table once.
	 */
	static final Hashtable<String, Hashtable<String, String>> texts = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Daemon threads, so background tasks do not keep the program alive when it ends.
	 */
	static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "MenuMaster.doAsync");
		t.setDaemon(true);
		return t;
	});

	/** Makes the root view, the background and the pages of the factory. */
	public static void createPages(IFactory f) {
		Nativ.language = language;
		Dimension d = getScreenSize();
		root = new JavaView(new Rectangle(0, 0, d.width, d.height));
		baseJavaView = f.createBaseJavaView(new Rectangle(0, 0, d.width, d.height));
		baseJavaView.setCenter(d.width / 2, d.height / 2);
		baseJavaView.setZ(-1);
		root.addView(baseJavaView);
		baseJavaView.layout();
		backGrounds = f.createBackgrounds();
		// The language flag stays usable while a dialog covers the start page.
		((StartPage) backGrounds[0]).languageButton.setZ(DIALOG_Z + 1);
	}

	// ------------------------------------------------------------------ texts, images, sounds

	/** The text of key in the current language (lang_de.txt / lang_en.txt: key=value lines); the key itself when missing. */
	public static String getText(String key) {
		String s = texts(language).get(key);
		return s != null ? s : key;
	}

	static Hashtable<String, String> texts(String lang) {
		Hashtable<String, String> t = texts.get(lang);
		if (t == null) {
			t = new Hashtable<String, String>();
			for (String line : Nativ.readResourceFile("lang_" + lang)) {
				// Example: "title = The Mind" gives the key "title" and the text "The Mind". Lines
				// without "=", lines starting with "=" and lines starting with "#" are skipped.
				int i = line.indexOf('=');
				if (i > 0 && !line.startsWith("#"))
					t.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
			// Cached even when empty, so each language's resource is read only once.
			texts.put(lang, t);
		}
		return t;
	}

	/** Every page takes the texts of lang; the choice is kept in the config. */
	public static void setLanguage(String lang) {
		language = lang;
		Nativ.language = lang;
		// Writes the config only on a real change, so boot's call with the stored language saves
		// nothing.
		if (!lang.equals(Factory.getMConfig().optString("language", ""))) {
			Factory.getMConfig().set("language", lang);
			MenuData.writeConfig();
		}
		if (backGrounds != null)
			for (BackgroundView bg : backGrounds)
				bg.setLanguage(lang);
	}

	public static Image getImageLocal(String path) {
		return Nativ.loadImage(path, 1.0);
	}

	public static Image getImageLocal(String path, double scale) {
		return Nativ.loadImage(path, scale);
	}

	public static void unloadImage(String name) {
		Nativ.unloadImage(name);
	}

	/** Plays a short sound when the "sound" option is on. */
	public static void playSoundFX(String path) {
		if (Factory.getMConfig().isSound())
			Nativ.playSound(path);
	}

	// ------------------------------------------------------------------ screen

	public static Dimension getScreenSize() {
		return new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight());
	}

	/** The screen diagonal in inches. */
	public static double getScreenDiagonal() {
		double dpi = Nativ.getDensity();
		// Falls back to 160 dpi when the density is not positive. Example: 1920 x 1080 at 160 dpi
		// gives about 2203 / 160, roughly 13.8 inches.
		return Math.hypot(Nativ.getScreenWidth(), Nativ.getScreenHeight()) / (dpi > 0 ? dpi : 160);
	}

	// ------------------------------------------------------------------ pages

	/**
	 * Shows page n. The page left is put on the history, except the game page; going to a page
	 * that is in the history cuts the history back to it, and the start page clears it.
	 */
	public static void setPage(int n) {
		if (n == curPage || backGrounds == null)
			return;
		if (n == 0) {
			pageStack.removeAllElements();
		} else {
			int i = pageStack.size() - 1;
			while (i >= 0 && pageStack.elementAt(i) != n)
				i--;
			if (i >= 0) {
				// Cuts the history back to below n. With history [0,2] on page 5, setPage(2)
				// leaves [0] and shows page 2.
				while (pageStack.size() > i)
					pageStack.removeLast();
			} else if (curPage >= 0 && !backGrounds[curPage].isGamePage()) {
				// Otherwise the current page is pushed: on page 5 with history [0,2], setPage(3)
				// gives [0,2,5].
				pageStack.addElement(curPage);
			}
		}
		switchPage(n);
	}

	/** Goes to the page last put on the history; nothing when it is empty. */
	public static void back() {
		if (pageStack.size() > 0) {
			// Popped without pushing the current page, so going back shrinks the history.
			int n = pageStack.lastElement();
			pageStack.removeLast();
			switchPage(n);
		}
	}

	static void switchPage(int n) {
		int oldNo = curPage;
		BackgroundView old = oldNo >= 0 ? backGrounds[oldNo] : null;
		// Any earlier leaving page is detached first, so at most one page animates out at a time.
		endHiding();
		// The dialog is attached to the old page, so it is closed before that page leaves.
		delModalDialog();
		if (old != null) {
			old.stop();
			NativAnimation a = old.hidePage(n);
			if (a != null) {
				old.addAnimation(a);
				hiding = old;
				// The page stays attached until tick sees its animation queue empty and calls
				// endHiding.
				blockSetPage = 1;
			} else {
				old.removeView(null);
			}
		}
		curPage = n;
		BackgroundView page = backGrounds[n];
		root.addView(page);
		page.layout();
		NativAnimation a = page.showPage(oldNo);
		if (a != null)
			page.addAnimation(a);
		// start gets the old page number, which is -1 for the first page shown.
		page.start(oldNo);
	}

	/** Detaches the page that leaves the screen (at once, when a new switch comes first). */
	static void endHiding() {
		if (hiding != null) {
			// Clearing the queue stops the rest of the hide animation before the page is detached.
			hiding.getQueue().clear();
			hiding.removeView(null);
			hiding = null;
			blockSetPage = 0;
		}
	}

	// ------------------------------------------------------------------ dialogs

	/**
	 * Opens the dialog id on the current page. The same dialog open already is built anew (new
	 * texts after a language switch); while another dialog is open, none is opened.
	 */
	public static void addModalDialog(int id) {
		if (modalDialog != null) {
			// Only the low 16 bits of a non-negative id are compared. So id 0x00020005 matches an
			// open dialog 5 and rebuilds it, while a different open dialog makes this call do
			// nothing.
			if (modalDialog.getId() != (id >= 0 ? id & 0xFFFF : id))
				return;
			delModalDialog();
		}
		IDialog d = Factory.get().createModalDialog(id);
		JavaView v = (JavaView) d;
		modalDialog = d;
		if (curPage >= 0)
			backGrounds[curPage].addView(v);
		// Without a current page, or when the page did not take the view, the dialog goes onto
		// root.
		if (v.parentView == null)
			root.addView(v);
		// Event 1 passes the parent before the dialog is raised to DIALOG_Z.
		d.receiveEvent(1, v.parentView);
		v.setZ(DIALOG_Z);
	}

	/** Closes the open dialog, if any. */
	public static void delModalDialog() {
		if (modalDialog != null) {
			JavaView v = (JavaView) modalDialog;
			// Cleared before destroy, so code that runs during destroy sees no open dialog.
			modalDialog = null;
			v.destroy();
		}
	}

	// ------------------------------------------------------------------ tick, threads

	/** Keeps r running once per tick while its runFast returns true; adding it again changes nothing. */
	public static void addFastRunner(FastRunner r) {
		// Duplicates are judged with equals, and runFastAdded fires only when the runner is really
		// added.
		if (!fastRunners.contains(r)) {
			fastRunners.add(r);
			r.runFastAdded();
		}
	}

	/** Runs r on a background thread. */
	public static void doAsync(Runnable r) {
		pool.execute(r);
	}

	public static void setNotificationListener(INotificationListener l) {
		notificationListener = l;
	}

	/** Sends a chat line over the web client's websocket. */
	public static void sendString(int owner, String s) {
		if (bswWeb != null && bswWeb.websocket != null) {
			Data dat = new Data();
			// A type-1 message whose only element is the text. Nothing is sent without a web
			// client or a websocket.
			dat.typ = 1;
			dat.v.addElement(s);
			Nativ.sendWebsocket(bswWeb.websocket, dat);
		}
	}

	/**
	 * The work of one tick: fast runners, the server, the web client, the current page, and on the
	 * game page the board's hands/animations (runFast) and its incoming game data (rundo).
	 */
	public static void tick() {
		for (FastRunner r : new Vector<FastRunner>(fastRunners)) {
			if (!r.runFast()) {
				// A runner whose runFast returns false is dropped and told so through
				// runFastRemoved.
				fastRunners.remove(r);
				r.runFastRemoved();
			}
		}
		if (server != null)
			server.rundo();
		if (bswWeb != null)
			bswWeb.rundo();
		// The leaving page is detached once its animation queue has drained.
		if (hiding != null && hiding.getQueue().isEmpty())
			endHiding();
		if (curPage >= 0) {
			backGrounds[curPage].rundo();
			if (backGrounds[curPage] instanceof GamePage) {
				GamePage gp = (GamePage) backGrounds[curPage];
				// The board is ticked only while it exists and is not destroyed, with runFast
				// before rundo.
				if (gp.board != null && !gp.board.isDestroyed()) {
					gp.board.runFast();
					gp.board.rundo();
				}
			}
		}
	}
}

/*
 * Holds the shared plumbing a concrete board builds on. Incoming messages are stamped with their
 * seat in getNioData and appended to dataBuffer, and subclasses consume them in rundo. construct,
 * runFast and rundo are empty hooks for a subclass to override. The static text helper draws a
 * letter border by painting the text repeatedly at offsets before painting it once on top.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * A game board: the view that shows a game and talks to the server. Messages of the game arrive
 * through getNioData and wait in dataBuffer (a Vector: bots add from their own thread while the
 * UI thread drains it) until the board's rundo() takes them. The menu's tick calls runFast() and
 * rundo() of the server's board every tick.
 */
public class BaseBoard extends JavaView {
	public List<Data> dataBuffer = new Vector<Data>();
	protected String language;
	Random random = new Random();

	public BaseBoard(Rectangle rect) {
		super(rect);
	}

	/**
	 * A message of the board's type with an empty v, to be filled and sent to the game.
	 */
	public Data makeData(int typ) {
		return new Data(typ);
	}

	/**
	 * A random number 0..n-1.
	 */
	public int rnd(int n) {
		// n must be positive; Random.nextInt throws for zero or less.
		return random.nextInt(n);
	}

	public void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * Called once when the game starts, with its setup.
	 */
	public void construct(MSpiel spiel) {
	}

	/**
	 * A message of the game for the seat id: queued for rundo().
	 */
	public void getNioData(int id, int typ, Data dat) {
		// The seat is written into the message itself, so rundo can tell the senders apart after
		// the messages are queued.
		dat.who = id;
		dataBuffer.add(dat);
	}

	/**
	 * Per-tick work for smooth movement (every tick).
	 */
	public void runFast() {
	}

	/**
	 * Per-tick work that takes the queued messages.
	 */
	public void rundo() {
	}

	/**
	 * Draws text centered in the box with a border of the given width in borderColor around each
	 * letter.
	 */
	public static void drawBorderedString(Object g, String font, int size, String text, int x, int y, int w, int h,
			int border, int borderColor, int color) {
		// Delegates with align 1, which centres the text.
		drawBorderedString(g, font, size, text, x, y, w, h, border, borderColor, color, 1);
	}

	/**
	 * As above with align 0 left, 1 center, 2 right.
	 */
	public static void drawBorderedString(Object g, String font, int size, String text, int x, int y, int w, int h,
			int border, int borderColor, int color, int align) {
		Nativ.setColor(g, borderColor);
		// The step equals the border, so each axis takes only -border, 0 and border: border 2
		// draws eight copies at offsets of 2 around the text. Border 0 steps by 1 and only visits
		// the skipped centre, and a negative border ends the loops at once; both paint no outline.
		for (int dx = -border; dx <= border; dx += border > 0 ? border : 1)
			for (int dy = -border; dy <= border; dy += border > 0 ? border : 1)
				if (dx != 0 || dy != 0)
					Nativ.drawString(g, font, size, text, x + dx, y + dy, w, h, align);
		// The plain text is drawn last so it lies on top of the outline copies.
		Nativ.setColor(g, color);
		Nativ.drawString(g, font, size, text, x, y, w, h, align);
	}
}

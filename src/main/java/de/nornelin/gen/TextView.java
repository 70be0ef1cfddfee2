/*
 * Lays out and draws a text block: setText splits the text into lines through Nativ, sizes the
 * frame to those lines and puts the view back on its old center, and draw paints the text into
 * that frame. The constructor and setFullWidth both end in setText, so any change of text or width
 * resizes the view.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.List;

/**
 * Text in one font; "|" breaks a line and lines wrap at the maximal width. The height follows the
 * text, the width is that of the widest line (or the full width set by setFullWidth).
 */
public class TextView extends JavaView {
	String text;
	String font;
	int fontSize;
	int maxWidth;
	int fullWidth = -1;
	int align;
	int color = -1;

	public TextView(String text, String font, int fontSize, int maxWidth) {
		// A provisional frame that setText below replaces with the real size.
		super(new Rectangle(maxWidth, fontSize));
		this.font = font;
		this.fontSize = fontSize;
		this.maxWidth = maxWidth;
		setText(text);
	}

	/** Sets the text; the view keeps its center and takes the size of the new text. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		// Read before setFrame moves the origin to 0,0, so that setCenter can put the view back
		// where it was.
		JvPoint c = getCenter();
		List<String> lines = Nativ.splitLines(font, fontSize, this.text, maxWidth);
		int w = fullWidth;
		if (w < 0) {
			// Starts at 1, so even an empty text gives the view a width of at least 1.
			w = 1;
			for (String l : lines) {
				w = Math.max(w, Nativ.getStringWidth(font, fontSize, l));
			}
		}
		// Example: 3 lines with a line height of 40 give a height of 120. An empty text still
		// counts as one line.
		setFrame(0, 0, w, Math.max(1, lines.size()) * Nativ.getLineHeight(font, fontSize));
		setCenter(c);
	}

	/** 0 left, 1 center, 2 right. */
	public void setAlign(int align) {
		this.align = align;
		repaint();
	}

	/** The text colour 0xRRGGBB; unset, the text takes the colour the drawing code set before. */
	public void setColor(int rgb) {
		color = rgb;
		repaint();
	}

	/** The view keeps the full width; the text wraps at f times it. */
	public void setFullWidth(int width, double f) {
		fullWidth = width;
		maxWidth = (int) (width * f);
		setText(text);
	}

	@Override
	public void draw(Object gr) {
		if (color != -1) {
			Nativ.setColor(gr, color);
		}
		Nativ.drawString(gr, font, fontSize, text, 0, 0, frame.width, frame.height, align);
	}
}

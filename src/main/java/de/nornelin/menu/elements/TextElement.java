/*
 * Reads text settings from a JSON object, word-wraps the text into lines that fit the element, and
 * draws those lines. setText turns fontSize, a percentage of the height, into a pixel size. It
 * splits paragraphs with the platform split string and words on spaces. It then rewraps, widening
 * the character limit or shrinking the font, until width, height and the line limit fit. draw
 * reads only fs, hs and the wrapped list that setText built; both are synchronized so drawing
 * never sees a half-filled list. layout and setFont run setText again because the result depends
 * on the current size and font.
 */
package de.nornelin.menu.elements;

import de.nornelin.game.BaseBoard;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.nativ.Nativ;
import de.nornelin.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends MenuBaseComponent {
	/**
	 * fs is the pixel font size actually used and hs the height taken by the last line (1.5 × fs);
	 * both are set only by setText.
	 */
	int fs, hs;
	public String txt;
	/**
	 * Fraction of the element width that a line may use; the constructor defaults it to 0.95.
	 */
	double factor = 1;

	int color = 0;
	/**
	 * -1 means no border; draw uses the bordered path only for values above -1.
	 */
	int fontBorderColor = -1;

	// 0 = left/top, 1 = center, 2 = right/bottom
	int align = 0;
	int valign = 0;
	
	/**
	 * Starting limit on characters per line; setText may raise its local copy in steps of 5 while
	 * it is below 100.
	 */
	int charsPerLine = 60;

	/**
	 * Wrapped lines, cleared and rebuilt on every pass of the fitting loop in setText.
	 */
	List<String> text = new ArrayList<>();

	public String font;
	public int fontSize;
	/**
	 * Maximum number of lines; 0 or less means no line limit.
	 */
	public int lines;

	public TextElement(JSONObject o) {
		super(o);
		font = o.optString("font", "Helvetica");
		fontSize = o.optInt("fontsize", 100);
		lines = o.optInt("lines", 0);
		charsPerLine = o.optInt("charsPerLine", 60);
		if (o.has("align")) {
			String align = o.optString("align", "left");
			if (align.equals("left"))
				this.align = 0;
			else if (align.equals("center"))
				this.align = 1;
			else if (align.equals("right"))
				this.align = 2;
		}
		if (o.has("valign")) {
			String valign = o.optString("valign", "top");
			if (valign.equals("left"))
				this.valign = 0;
			else if (valign.equals("center"))
				this.valign = 1;
			else if (valign.equals("bottom"))
				this.valign = 2;
		}

		if (o.has("color")) {
			try {
				color = Utils.parseColor(o.get("color"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (o.has("bordercolor")) {
			try {
				fontBorderColor = Utils.parseColor(o.get("bordercolor"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		factor = o.optDouble("factor", 0.95);

		setText(o.optString("text", "???"));
	}

	@Override
	public void layout() {
		super.layout();
		setText(txt);
	}

	public synchronized void setText(String newText) {
		if (newText.startsWith("Gewinne gegen Wi")) {
			System.out.println();
		}
		this.txt = newText;
		// Example: height 40 and fontSize 100 give fs 40 and hs 60; fontSize 50 gives fs 20 and hs
		// 30.
		fs = (int) ((getHeight() / 100.0) * fontSize);
		hs = (int) (fs * 1.5);
		int maxW = (int) (getWidth() * factor);
		int maxH;
		if (lines > 0)
			maxH = getHeight();
		else
			maxH = getHeight() * 1000;

		int chars = charsPerLine;

		String[] paragraphs = newText.split(Nativ.getSplitString());
		String[][] words = new String[paragraphs.length][];
		for (int i = 0; i < paragraphs.length; i++) {
			words[i] = paragraphs[i].split(" ");
		}

		// shrink the font (or allow longer lines) until the wrapped text fits
		int w = maxW + 1, h = maxH + 1;
		// The line-count check is repeated here because w and h alone can pass while there are
		// still too many lines.
		while (w > maxW || h > maxH || (this.lines > 0 && text.size() > this.lines)) {
			w = 0;
			this.text.clear();
			for (String[] contentsWords : words) {
				String line = "";
				for (String word : contentsWords) {
					if (line.length() == 0) {
						if (!word.isEmpty()) {
							// The marker is only recognised as the first word of a line, and it
							// adds a blank line to the output.
							if (word.equals(":emptyLine:")) {
								this.text.add("");
								line = "";
							} else {
								line = word;
								w = Math.max(w, Nativ.getStringWidth(font, fs, word));
							}
						}
					} else {
						String newLine = line + " " + word;
						int newW = Nativ.getStringWidth(font, fs, newLine);
						// A line breaks when either the character limit or the pixel width would
						// be exceeded. A single word wider than maxW still gets its own line,
						// which pushes w over maxW and forces another pass.
						if (newLine.length() <= chars && newW <= maxW) {
							line = newLine;
							w = Math.max(w, newW);
						} else {
							this.text.add(line);
							line = word;
							w = Math.max(w, Nativ.getStringWidth(font, fs, word));
						}

					}
				}
				if (line.length() > 0) {
					this.text.add(line);
				}

			}
			// The height is (n − 1) · fs + hs; for example, 3 lines at fs 20 give 40 + 30 = 70.
			h = this.text.size() * fs - fs + hs;
			if (w <= maxW && h <= maxH && (this.lines <= 0 || text.size() <= this.lines)) {
				// text fits
			} else {
				// While the widest line stays under 90% of maxW, lines are being cut by character
				// count rather than width. So the limit is raised first, before the font is
				// shrunk.
				if (w < maxW * 0.9 && chars < 100) {
					chars += 5;
					continue;
				}
				// fs never goes below 5. At 5 or less the loop stops even if the text still overflows.
				if (fs > 5) {
					fs--;
					hs = (int) (fs * 1.5);
				} else
					break;
			}
		}
		repaint();
	}

	public void setAlign(int align) {
		this.align = align;
		repaint();
	}

	public void setValign(int valign) {
		this.valign = valign;
		repaint();
	}

	@Override
	public synchronized void draw(Object g) {
		super.draw(g);

		int y = 0;
		if (valign == 1) {
			// Example: height 100, fs 20, hs 30 and 3 lines give y = (100 − 40 − 30) / 2 = 15.
			y = (getHeight() - fs * (text.size() - 1) - hs) / 2;
		} else if (valign == 2) {
			y = getHeight() - fs * (text.size() - 1) - hs;
		}

		for (String s : text) {
			if (fontBorderColor > -1) {
				BaseBoard.drawBorderedString(g, font, fs, s, fs / 4, y, getWidth(), fs, 1, fontBorderColor, color,
						align);
			} else {
				Nativ.setColor(g, color);
				// Every line starts fs / 4 from the left and advances by fs, so only the block
				// offset depends on valign.
				Nativ.drawString(g, font, fs, s, fs / 4, y, getWidth(), fs, align);
			}
			y += fs;
		}
	}

	/**
	 * The fs parameter is a percentage of the height and is stored as fontSize, not used as a
	 * pixel size; the text is rewrapped for it.
	 */
	public void setFont(String fontName, int fs) {
		font = fontName;
		fontSize = fs;
		setText(txt);
	}

	public void setColor(int color) {
		this.color = color;
		repaint();
	}

	public void setFontBorderColor(int color) {
		fontBorderColor = color;
		repaint();
	}

}

/*
 * A menu tile for one achievement: create reads optional background and border colors from its
 * JSON info and looks up its BG, FG, Header, Description and Progress sub-elements, and the
 * setters then push values into those. The id picks the foreground image and the level picks the
 * background image, both under imagePath, while name, description and progress go to the three
 * text elements. A setter called before create only stores its value, because the sub-elements are
 * still null then and create does not push stored values. draw paints the rounded background and
 * border beneath the children.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.nativ.Nativ;
import de.nornelin.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementElement extends MenuBaseComponent {

	private Integer bgColor;
	private Integer borderColor;
	private String imagePath = "menu/";
	private ImageElement bgImage, fgImage;
	private TextElement headerText;
	private TextElement descriptionText;
	private TextElement progressText;

	private String id, beschreibung, nochZuErfuellen;
	private int level;
	private String name = "???";

	public AchievementElement(JSONObject o) {
		super(o);
	}

	@Override
	public void create() {
		super.create();
		// A color that fails to parse is printed and left null, so that part is not drawn.
		if (info.has("bgColor"))
			try {
				bgColor = Utils.parseColor(info.get("bgColor"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (info.has("borderColor"))
			try {
				borderColor = Utils.parseColor(info.get("borderColor"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		bgImage = (ImageElement) findSub("BG");
		fgImage = (ImageElement) findSub("FG");
		headerText = (TextElement) findSub("Header");
		descriptionText = (TextElement) findSub("Description");
		progressText = (TextElement) findSub("Progress");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		if (fgImage != null) {
			// The center is saved and restored so a new image of another size stays centered where
			// the old one was.
			JvPoint p = fgImage.getCenter();
			fgImage.setImg(imagePath + "achievement_" + id + ".png");
			fgImage.setCenter(p);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (this.name != name) {
			this.name = name;
			if (headerText != null)
				headerText.setText(name);
		}
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(String beschreibung) {
		if (this.beschreibung != beschreibung) {
			this.beschreibung = beschreibung;
			if (descriptionText != null)
				descriptionText.setText(beschreibung);
		}
	}

	public String getNochZuErfuellen() {
		return nochZuErfuellen;
	}

	public void setNochZuErfuellen(String nochZuErfuellen) {
		if (this.nochZuErfuellen != nochZuErfuellen) {
			this.nochZuErfuellen = nochZuErfuellen;
			if (progressText != null)
				progressText.setText(nochZuErfuellen);
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		if (this.level != level) {
			this.level = level;
			if (bgImage != null) {
				JvPoint p = bgImage.getCenter();
				bgImage.setImg(imagePath + "achievement_" + level + ".png");
				bgImage.setCenter(p);
			}
		}
	}

	public Integer getBgColor() {
		return bgColor;
	}

	public void setBgColor(Integer bgColor) {
		if (this.bgColor != bgColor) {
			this.bgColor = bgColor;
			repaint();
		}
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		if (this.borderColor != borderColor) {
			this.borderColor = borderColor;
			repaint();
		}
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		if (imagePath != null)
			this.imagePath = imagePath.length() > 1 && imagePath.charAt(imagePath.length() - 1) != '/' ? imagePath + "/" : imagePath;
	}

	public void draw(Object gr) {
		// A 200 by 100 tile gives width 10, so the border is inset by 3 and drawn 193 by 93 with
		// corner arc 16 (height / 6).
		int width = Math.min(getHeight(), getWidth()) / 10;
		if (bgColor != null) {
			Nativ.setColor(gr, bgColor);
			Nativ.fillRoundRect(gr, 0, 0, getWidth(), getHeight(), (getHeight() / 6));
		}
		if (borderColor != null) {
			Nativ.setColor(gr, borderColor);
			Nativ.drawRoundRect(gr, width / 3, width / 3, getWidth() - width / 3 * 2 - 1,
					getHeight() - width / 3 * 2 - 1, (getHeight() / 6));
		}
		// Children are drawn last so they lie over the background and border.
		super.draw(gr);
	}

}

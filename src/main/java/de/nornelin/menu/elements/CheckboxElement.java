/*
 * Draws a checkbox with an optional label, configured by a JSON info object, and toggles it from
 * touch input. create() copies the properties into fields with defaults, setLanguage() resolves
 * the label through MenuMaster.getText, and each setter stores its value and repaints. draw()
 * scales every shape from the element height, or from the shorter side when there is no text.
 * motionEvent() flips the selection on release through setSelected(), which also calls the
 * controller function named by the "action" property. draw() needs create() to have run first,
 * since align is only set there.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.util.Utils;

import org.json.JSONObject;

public class CheckboxElement extends MenuBaseComponent {
    /**
     * Editor metadata as a single-quoted JSON array: each entry names a property, its type and
     * default, and the field it fills. The action entry has no elementVariable because
     * setSelected() reads it straight from info.
     */
    public final static String EDITOR_PROPERTIES = "[" +
            "{'group':'custom','name':'noText','type':'Boolean', 'default':false, 'elementVariable':'noText', 'description':'Nur die Checkbox zeichnen.'}," +
            "{'group':'custom','name':'text','type':'String', 'default':'', 'elementVariable':'text', 'description':'Der Text (lang??.txt f\u00c3\u00bcr Lokalisiereung).'}," +
            "{'group':'custom','name':'font','type':'Font', 'default':'Helvetica', 'elementVariable':'font', 'description':'Der Name der Schriftart.'}," +
            "{'group':'custom','name':'selected','type':'Boolean', 'default':false, 'elementVariable':'selected', 'description':'Ist die Checkbox selektiert?'}," +
            "{'group':'custom','name':'align','type':'Combo', 'default':'right', 'elementVariable':'align', 'values':['left','right'], 'description':'Iste der Text links oder rechts von der Checkbox.'}," +
            "{'group':'custom','name':'color','type':'Color', 'default':'0x000000', 'elementVariable':'color', 'description':'Die Schriftfarbe.'}," +
            "{'group':'custom','name':'checkColor','type':'Color', 'default':'0x00d030', 'elementVariable':'checkColor', 'description':'Die Farbe des Checkbox-Hakens.'}," +
            "{'group':'custom','name':'center','type':'Boolean', 'default':'false', 'elementVariable':'center', 'description':'Zentrieren innerhalb des zur Verf\u00c3\u00bcgung stehenden bereichs?.'}," +
            "{'group':'actions','name':'action','type':'String', 'default':'', 'description':'Name der Funktion im Controller die bei einer Aktion ausgel\u00c3\u00b6st wird.'}" +
            "]";

    String text = "";
    String font;
    boolean selected;
    boolean noText;
    String align;
    boolean center = false;
    /**
     * Set on press and cleared on release or on action code 3; draw() does not read it.
     */
    boolean down = false;
    /**
     * color and checkColor hold values parsed by Utils.parseColor: color paints the box and the
     * label, checkColor the check mark.
     */
    int color;
    int checkColor;

    public CheckboxElement(JSONObject info) {
        super(info);
    }

    @Override
    public void create() {
        super.create();
        font = get("font", "Helvetica");
        noText = get("noText", false);
        selected = get("selected", false);
        center = get("center", false);
        // Only "left" or "right" is kept; a missing value or any other value, such as "center",
        // falls back to "right", so draw() takes one of its two branches.
        align = get("align", "").equals("right") || get("align", "").equals("left") ? get("align", "") : "right";
        color = Utils.parseColor(get("color", "0x000000"));
        checkColor = Utils.parseColor(get("checkColor", "0x00d030"));
    }

    @Override
    public void setLanguage(String lang) {
        super.setLanguage(lang);
            // The "text" property is a key for MenuMaster.getText and is looked up again on every
            // language change; without it, the current text goes through getText instead.
            setText(MenuMaster.getText(get("text", text)));
    }

    public void setText(String text) {
        // Null becomes empty so draw() can call isEmpty() and measure the string without a null
        // check.
        this.text = text == null ? "" : text;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setSelected(boolean selected) {
        // Only a real change repaints and fires the action. Programmatic changes fire it too, and
        // setting the same value twice calls the controller once.
        if( this.selected != selected){
            this.selected = selected;
            repaint();
            if (info.has("action")) {
                call(info.optString("action"));
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFont(String font) {
        this.font = font;
        repaint();
    }

    public String getFont() {
        return font;
    }

    public void setColor(int color) {
        this.color = color;
        repaint();
    }

    public int getColor() {
        return color;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        repaint();
    }

    public int getCheckColor() {
        return checkColor;
    }

    @Override
    public void draw(Object gr) {
        super.draw(gr);

        // In text mode everything is measured in strokes of a tenth of the height: the box frame
        // spans strokes 3 to 8 vertically, so with height 40 (stroke 4) it runs from 12 to 32.
        float strokeWidth = getHeight() / 10f;
        Nativ.setColor(gr, color);

        if (noText) {
            // Without text the box is a square six strokes wide, sized by the shorter side and
            // centered along the longer one. A 60x30 element gives stroke 5, xOff 15 and yOff 0.
            strokeWidth = Math.min(getWidth(), getHeight()) / 6f;
            float xOff = getWidth() < getHeight() ? 0 : (getWidth() - strokeWidth * 6) / 2;
            float yOff = getWidth() > getHeight() ? 0 : (getHeight() - strokeWidth * 6) / 2;

            // The outline starts half a stroke in and is five strokes wide with one-stroke bars;
            // with stroke 5 that is inset 2, box 25 and bar 5 after truncation.
            int inset = (int) (strokeWidth * .5);
            int boxSize = (int) (strokeWidth * 5);
            int barWidth = (int) (strokeWidth * 1);
            // innerSize is derived from the truncated boxSize and barWidth rather than truncated on
            // its own, so the right and bottom bars end exactly at inset + boxSize. With stroke 5
            // the top bar covers 2..27 and the right bar 22..27.
            int innerSize = boxSize - barWidth;
            int farBar = inset + innerSize;
            fillRect(gr, inset + xOff, inset + yOff, boxSize, barWidth);
            fillRect(gr, inset + xOff, farBar + yOff, boxSize, barWidth);
            fillRect(gr, inset + xOff, inset + yOff, barWidth, boxSize);
            fillRect(gr, farBar + xOff, inset + yOff, barWidth, boxSize);
            if (selected) {
                Nativ.setColor(gr, checkColor);
                // The check mark is a seven-point polygon whose last point repeats the first; it
                // spans strokes 0 to 6 across and 1 to 6 down, so it reaches past the outline,
                // which lies between 0.5 and 5.5 strokes.
                int x[] = new int[7];
                x[0] = (int) (1 * strokeWidth + xOff);
                x[1] = (int) (2 * strokeWidth + xOff);
                x[2] = (int) (5 * strokeWidth + xOff);
                x[3] = (int) (6 * strokeWidth + xOff);
                x[4] = (int) (2 * strokeWidth + xOff);
                x[5] = (int) (0 * strokeWidth + xOff);
                x[6] = (int) (1 * strokeWidth + xOff);
                int y[] = new int[7];
                y[0] = (int) (3 * strokeWidth + yOff);
                y[1] = (int) (4 * strokeWidth + yOff);
                y[2] = (int) (1 * strokeWidth + yOff);
                y[3] = (int) (2 * strokeWidth + yOff);
                y[4] = (int) (6 * strokeWidth + yOff);
                y[5] = (int) (4 * strokeWidth + yOff);
                y[6] = (int) (3 * strokeWidth + yOff);
                Nativ.fillPolygon(gr, x, y, x.length);
            }
        } else {
            int fs = (int) (getHeight() * .7);
            int w = text.isEmpty() ? 0 : Nativ.getStringWidth(font, fs, text);
            // This is the room left for text beside the box square; a wider label shrinks the font
            // proportionally. Height 40 and width 200 give stroke 4, fs 28 and max 156, so a
            // 200-wide text drops to fs 21. Without room (a box about square or narrower) it is 0.
            float max = Math.max(0, getWidth() - getHeight() - strokeWidth);
            if (w > max) {
                fs = (int) (fs * (max / w));
            }
            // Places the text 60% of the way down the vertical space the font leaves: height 40
            // and fs 28 give 7.
            int yTextOff = (int) ((getHeight() - fs) * .6);
            int centerOff = 0;
            // Centering shifts the box and label together by half the unused width, less one
            // stroke. Width 200, height 40 and a 100-wide label give (200 - 140) / 2 - 4 = 26; the
            // right layout subtracts this offset and the left layout adds it.
            if (center) {
                centerOff = (getWidth() - (getHeight() + Nativ.getStringWidth(font, fs, text))) / 2 - (int)strokeWidth;
            }
            if (align.equals("right")) {
                // Measured again because fs may have shrunk, so the text ends flush at the left
                // edge of the box square.
                w = text.isEmpty() ? 0 : Nativ.getStringWidth(font, fs, text);
                Nativ.drawString(gr, font, fs, text, getWidth() - getHeight() - w-centerOff, yTextOff, getWidth() - getHeight(), getHeight(), 0);
                // Left edge of the height-sized square at the right end; the box sits inside it at
                // strokes 3 to 8.
                int xOff = getWidth() - getHeight();
                fillRect(gr, xOff + 3 * strokeWidth-centerOff, 3 * strokeWidth, 5 * strokeWidth, 1 * strokeWidth);
                fillRect(gr, xOff + 3 * strokeWidth-centerOff, 7 * strokeWidth, 5 * strokeWidth, 1 * strokeWidth);
                fillRect(gr, xOff + 3 * strokeWidth-centerOff, 3 * strokeWidth, 1 * strokeWidth, 5 * strokeWidth);
                fillRect(gr, xOff + 7 * strokeWidth-centerOff, 3 * strokeWidth, 1 * strokeWidth, 5 * strokeWidth);
                if (selected) {
                    Nativ.setColor(gr, checkColor);
                    int x[] = new int[7];
                    // Same shape as the text-less check mark, moved 3.5 strokes right and 1.5 down
                    // so it sits over the box.
                    x[0] = (int) (xOff + strokeWidth * 4.5) - centerOff;
                    x[1] = (int) (xOff + strokeWidth * 5.5) - centerOff;
                    x[2] = (int) (xOff + strokeWidth * 8.5) - centerOff;
                    x[3] = (int) (xOff + strokeWidth * 9.5) - centerOff;
                    x[4] = (int) (xOff + strokeWidth * 5.5) - centerOff;
                    x[5] = (int) (xOff + strokeWidth * 3.5) - centerOff;
                    x[6] = (int) (xOff + strokeWidth * 4.5) - centerOff;
                    int y[] = new int[7];
                    y[0] = (int) (strokeWidth * 4.5);
                    y[1] = (int) (strokeWidth * 5.5);
                    y[2] = (int) (strokeWidth * 2.5);
                    y[3] = (int) (strokeWidth * 3.5);
                    y[4] = (int) (strokeWidth * 7.5);
                    y[5] = (int) (strokeWidth * 5.5);
                    y[6] = (int) (strokeWidth * 4.5);
                    Nativ.fillPolygon(gr, x, y, x.length);
                }
            } else {
                // The left layout mirrors the right one: the box sits in the height-sized square
                // at the left end, and the text starts right after it at x = getHeight().
                Nativ.drawString(gr, font, fs, text, getHeight()+centerOff, yTextOff, getWidth() - getHeight(), getHeight(), 0);
                fillRect(gr, 3 * strokeWidth+centerOff, 3 * strokeWidth, 5 * strokeWidth, 1 * strokeWidth);
                fillRect(gr, 3 * strokeWidth+centerOff, 7 * strokeWidth, 5 * strokeWidth, 1 * strokeWidth);
                fillRect(gr, 3 * strokeWidth+centerOff, 3 * strokeWidth, 1 * strokeWidth, 5 * strokeWidth);
                fillRect(gr, 7 * strokeWidth+centerOff, 3 * strokeWidth, 1 * strokeWidth, 5 * strokeWidth);
                if (selected) {
                    Nativ.setColor(gr, checkColor);
                    int x[] = new int[7];
                    x[0] = (int) (strokeWidth * 4.5)+centerOff;
                    x[1] = (int) (strokeWidth * 5.5)+centerOff;
                    x[2] = (int) (strokeWidth * 8.5)+centerOff;
                    x[3] = (int) (strokeWidth * 9.5)+centerOff;
                    x[4] = (int) (strokeWidth * 5.5)+centerOff;
                    x[5] = (int) (strokeWidth * 3.5)+centerOff;
                    x[6] = (int) (strokeWidth * 4.5)+centerOff;
                    int y[] = new int[7];
                    y[0] = (int) (strokeWidth * 4.5);
                    y[1] = (int) (strokeWidth * 5.5);
                    y[2] = (int) (strokeWidth * 2.5);
                    y[3] = (int) (strokeWidth * 3.5);
                    y[4] = (int) (strokeWidth * 7.5);
                    y[5] = (int) (strokeWidth * 5.5);
                    y[6] = (int) (strokeWidth * 4.5);
                    Nativ.fillPolygon(gr, x, y, x.length);
                }
            }
        }
    }

    /**
     * Truncates each value on its own, so a bar's end can fall short of a neighbour's: with stroke
     * 4.5, a bar at 3 strokes and 5 strokes wide covers 13 to 35, while 8 strokes is 36.
     */
    void fillRect(Object gr, double x, double y, double w, double h) {
        Nativ.fillRect(gr, (int) x, (int) y, (int) w, (int) h);
    }

    @Override
    public void motionEvent(GeneralMotionEvent event) {
        // DOWN only marks the press. UP toggles the selection and then falls through to clear the
        // mark, as action code 3 also does; other actions are ignored. The toggle happens on any
        // UP, whether or not a DOWN reached this element first.
        switch (event.lastAction) {
            case GeneralMotionEvent.DOWN:
                down = true;
                break;
            case GeneralMotionEvent.UP:
                setSelected(!selected);
                // release also clears the pressed state
            case 3:
                down = false;
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect at the next draw, which switches between the square-only layout and the
     * labelled one.
     */
    public void setNoText(boolean noText) {
        this.noText = noText;
        repaint();
    }
}

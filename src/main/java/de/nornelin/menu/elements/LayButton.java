/*
 * Wraps a ThreePatchButton labelled with the localized "text" property and forwards its presses to
 * the controller function named by "action". The button exists only after setLanguage() has run.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;

import org.json.JSONObject;

public class LayButton extends MenuBaseComponent implements ActionReceiver {
    ThreePatchButton button;

    public  LayButton(JSONObject info){
        super(info);
    }

    @Override
    public void setLanguage(String lang) {
        // Removes the previous button so that a language change replaces it instead of stacking a
        // second one.
        clear();
        if( get("fixedWidth", 0) > 0 )
            button = new ThreePatchButton("menu/button",  MenuMaster.getText( get("text", "Text fehlt")), get("fixedWidth", 0), 1, this);
        else
            button = ThreePatchButton.createButtons(new String[]{MenuMaster.getText( get("text", "Text fehlt"))}, 1, this)[0];
        setFrame(0,0, button.getWidth(),button.getHeight());
        addView(button);
        button.setCenter( button.getWidth()/2, button.getHeight()/2);
    }

    /**
     * Has no effect before setLanguage() creates the button, and the next setLanguage() replaces
     * it with a new button carrying the localized text.
     */
    public void setText( String text ){
        if( button != null )
            button.setText(text);
    }

    @Override
    public void action(int action) {
        if( info.has("action")){
            call( info.optString("action"));
        }
    }
}

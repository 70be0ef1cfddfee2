/*
 * Typed getters over a JSON config in which every flag defaults to true, plus get(), which casts
 * the factory's shared config to this type.
 */
package de.nornelin.menu;

import org.json.JSONException;

public class TheMindMConfig extends MConfig {
	public static TheMindMConfig get() {
		return (TheMindMConfig)Factory.getMConfig();
	}
	public TheMindMConfig() {
	}
	public TheMindMConfig(String json) throws JSONException {
		super(json);
	}
	@Override
	public boolean isJSON() {
		return true;
	}
	public boolean isLeft() {
		// Reversed: the default is right-handed, so isLeft is false unless "rightHanded" is stored
		// as false.
		return !optBoolean("rightHanded", true);
	}
	public boolean isMusic() {
		return optBoolean("music", true);
	}
	public boolean isSound() {
		return optBoolean("sound", true);
	}
	public boolean isAnimation() {
		return optBoolean("animations", true);
	}
	public boolean isHelp() {
		return optBoolean("showHelp", true);
	}
}

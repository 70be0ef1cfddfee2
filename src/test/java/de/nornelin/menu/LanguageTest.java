/*
 * From a fresh start with the name dialog open, the flag switches the language to English and
 * back. The open dialog, the start page, a button on another page and the stored "language"
 * setting must all follow each switch.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The flag at the top right switches German and English, an open dialog included. */
class LanguageTest {

	@Test
	void flagSwitchesEveryTextAndTheOpenDialog() {
		fresh();
		assertEquals("Wie heißt du?", dialog().getText());
		click(startPage().languageButton);
		assertEquals("en", MenuMaster.language);
		assertEquals("What is your name?", dialog().getText());
		assertEquals("Save", dialog().but_yes.text);
		assertEquals("Play", startPage().buts[0].text);
		assertEquals("Back", ((ThreePatchButton) button(6, "BtnZurueck")).text);
		// The choice is written to the config, so it lasts beyond the session.
		assertEquals("en", Factory.getMConfig().optString("language"));
		click(startPage().languageButton);
		assertEquals("de", MenuMaster.language);
		assertEquals("Wie heißt du?", dialog().getText());
		assertEquals("Zurück", ((ThreePatchButton) button(6, "BtnZurueck")).text);
	}
}

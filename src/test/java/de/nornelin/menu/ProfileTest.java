/*
 * Covers the first-start profile dialog. A name that is too short is refused. A saved profile
 * shows the start buttons and loads again after the users in memory are cleared. The registration
 * dialog keeps a whole e-mail address typed into its field.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import org.junit.jupiter.api.Test;

/** First start: the profile dialog 65538 asks for a name and an avatar. */
class ProfileTest {

	@Test
	void nameShorterThanTwoLettersIsRefused() {
		fresh();
		DialogView d = dialog();
		assertEquals(2, dialogId());
		assertFalse(startPage().buts[0].isVisible());
		// Once trimmed the name has one letter, so the dialog stays open with the two-character
		// error and no user is made.
		type(0, " A ");
		click(d.but_yes);
		assertSame(d, MenuMaster.modalDialog);
		assertEquals("Mindestens 2 Zeichen!", d.errText[0]);
		assertNull(OnlineWrapper.getActiveUser());
	}

	@Test
	void savedProfileShowsTheStartButtonsAndSurvivesARestart() {
		fresh();
		// One click on the next-avatar view selects avatar 2, which the reload later reports as
		// Profilbild_2.png.
		click(dialog().dialogViews[2]); // next avatar
		type(0, "Anna");
		click(dialog().but_yes);
		assertNull(MenuMaster.modalDialog);
		for (WolkenButton b : startPage().buts)
			assertTrue(b.isVisible());
		// MUser.user is cleared before MenuData.load, so the reloaded user can only come from
		// stored data.
		MUser.user.clear();
		MenuData.load(); // what the next start loads
		TheMindMUser u = OnlineWrapper.getActiveUser();
		assertEquals("Anna", u.name);
		assertEquals(-1, u.bot);
		assertEquals("Profilbild_2.png", u.getAvatarImage());
		// With a loaded profile, start(-1) must not open the profile dialog again.
		startPage().start(-1);
		assertNull(MenuMaster.modalDialog);
	}

	@Test
	void registrationTakesAWholeEmailAddress() {
		profile("Anna");
		MenuMaster.addModalDialog(23);
		type(1, "anna.beispiel@example.org");
		assertEquals("anna.beispiel@example.org", Nativ.getText(dialog().dialogViews[1].nativUIView));
		MenuMaster.delModalDialog();
	}
}

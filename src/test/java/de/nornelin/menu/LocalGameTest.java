/*
 * Covers the local-game page: Start with no bot shows dialog 16 and stays on the page, chosen bots
 * fill seats 1 and up with the no-error flag set, and removing a bot while the picker is open for
 * another slot leaves the picker with that slot.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindInformer;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.elements.AvatarSelecter;

import org.junit.jupiter.api.Test;

/** The Spielen page: the human seat, bots from the picker, "bots make no errors", Start. */
class LocalGameTest {

	@Test
	void startWithoutABotShowsDialog16() {
		profile("Anna");
		click(startPage().buts[0]);
		assertEquals(3, MenuMaster.curPage);
		for (int i = 0; i < 3; i++) { // a bot kept from an earlier game is taken out of its slot
			AvatarSelecter slot = (AvatarSelecter) element(MenuMaster.backGrounds[3], "name", "LocalGame.Slots.KI" + i);
			if (slot.getState() == AvatarSelecter.STATE_ACTIVE)
				click(((JavaView[]) field(slot, "btn"))[AvatarSelecter.BTN_SLOT_REMOVE]);
			assertEquals(AvatarSelecter.STATE_OPEN, slot.getState());
		}
		click(button(3, "BtnStart"));
		// The page stays at 3; confirming only closes the dialog.
		assertEquals(16, dialogId());
		assertEquals(3, MenuMaster.curPage);
		click(dialog().but_yes);
		assertNull(MenuMaster.modalDialog);
	}

	@Test
	void chosenBotsPlayWithTheHumanSeatAndMakeNoErrors() {
		profile("Anna");
		startWithBots(2, true);
		assertEquals(1, MenuMaster.curPage);
		MUser[] seats = MenuData.spiel.getPlayer();
		assertEquals("Anna", seats[0].name);
		// Slot i gets bot i + 1 from the picker, so the seats hold bots 1 and 2 and the fourth
		// seat stays null.
		assertEquals(1, seats[1].bot);
		assertEquals(2, seats[2].bot);
		assertNull(seats[3]);
		assertFalse(((TheMindInformer) MenuMaster.server.localGame).kiMakeErrors);
		assertTrue(until(() -> board().dataBuffer.isEmpty() && (Integer) field(board(), "iAmId") == 0, 5000));
	}

	@Test
	void aBotRemovedWhileThePickerIsOpenLeavesThePickerForItsSlot() {
		profile("Anna");
		click(startPage().buts[0]);
		JavaView page = MenuMaster.backGrounds[3];
		AvatarSelecter ki0 = (AvatarSelecter) element(page, "name", "LocalGame.Slots.KI0");
		AvatarSelecter ki1 = (AvatarSelecter) element(page, "name", "LocalGame.Slots.KI1");
		click(ki0);
		click(element(page, "name", "LocalGame.KIselect.KI1"));
		click(ki1); // the picker opens for KI1
		// The picker opened for KI1 must stay bound to KI1 when KI0 is emptied, so the next pick
		// fills KI1 with id 2.
		click(((JavaView[]) field(ki0, "btn"))[AvatarSelecter.BTN_SLOT_REMOVE]);
		assertEquals(AvatarSelecter.STATE_OPEN, ki0.getState());
		click(element(page, "name", "LocalGame.KIselect.KI2"));
		assertEquals(AvatarSelecter.STATE_ACTIVE, ki1.getState());
		assertEquals(2, ki1.get("id", -1));
	}
}

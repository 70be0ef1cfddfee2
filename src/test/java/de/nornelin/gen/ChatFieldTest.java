/*
 * Checks that a chat message sent to a channel shows up in the chat field once that channel is the
 * one being viewed. Nativ is started on a fresh root before the field is built.
 */
package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChatFieldTest {

	/**
	 * Wraps the strings, in order, in a Vect, which is the form receiveVect takes.
	 */
	static Vect vect(String... s) {
		Vect v = new Vect();
		v.addAll(List.of(s));
		return v;
	}

	@Test
	void aChannelMessageShowsInTheChannelBeingViewed() {
		Nativ.start(new JavaView(new Rectangle(540, 960)), null);
		ChatField chat = new ChatField(0, 20, 20, 500, 400);
		chat.receiveVect(0, 3, vect("", "lobby")); // switch to channel "lobby"
		chat.receiveVect(0, 2, vect("hallo", "", "lobby"));
		assertEquals(List.of("hallo"), chat.text);
	}
}

package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.nornelin.nativ.Nativ;

import org.junit.jupiter.api.Test;

class ChatFieldTest {

	@Test
	void typingIsCutToTheMaximalLengthAndANewFontSizeReplacesTheInput() {
		JavaView root = new JavaView(new Rectangle(540, 960));
		Nativ.start(root, null);
		ChatField chat = new ChatField(0, 20, 20, 500, 400);
		root.addView(chat);
		JavaView input = chat.input;
		assertSame(chat, input.parentView);
		// the input sits at the bottom of the chat, centered
		assertEquals(400 - 20, input.getCenter().y);

		Nativ.setText(input.nativUIView, "x".repeat(150));
		assertEquals(100, Nativ.getText(input.nativUIView).length());

		chat.setFontSize(24);
		assertNull(input.parentView);
		assertNotSame(input, chat.input);
		assertSame(chat, chat.input.parentView);
		assertEquals("", Nativ.getText(chat.input.nativUIView));
	}
}

package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class IntVectorTest {

	@Test
	void sortedHandGivesItsCardsLowestFirstAndSurvivesSaving() throws Exception {
		IntVector hand = new IntVector();
		for (int c : new int[] { 57, 3, 99, 12, 41, 3 }) {
			hand.addElement(c);
		}
		hand.mix();
		hand.sort();

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bo)) {
			out.writeObject(hand);
		}
		IntVector back = (IntVector) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();

		assertEquals(99, back.lastElement());
		assertEquals(99, back.removeLast());
		StringBuilder order = new StringBuilder();
		while (back.size() > 0) {
			order.append(back.removeFirst()).append(' ');
		}
		assertEquals("3 3 12 41 57 ", order.toString());
	}
}

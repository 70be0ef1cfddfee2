/*
 * Adds six cards, including a duplicate 3, shuffles them with mix and sorts them. Draining with
 * removeFirst must then give them lowest first, with the duplicate kept.
 */
package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IntVectorTest {

	@Test
	void sortedHandGivesItsCardsLowestFirst() {
		IntVector hand = new IntVector();
		for (int c : new int[] { 57, 3, 99, 12, 41, 3 }) {
			hand.addElement(c);
		}
		hand.mix();
		hand.sort();
		StringBuilder order = new StringBuilder();
		while (hand.size() > 0) {
			order.append(hand.removeFirst()).append(' ');
		}
		assertEquals("3 3 12 41 57 99 ", order.toString());
	}
}

/*
 * An int list backed by an array that grows as needed, with count marking how many slots are in
 * use. Reads and removals check the index against count, not the capacity. sort and mix work only
 * on the used part, and toString prints only that part.
 */
package de.nornelin.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * A growable list of ints. Serializable: it is saved with a local game and sent in game messages.
 */
public class IntVector implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Random RANDOM = new Random();

	private int[] data;
	private int count;

	public IntVector() {
		data = new int[10];
	}

	public int size() {
		return count;
	}

	public void addElement(int v) {
		if (count == data.length) {
			// Capacity grows to twice plus one: 10, then 21, then 43.
			data = Arrays.copyOf(data, data.length * 2 + 1);
		}
		data[count++] = v;
	}

	public int elementAt(int i) {
		// Checked against count, so slots past the end of the list are never read even though the
		// array holds them.
		if (i < 0 || i >= count) {
			throw new ArrayIndexOutOfBoundsException(i + " >= " + count);
		}
		return data[i];
	}

	public int lastElement() {
		// On an empty list this asks for index -1 and throws.
		return elementAt(count - 1);
	}

	private int removeElementAt(int i) {
		int v = elementAt(i);
		// Later elements shift down one slot, so removeFirst costs time linear in the size.
		System.arraycopy(data, i + 1, data, i, count - i - 1);
		count--;
		return v;
	}

	public int removeFirst() {
		return removeElementAt(0);
	}

	public int removeLast() {
		return removeElementAt(count - 1);
	}

	public void removeAllElements() {
		// Keeps the array and its capacity; old values stay in it but are hidden by count.
		count = 0;
	}

	/** Sorts ascending: element 0 is the lowest. */
	public void sort() {
		Arrays.sort(data, 0, count);
	}

	/** Shuffles the elements. */
	public void mix() {
		for (int i = count - 1; i > 0; i--) {
			// Fisher–Yates: each slot i swaps with a random slot 0..i, so every order is equally
			// likely.
			int j = RANDOM.nextInt(i + 1);
			int t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}

	@Override
	public String toString() {
		return Arrays.toString(Arrays.copyOf(data, count));
	}
}

/*
 * Decodes the byte form only on request. toVector reads the count and hands each element to read,
 * which dispatches on the tag. int[] values and the rows of an int[][] share readInts.
 */
package de.nornelin.server;

import de.nornelin.gen.IntVector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The values of a message. Besides the list itself it has a byte form, b[0..bc), that toVector()
 * reads back into the elements: an int count, then per element a tag byte and its value in
 * DataOutputStream form (0 null; 1 Integer; 8 Long; 9 Boolean; 2 String as UTF; 3 int[], 4
 * IntVector, 7 boolean[] and 5 String[] as an int length and the items; 6 int[][] as an int
 * length and that many int[]).
 */
public class Vect extends Vector<Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * The buffer may be longer than its content; only the first bc bytes are decoded.
	 */
	public byte[] b;
	public int bc;

	private static final int NULL = 0, INT = 1, STRING = 2, INTS = 3, INTVECTOR = 4, STRINGS = 5, INTS2 = 6,
			BOOLS = 7, LONG = 8, BOOL = 9;

	public Vect() {
	}

	/**
	 * Replaces the elements with those decoded from b[0..bc). Returns this.
	 */
	public Vect toVector() {
		// The list is emptied first, so a decode that fails partway leaves only the elements read
		// before the error.
		removeAllElements();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 0, bc));
			// A list holding just Integer 5 is the bytes 00 00 00 01, then 01, then 00 00 00 05.
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				addElement(read(in));
		} catch (IOException e) {
			// Truncated bytes and unknown tags both end up here as an unchecked exception.
			throw new IllegalStateException(e);
		}
		return this;
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = in.readInt();
		return a;
	}

	private static Object read(DataInputStream in) throws IOException {
		// readByte is signed, so any tag above 127 becomes negative and falls to the default case.
		int t = in.readByte();
		switch (t) {
		case NULL:
			return null;
		case INT:
			return in.readInt();
		case LONG:
			return in.readLong();
		case BOOL:
			return in.readBoolean();
		case STRING:
			return in.readUTF();
		case INTS:
			return readInts(in);
		case INTS2: {
			// Each row carries its own length, so the rows of an int[][] may differ in size.
			int[][] a = new int[in.readInt()][];
			for (int i = 0; i < a.length; i++)
				a[i] = readInts(in);
			return a;
		}
		case BOOLS: {
			boolean[] a = new boolean[in.readInt()];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readBoolean();
			return a;
		}
		case STRINGS: {
			String[] a = new String[in.readInt()];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readUTF();
			return a;
		}
		case INTVECTOR: {
			IntVector a = new IntVector();
			// Same layout as an int array, but the tag decides that the result is an IntVector.
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				a.addElement(in.readInt());
			return a;
		}
		default:
			throw new IOException("Vect: unknown tag " + t);
		}
	}
}

package de.nornelin.server;

import de.nornelin.gen.IntVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The values of a message. Besides the list itself it has a byte form: toBytes() writes the
 * elements into b (bc bytes used), toVector() reads b[0..bc) back into the elements. The byte
 * form holds Integer, Long, Boolean, String, int[], int[][], boolean[], String[] and IntVector.
 */
public class Vect extends Vector<Object> {
	private static final long serialVersionUID = 1L;
	public byte[] b;
	public int bc;

	private static final int NULL = 0, INT = 1, STRING = 2, INTS = 3, INTVECTOR = 4, STRINGS = 5, INTS2 = 6,
			BOOLS = 7, LONG = 8, BOOL = 9;

	public Vect() {
	}

	public void toBytes() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			o.writeInt(size());
			for (Object e : this)
				write(o, e);
			o.flush();
			b = bo.toByteArray();
			bc = b.length;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces the elements with those decoded from b[0..bc). Returns this.
	 */
	public Vect toVector() {
		removeAllElements();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 0, bc));
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				addElement(read(in));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	private static void write(DataOutputStream o, Object e) throws IOException {
		if (e == null) {
			o.writeByte(NULL);
		} else if (e instanceof Integer) {
			o.writeByte(INT);
			o.writeInt((Integer) e);
		} else if (e instanceof Long) {
			o.writeByte(LONG);
			o.writeLong((Long) e);
		} else if (e instanceof Boolean) {
			o.writeByte(BOOL);
			o.writeBoolean((Boolean) e);
		} else if (e instanceof String) {
			o.writeByte(STRING);
			o.writeUTF((String) e);
		} else if (e instanceof int[]) {
			o.writeByte(INTS);
			writeInts(o, (int[]) e);
		} else if (e instanceof int[][]) {
			int[][] a = (int[][]) e;
			o.writeByte(INTS2);
			o.writeInt(a.length);
			for (int[] x : a)
				writeInts(o, x);
		} else if (e instanceof boolean[]) {
			boolean[] a = (boolean[]) e;
			o.writeByte(BOOLS);
			o.writeInt(a.length);
			for (boolean x : a)
				o.writeBoolean(x);
		} else if (e instanceof String[]) {
			String[] a = (String[]) e;
			o.writeByte(STRINGS);
			o.writeInt(a.length);
			for (String x : a)
				o.writeUTF(x == null ? "" : x);
		} else if (e instanceof IntVector) {
			IntVector a = (IntVector) e;
			o.writeByte(INTVECTOR);
			o.writeInt(a.size());
			for (int i = 0; i < a.size(); i++)
				o.writeInt(a.elementAt(i));
		} else {
			throw new IOException("Vect: no byte form for " + e.getClass().getName());
		}
	}

	private static void writeInts(DataOutputStream o, int[] a) throws IOException {
		o.writeInt(a.length);
		for (int x : a)
			o.writeInt(x);
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = in.readInt();
		return a;
	}

	private static Object read(DataInputStream in) throws IOException {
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

/*
 * A message object that can be sent between game and board and saved, with its values carried in
 * v.
 */
package de.nornelin.server;

import java.io.Serializable;

/**
 * One game message: its type, the seat it came from or goes to, and its values.
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	public int typ;
	public int who;
	/**
	 * Created with every message, so v is never null on a freshly built Data.
	 */
	public Vect v = new Vect();

	public Data() {
	}

	public Data(int typ) {
		this.typ = typ;
	}
}

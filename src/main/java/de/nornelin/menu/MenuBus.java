package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Sends JSON messages to every registered receiver in registration order; an exception in one
 * receiver is printed and the rest still get the message.
 */
public class MenuBus {
	
	static Vector<BusReceiver> recs = new Vector<BusReceiver>();

	public static void addBusReceiver (BusReceiver b) {
		recs.add(b);
	}
	
	public static void busBroadcast (Object...o) {
		try {
			JSONObject ob = new JSONObject();
			// Arguments are key and value pairs; an odd count throws on the missing value, which
			// is printed, and nothing is sent.
			for (int i = 0; i < o.length; i+=2)
				ob.put(o[i].toString(), o[i+1]);
			busBroadcast(ob);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void busBroadcast (JSONObject o) {
		System.err.println("BUS: "+o.toString());
		for (int i = 0; i < recs.size(); i++) {
			try {
				recs.get(i).busReceive(o);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

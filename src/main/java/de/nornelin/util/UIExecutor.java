package de.nornelin.util;

import de.nornelin.nativ.Nativ;

/**
 * Used to perform actions on the UI thread
 */
public class UIExecutor {
	
	private UIExecutor() {
	}
	
	/**
	 * Executes code in the UI thread
	 * @param r runnable to be executed
	 */
	public static void execute(Runnable r) {
		if(r == null) {
			return;
		}
		
		try {
			// The run method is looked up reflectively and handed to Nativ, and failures are only
			// printed.
			Nativ.runOnUIThread(r.getClass().getMethod("run", (Class[]) null), r, null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}

package de.nornelin.menu;

/**
 * A modal dialog as MenuMaster shows it (DialogView). The view itself is a JavaView.
 */
public interface IDialog {
	/** The dialog id without the sub id (DialogView: the low word). */
	int getId();

	/** Event 1 hands over the view the dialog was added to, for the full-screen background. */
	void receiveEvent(int eventId, Object obj);
}

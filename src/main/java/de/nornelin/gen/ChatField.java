/*
 * Keeps one line list per conversation, draws the newest lines of the selected one and sends typed
 * text as the matching server command. Server vectors arrive in receiveVect and go to addLine or
 * the channel user lists, while setMode picks the conversation that draw reads. Channels are
 * stored under "C #" plus their name, tells under the other player's name and the main chat under
 * the localized "Deine Umgebung" text, so every lookup must build its key the same way. layout
 * owns the input view and the text rectangle that draw depends on.
 */
package de.nornelin.gen;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.Vect;

import java.util.HashMap;
import java.util.Vector;

public class ChatField extends JavaView implements TextInputListener {

	Vector<String> text = new Vector<String>();
	public String name;
	/**
	 * Maps each conversation key to its lines. getText creates entries on demand and none are ever
	 * removed, so lines that arrive while another conversation is shown are still there after
	 * switching back.
	 */
	HashMap<String, Vector<String>> chats = new HashMap<String, Vector<String>>();
	/**
	 * Maps each channel key to its user names. The lists are shared with currentChannelUsers, so
	 * changes made in receiveVect show without reassigning.
	 */
	HashMap<String, Vector<String>> channelUsers = new HashMap<String, Vector<String>>();
	Vector<String> currentChannelUsers = null;
	protected boolean showChannelUser = true;
	public static final int MODUS_MAINCHAT = 0;
	public static final int MODUS_CHANNEL = 1;
	public static final int MODUS_TELL = 2;
	public static final int MODUS_GAME_TELL = 3;
	int fontSize = 18;
	/**
	 * The size actually drawn: layout scales fontSize through coD and caps it at 32.
	 */
	private int internalFontSize = 18;
	String font = "Helvetica";
	int chatColor = 0xffffff;
	public int mode = MODUS_MAINCHAT;
	public JavaView input;
	private int shiftUp = -1;
	protected Rectangle textRect;
	int owner;

	/**
	 * setFrame already runs layout, so the second layout call finds input created and only
	 * reframes it. owner is assigned last, so nothing before it may send.
	 */
	public ChatField(int owner, int x, int y, int w, int h) {
		super(new Rectangle(x, y, w, h));
		setFrame(x, y, w, h);
		layout();
		setMode(MODUS_MAINCHAT, null);
		text.removeAllElements();
		this.owner = owner;
	}

	@Override
	public void setFrame(int x, int y, int w, int h) {
		super.setFrame(x, y, w, h);
		layout();
	}

	/**
	 * this.name keeps the bare name, and only the local copy gets the "C #" prefix for channel
	 * lookups. In main chat mode the name passed in is ignored.
	 */
	public void setMode(int mode,String name) {
		if (mode == MODUS_MAINCHAT) {
			name = MenuMaster.getText("Deine Umgebung");
		}
		this.mode = mode;
		this.name=name;
		if (mode == MODUS_CHANNEL) {
			name = "C #" + name;
			currentChannelUsers = getChannelUsers(name);
		} else {
			currentChannelUsers = null;
		}
		text = getText(name);
		repaint();
	}

	protected Vector<String> getText(String name) {
		Vector<String> text = chats.get(name);
		if (text == null) {
			text = new Vector<String>();
			chats.put(name, text);
		}
		return text;
	}

	/**
	 * A null name means the main chat. A repaint happens only when the line belongs to the
	 * conversation on screen, and channels are compared by their prefixed key.
	 */
	public void addLine(String name, String text) {
		if (name == null) {
			name = MenuMaster.getText("Deine Umgebung");
		}
		getText(name).add(text);
		if (name.equals(mode == MODUS_CHANNEL ? "C #" + this.name : this.name)) {
			repaint();
		}
	}

	@Override
	public void draw(Object gr) {
		drawBackground(gr);
		Nativ.setColor(gr, chatColor, 255);

		int row = 0;
		Vector<String> text = getText(mode==MODUS_CHANNEL?"C #"+name:name);
		// Each row is a quarter taller than the font, e.g. 18 gives 18 + 4 = 22 pixels.
		int fontDY = (internalFontSize + internalFontSize / 4);
		int max = textRect.height / fontDY;
		int y = textRect.y;
		// Only the newest rows that fit are drawn: with 30 lines and room for 10, drawing starts
		// at index 20.
		int txtO = text.size() > max ? (text.size() - max) : 0;
		for (int i = txtO; i < text.size(); i++) {
			Nativ.drawString(gr, font, internalFontSize, text.elementAt(i), textRect.x, y, textRect.width, fontDY, 0);
			y += fontDY;
		}
		if (currentChannelUsers != null && showChannelUser) {
			// Names go into the right fifth of the frame, as many as fit in the text height less 8
			// pixels.
			max = (textRect.height - 8) / fontDY;
			for (int i = 0; i < currentChannelUsers.size() && i < max; i++) {
				Nativ.drawString(gr, font, internalFontSize, currentChannelUsers.elementAt(i), frame.width / 5 * 4 - 4, textRect.y + 4 + row++ * fontDY, textRect.width / 5 - 8,
						fontDY, 0);
			}
		}
	}

	protected void drawBackground(Object gr) {
		Nativ.setColor(gr, chatColor, 255);
		Nativ.setLineStyle(gr, chatColor, 4);
		if (this.mode == MODUS_CHANNEL && showChannelUser) {
			// This box frames the user list where draw places the names.
			Nativ.drawRoundRect(gr, frame.width / 5 * 4 - 8, 10, frame.width / 5, frame.height - 4 * 9 - 16, 20);
		}
		Nativ.drawRoundRect(gr, 2, 2, frame.width - 4, frame.height - 4, 20);
		Nativ.setColor(gr, chatColor, 255);
		// A filled bar across the bottom 40 pixels sits behind the input field.
		Nativ.fillRoundRect(gr, 2, frame.height - 40 - 2, frame.width - 4, 40, 20);
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		input.removeView(input);
		input=null;
		layout();
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setChatColor(int chatColor) {
		this.chatColor = chatColor;
	}

	public void setShowChannelUser(boolean showChannelUser) {
		this.showChannelUser = showChannelUser;
	}

	public void sendText(String edit) {
		switch (mode) {
			case (MODUS_MAINCHAT):
				MenuMaster.sendString(owner, edit);
				break;
			case MODUS_CHANNEL:
				MenuMaster.sendString(owner, "/gtell " + name + " " + edit);
				break;
			case MODUS_TELL:
				MenuMaster.sendString(owner, "/tell " + name + " " + edit);
				break;
			// The websocket is tried first, and break is reached only on a successful send. With
			// no bswWeb, or when the send fails, control falls through to the text command.
			case MODUS_GAME_TELL :
				if (MenuMaster.bswWeb != null) {
					Data dat = new Data();
					dat.typ = 7;
					dat.v.addElement(1);
					dat.v.addElement(name);
					dat.v.addElement(edit);
					if (Nativ.sendWebsocket(MenuMaster.bswWeb.websocket, dat)) {
						break;
					}
				}
				MenuMaster.sendString(owner, "/gametell game:" + name + "|" + Factory.getAsyncGameName() + " " + edit);
			break;
		}
	}

	/**
	 * typ 1 is a main chat line, typ 2 a channel or tell line, typ 3 switches the view and typ 6
	 * edits a channel user list. Any other value is ignored.
	 */
	public void receiveVect(int id, int typ, Vect v) {
		switch (typ) {
			case 1:
				addLine(null, (String) v.elementAt(0));
				break;
			case 2:
				String text = (String) v.elementAt(0);
				String from = (String) v.elementAt(1);
				String ort = (String) v.elementAt(2);
				// An empty sender marks a channel line, keyed by "C #" plus the channel. Otherwise
				// the line goes to the sender's tell conversation.
				addLine(from.length() == 0 ? "C #" + ort : from, text);
				break;
			case 3:
				from = (String) v.elementAt(0);
				ort = (String) v.elementAt(1);
				if(from.length() == 0) {
					setMode(MODUS_CHANNEL, ort);
				} else {
					setMode(MODUS_TELL, from);
				}
				break;
			case 6:
				ort = "C #" + v.elementAt(0);
				Vector<String> channelList = getChannelUsers(ort);
				int toDo = (Integer) v.elementAt(1);
				// 0 replaces the list with the names from index 2 onward, 1 adds one name and 2
				// removes the first match.
				switch (toDo) {
					case 0:
						channelList.clear();
						for (int i = 2; i < v.size(); i++) {
							channelList.add((String) v.elementAt(i));
						}
						break;
					case 1:
						channelList.add((String) v.elementAt(2));
						break;
					case 2:
						channelList.remove((String) v.elementAt(2));
						break;
				}
				if (mode == MODUS_CHANNEL && ("C #" + name).equals(ort)) {
					repaint();
				}
				break;
		}
	}

	/**
	 * The list is created on first use, so callers always get a non-null list that stays in the
	 * map.
	 */
	protected Vector<String> getChannelUsers(String ort) {
		Vector<String> v = channelUsers.get(ort);
		if (v == null) {
			v = new Vector<String>();
			channelUsers.put(ort, v);
		}
		return v;
	}

	/**
	 * Sends the text of the field that fired, then resets the input to its placeholder.
	 */
	public void shouldReturn(Object sender) {
		sendText(Nativ.getText(((JavaView) sender).nativUIView));
		Nativ.setTextViewProp(input.nativUIView, "Chat ...", "", 0);
	}

	public void setShift(int shift) {
		shiftUp = shift;
	}

	public int getMaxLength(Object sender) {
		return 100;
	}

	public void changeEdit(Object sender, int startStop) {
	}

	/**
	 * Adds each ancestor's frame origin to the input's center, which gives its position in the top
	 * view's coordinates.
	 */
	public JvPoint getInputCenter() {
		JvPoint p=input.getCenter();
		JavaView bg=input;
		while(bg.parentView!=null) {
			bg=bg.parentView;
			p.x+=bg.frame.x;
			p.y+=bg.frame.y;
		}
		return p;
	}

	// scales a value by the screen density relative to 132
	protected int coD(int val) {
		// For example, at density 264 coD(10) gives 20.
		return (int)(Nativ.getDensity()/132f*val);
	}
	
	@Override
	public void layout() {
		super.layout();
		internalFontSize=Math.min(coD(fontSize),32);
		if(input==null) {
			// The input is created only once and registered with this view as its text listener.
			// Later layouts only resize it.
			input=new JavaView("TextField", new Rectangle(0, coD(10), getWidth()-coD(20), 40));
			Nativ.setTextViewProp(input.nativUIView, "Chat ...", "", 0);
			Nativ.setTextViewListener(input.nativUIView, this);
			addView(input);
		} else {
			input.setFrame(0, coD(10), getWidth()-coD(20), 40);
		}
		input.setCenter(getWidth() / 2, getHeight() - input.getHeight() / 2);
		// The text area starts coD(10) from the top left and ends coD(20) above the input. Its
		// width, Integer.MAX_VALUE, is passed to drawString as the row width.
		textRect=new Rectangle(coD(10),coD(10),Integer.MAX_VALUE,input.getY()-coD(20));
		
	}
}

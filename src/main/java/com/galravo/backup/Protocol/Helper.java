package com.galravo.backup.Protocol;

import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the help menu (state 10) or, once a key is set, the text of one menu entry (state 11).
 */
public class Helper extends AbstractTransaction {

	public static final int STATE_MENU = 10;
	public static final int STATE_TEXT = 11;

	private int key_value = 0;
	private int state = STATE_MENU;
	private Vector<String> menuList = new Vector<String>();
	private String responseString;

	public Helper(IConnection connection) {
		super("mobile/command.ashx", connection);
	}

	/**
	 * 1-based index of the menu entry whose text the next connect fetches.
	 */
	public void setKey_value(int key) {
		key_value = key;
	}

	public int getState() {
		return state;
	}

	public Vector<String> getMenuList() {
		return menuList;
	}

	public String getResponseString() {
		return responseString;
	}

	@Override
	public void prepareHeadersAndData(HttpUrlConnectionWrapper conn) {
		super.prepareHeadersAndData(conn);
		conn.setQueryProperty("cmdID", "3");
		// With no key set, the menu is requested.
		state = key_value > 0 ? STATE_TEXT : STATE_MENU;
		if (state == STATE_TEXT) conn.setQueryProperty("key", String.valueOf(key_value));
	}

	@Override
	public void postProcessingConnection(HttpUrlConnectionWrapper conn) throws Exception {
		XmlPullParser parser = answerParser(conn);
		int status = ResponceState.FINAL_ERROR.bitWise;
		Vector<String> items = new Vector<String>();
		String text = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			if (parser.getName().equals("status")) status = Utils.toInt(parser.nextText(), status);
			else if (parser.getName().equals("item")) items.add(parser.nextText());
			else if (parser.getName().equals("text")) text = parser.nextText();
		}
		// A non-zero status leaves the earlier menu and text in place.
		if (status != 0) {
			serverResponse = ServerResponse.INVALID_RESPONCE;
			return;
		}
		// A new list, so an adapter showing the old one is not changed from this thread.
		if (state == STATE_MENU) menuList = items;
		else responseString = text;
	}
}

/*
 * Asks the server for the terms of use by sending cmdID=4 to the shared command endpoint, then
 * walks the XML answer for its status, message and terms elements. The terms are stored only when
 * the status is 0; otherwise the thrown exception carries the status and the message.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;


import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the terms of use text.
 */
public class Terms_of_use extends AbstractTransaction {

	private String responceString;

	public Terms_of_use(IConnection connection) {
		super("mobile/command.ashx", connection);
	}

	public String getResponceString() {
		return responceString;
	}

	@Override
	public void prepareHeadersAndData(HttpUrlConnectionWrapper conn) {
		super.prepareHeadersAndData(conn);
		conn.setQueryProperty("cmdID", "4");
	}

	/**
	 * A non-zero status throws, so the caller gets onConnectionError.
	 */
	@Override
	public void postProcessingConnection(HttpUrlConnectionWrapper conn) throws Exception {
		XmlPullParser parser = answerParser(conn);
		// Starts as FINAL_ERROR's bit (1), so an answer with no status element counts as a
		// failure.
		int status = ResponceState.FINAL_ERROR.bitWise;
		String message = null, terms = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			// Utils.toInt falls back to the current value, so a status of "abc" leaves 1 and the
			// method throws.
			if (parser.getName().equals("status")) status = Utils.toInt(parser.nextText(), status);
			else if (parser.getName().equals("message")) message = parser.nextText();
			else if (parser.getName().equals("terms")) terms = parser.nextText();
		}
		// On failure responceString is not set, so the caller never sees half-read terms.
		if (status != 0) throw new Exception("Terms of use failed: " + status + " " + message);
		responceString = terms;
	}
}

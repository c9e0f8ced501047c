package com.galravo.backup.Protocol;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Server states, one bit each. A parsed status keeps its URL and message on the constant.
 */
public enum ResponceState {
	FINAL_ERROR(1),
	TEMP_ERROR(2),
	BLOCKED(4),
	IS_ABROAD(8),
	UNSUPPORTED_VERSION(16),
	UPDATE_VERSION(32),
	SHOW_AGREEMENT(64),
	UNREGISTRED(128),
	REGISTRED(256),
	INVALID_LOGIN(512),
	INTRUDER_LOCKOUT(1024);

	public final int bitWise;
	private volatile String url, message;

	ResponceState(int bitWise) {
		this.bitWise = bitWise;
	}

	public String getURL() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Reads {@code <status url=".." message="..">NAME</status>}; the parser must be on its start tag.
	 */
	public static ResponceState XDeSerialize(XmlPullParser parser) throws XmlPullParserException, IOException {
		String url = parser.getAttributeValue(null, "url");
		String message = parser.getAttributeValue(null, "message");
		ResponceState state = valueOf(parser.nextText().trim());
		state.url = url;
		state.message = message;
		return state;
	}
}

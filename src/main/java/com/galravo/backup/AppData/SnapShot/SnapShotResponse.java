package com.galravo.backup.AppData.SnapShot;

import android.util.Xml;

import com.galravo.backup.AppData.BackupLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;

/**
 * A snapshot response: parseSnapShotResponse hands each start and end tag to parse.
 */
public abstract class SnapShotResponse {

	/**
	 * A malformed response is logged; what was parsed before the fault is kept.
	 */
	public void parseSnapShotResponse(String response) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG) {
					parse(parser);
				}
			}
		} catch (Exception e) {
			BackupLog.log(Level.SEVERE, "Parsing snapshot response failed", e);
		}
	}

	public abstract void parse(XmlPullParser parser) throws XmlPullParserException, IOException;
}

package com.galravo.backup.AppData.SnapShot;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One file of a snapshot: <item name="..." modified="yyyy-MM-ddTHH:mm:ssZ"/> (time in UTC).
 */
public class SnapItem {
	private final String name;
	private final Date lastModified;

	/** Reads the item's attributes; the parser stays at the item's start tag. */
	public SnapItem(XmlPullParser parser) throws XmlPullParserException {
		name = parser.getAttributeValue(null, "name");
		String modified = parser.getAttributeValue(null, "modified");
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			lastModified = format.parse(modified);
		} catch (Exception e) {
			throw new XmlPullParserException("Invalid item date: " + modified, parser, e);
		}
	}

	public String getName() {
		return name;
	}

	public Date getLastModified() {
		return lastModified;
	}
}

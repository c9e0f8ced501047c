package com.galravo.backup.AppData;

import com.galravo.backup.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The account's last backup, as provisioning reports it.
 */
public class LastSyncData {

	/** Time of the last backup in ms since 1970; 0 when there was none. */
	public long time;

	/**
	 * Reads {@code <lastsync time=".."/>}; the parser stands at its START_TAG and stays there.
	 */
	public static LastSyncData XDeSerialize(XmlPullParser parser) {
		LastSyncData data = new LastSyncData();
		data.time = Utils.toLong(parser.getAttributeValue(null, "time"));
		return data;
	}
}

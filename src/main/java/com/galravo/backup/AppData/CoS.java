package com.galravo.backup.AppData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class of service offered by the server: id, name, quota, price and a description.
 */
public class CoS {

	private String id, name, quota, price, description;

	/**
	 * Reads {@code <cos id=".." name=".." quota=".." price="..">description</cos>}. The parser stands
	 * at the START_TAG cos and is left at its END_TAG.
	 */
	public static CoS XDeSerialize(XmlPullParser parser) throws XmlPullParserException, IOException {
		CoS cos = new CoS();
		cos.id = parser.getAttributeValue(null, "id");
		cos.name = parser.getAttributeValue(null, "name");
		cos.quota = parser.getAttributeValue(null, "quota");
		cos.price = parser.getAttributeValue(null, "price");
		cos.description = parser.nextText();
		return cos;
	}

	public String getId() { return id; }

	public String getName() { return name; }

	public String getQuota() { return quota; }

	public String getPrice() { return price; }

	public String getDescription() { return description; }
}

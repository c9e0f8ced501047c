/*
 * Requests the regulation command in the app's language and turns a successful XML answer into a
 * RegulationObj, which callers read through getRegulationObj once the transaction ends.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.RegulationObj;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;


import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the regulation text: {@code <response><status>0</status><regulation>..</regulation></response>}.
 */
public class GetRegulationInfoTransaction extends AbstractTransaction {

	private RegulationObj regulationObj;

	public GetRegulationInfoTransaction(IConnection connection) {
		super("mobile/command.ashx", connection);
	}

	public RegulationObj getRegulationObj() {
		return regulationObj;
	}

	@Override
	public void prepareHeadersAndData(HttpUrlConnectionWrapper conn) {
		super.prepareHeadersAndData(conn);
		conn.setQueryProperty("cmdID", "9");
		conn.setQueryProperty("lang", GProp.appProperties.language.getName());
	}

	/**
	 * A non-zero status throws, so the transaction counts as failed.
	 */
	@Override
	public void postProcessingConnection(HttpUrlConnectionWrapper conn) throws Exception {
		XmlPullParser parser = answerParser(conn);
		// Starts as FINAL_ERROR, so an answer with no status element counts as a failure.
		int status = ResponceState.FINAL_ERROR.bitWise;
		String text = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			if (parser.getName().equals("status")) status = Utils.toInt(parser.nextText(), status);
			else if (parser.getName().equals("regulation")) text = parser.nextText();
		}
		// On failure, regulationObj keeps the result of an earlier successful request, or stays
		// null if there was none.
		if (status != 0) throw new Exception("Regulation info failed: " + status);
		// A status of 0 without a regulation element still builds a RegulationObj, from a null
		// text.
		regulationObj = new RegulationObj(text);
	}
}

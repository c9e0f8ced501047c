/*
 * The caller picks the request kind with setCurrentState and, for signing, setSelectedCos before
 * each connect. prepareHeadersAndData builds the query and resets the answer fields.
 * postProcessingConnection then scans the XML for the status, cos and agreement elements.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.CoS;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lists the CoS offers (GET_COS_LIST) and signs the user to the selected one (SIGN_FOR_COS). When
 * the server asks for an agreement, SIGN_FOR_COS_AND_AGREE signs with the agreement accepted.
 */
public class CosTransaction extends AbstractTransaction {

	public enum CommandState { GET_COS_LIST, SIGN_FOR_COS, SIGN_FOR_COS_AND_AGREE }

	private CommandState currentState = CommandState.GET_COS_LIST;
	private Vector<CoS> cosList = new Vector<CoS>();
	private CoS selectedCos;
	/**
	 * Server status bit flags, where 0 means success. The int defaults to 0, so
	 * isServerStatusSuccess is true before any request.
	 */
	private int status;
	private String agreementText;

	public CosTransaction(IConnection connection) {
		super("mobile/command.ashx", connection);
	}

	public CommandState getCurrentState() { return currentState; }

	public void setCurrentState(CommandState state) { currentState = state; }

	public Vector<CoS> getCosList() { return cosList; }

	public CoS getSelectedCos() { return selectedCos; }

	public void setSelectedCos(CoS cos) { selectedCos = cos; }

	public boolean isServerStatusSuccess() { return status == 0; }

	/**
	 * Tests only the SHOW_AGREEMENT bit, so this can be true while other failure bits are also
	 * set.
	 */
	public boolean isToShowAgreement() { return Utils.isBitWiseAny(status, ResponceState.SHOW_AGREEMENT.bitWise); }

	public String getAgreementText() { return agreementText; }

	@Override
	public void prepareHeadersAndData(HttpUrlConnectionWrapper conn) {
		super.prepareHeadersAndData(conn);
		// Reset so that a reused object never reports an earlier answer.
		status = ResponceState.FINAL_ERROR.bitWise;
		agreementText = null;
		conn.setQueryProperty("cmdID", "5");
		if (currentState != CommandState.GET_COS_LIST) {
			// Without a selection, the cosid parameter is still sent, with an empty value.
			conn.setQueryProperty("cosid", selectedCos == null ? "" : selectedCos.getId());
			if (currentState == CommandState.SIGN_FOR_COS_AND_AGREE) conn.setQueryProperty("agree", "1");
		}
	}

	@Override
	public void postProcessingConnection(HttpUrlConnectionWrapper conn) throws Exception {
		XmlPullParser parser = answerParser(conn);
		Vector<CoS> list = new Vector<CoS>();
		int newStatus = ResponceState.FINAL_ERROR.bitWise;
		// Only start tags matter here; every other event is skipped until the document ends.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			if (parser.getName().equals("status")) newStatus = Utils.toInt(parser.nextText(), newStatus);
			else if (parser.getName().equals("cos")) list.add(CoS.XDeSerialize(parser));
			else if (parser.getName().equals("agreement")) agreementText = parser.nextText();
		}
		// Assigned only after the whole answer has parsed; if parsing throws, status keeps the
		// FINAL_ERROR set in prepareHeadersAndData.
		status = newStatus;
		if (currentState == CommandState.GET_COS_LIST) {
			// A refused list ends in onConnectionError rather than in an empty list.
			if (status != 0) throw new Exception("CoS list failed: " + status);
			// The vector is replaced rather than cleared, so a caller holding the old list sees it
			// unchanged. For the signing states, parsed cos elements are dropped and the earlier
			// offers stay.
			cosList = list;
		}
	}
}

/*
 * Asks the send-link endpoint to deliver app links to a phone number and an e-mail address, then
 * reads the XML reply's status and message. The constructor stores both targets, mapping null to
 * empty. prepareHeadersAndData resets the status and adds both targets as query parameters.
 * postProcessingConnection parses the reply, logs any parse error and marks it as FINAL_ERROR.
 * isSuccess then reports whether the status is zero.
 */
package com.galravo.backup.Protocol;

import android.util.Xml;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server to send application links to a phone number and/or e-mail
 */

public class ShareAppLinks extends AbstractTransaction {

    /**
     * Starts as FINAL_ERROR, so isSuccess is false until a reply sets a status.
     */
    private int mStatus = ResponceState.FINAL_ERROR.bitWise;
    private String mIN_Message = null;
    private String mPhone, mEmail;

    /**
     * Whether the server reported a zero (success) status
     */
    public boolean isSuccess() {
        return mStatus == 0;
    }


    /**
     * Creates a share-links transaction for the send link endpoint.
     * @param conManager ConnectionManger
     * @param phone phone number
     * @param email email
     */
    public ShareAppLinks(IConnection conManager, String phone, String email)  {
        super("mobile/sendlink.aspx", conManager);
        mPhone = phone == null ? "" : phone;
        mEmail = email == null ? "" : email;
    }

    @Override
    public void prepareHeadersAndData(HttpUrlConnectionWrapper connectionWrapper) {
        super.prepareHeadersAndData(connectionWrapper);
        // The status is reset on each request, so a reply without a status tag cannot leave an
        // earlier success standing.
        mStatus = ResponceState.FINAL_ERROR.bitWise;
        connectionWrapper.setQueryProperty("targetmsisdn", this.mPhone);
        connectionWrapper.setQueryProperty("targetemail", this.mEmail);
   }


    @Override
    public void postProcessingConnection(HttpUrlConnectionWrapper connectionWrapper) throws Exception {
        try {
            parseResponse(new ByteArrayInputStream(connectionWrapper.getInputBuffer()));
        } catch (Exception ex) {
            BackupLog.log(Level.SEVERE, "Failed to send share app links", ex);
            mStatus = ResponceState.FINAL_ERROR.bitWise;
        }
    }


    /**
     * Parse response from HttpUrlConnectionWrapper input stream
     *
     * @param input
     * @throws Exception
     */
    public void parseResponse(ByteArrayInputStream input) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");

        boolean isInResponse = false;
        int eventType = parser.getEventType();
        while (eventType != (XmlPullParser.END_DOCUMENT)) {
            if (eventType == (XmlPullParser.START_TAG)) {
                // Tags outside response fall into the empty branch and are skipped.
                if (parser.getName().equalsIgnoreCase("response")) isInResponse = true;
                if (!isInResponse) {
                } else if (parser.getName().equalsIgnoreCase("status")) {
                    // Non-numeric text uses FINAL_ERROR as the fallback passed to Utils.toInt.
                    this.mStatus = Utils.toInt(parser.nextText(), ResponceState.FINAL_ERROR.bitWise);
                } else if (parser.getName().equalsIgnoreCase("message")) {
                    this.mIN_Message = parser.nextText();
                }
            } else if (eventType == (XmlPullParser.END_TAG)) {
                if (parser.getName().equalsIgnoreCase("response")) isInResponse = false;
            }
            eventType = parser.next();
        }
    }

}

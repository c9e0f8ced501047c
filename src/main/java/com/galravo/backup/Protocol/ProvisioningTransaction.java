/*
 * Sends the provisioning command and applies the server's XML reply. prepareHeadersAndData builds
 * the request from global app properties, the OTP login fields and an optional regulation email.
 * postProcessingConnection rejects an empty reply, parses it with parseXmlProvision, reacts to the
 * error bits and then writes the properties. Parsing fills responseState, the status bitmask that
 * ProviderProvisioning reads, and pushes other values into GProp or into the owning provisioning
 * object.
 */
package com.galravo.backup.Protocol;

import android.text.TextUtils;
import android.util.Xml;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.CoS;
import com.galravo.backup.AppData.LastSyncData;
import com.galravo.backup.AppData.RegulationObj;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.network.NetSettings;
import com.galravo.backup.network.RetransmitException;
import com.galravo.backup.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class ProvisioningTransaction extends AbstractTransaction {
	
	public static String XmlTAG = "provision";

	/**
	 * Bitmask of every status in the last parsed reply; each parse resets it to 0.
	 */
	public int responseState = 0;
	public String mCustomMessage = null;
	public final BaseProviderProvisioning provisioning;
	public boolean isToSubscribe = false;

    /**
     * Fetched only for unregistered users in the regulation flow, and stays null if that fetch
     * fails.
     */
    public RegulationObj regulationObj = null;
    private String regulationEmail;
    
	public ProvisioningTransaction(BaseProviderProvisioning provisioning) {
		super("mobile/command.ashx", provisioning);
		this.provisioning = provisioning;
	}
	
	public ProvisioningTransaction doConnection() {
		connect();
		return this;
	}

	@Override
	public void prepareHeadersAndData(HttpUrlConnectionWrapper conn) {
		super.prepareHeadersAndData(conn);

		// The header gets an empty string when no SMS key is stored.
		conn.setRequestProperty("X-SMSKEY",	GProp.appProperties.smsKey == null ? ""	: GProp.appProperties.smsKey);

		conn.setQueryProperty("cmdID", "1");
		conn.setQueryProperty("ver", GProp.APPLICATION_VERSION_NAME);
		conn.setQueryProperty("firstTry", GProp.appProperties.isFirstTry ? "1" : "0");
		conn.setQueryProperty("smskey", GProp.appProperties.smsKey);
		conn.setQueryProperty("firmware", GProp.DEVICE_FINGERPRINT);

		conn.setQueryProperty("lang", GProp.appProperties.language.getName());
        conn.setQueryProperty("get_agr_text", "1");
        conn.setQueryProperty("subscribe", this.isToSubscribe ? "1" : "0");

		// The password is sent only when an OTP password exists. A mobile login adds logintype 2,
		// and loginver is 2 on the PELE network profile or 1 otherwise.
		if (GProp.otpPassword != null && !"".equals(GProp.otpPassword)) {
            conn.setQueryProperty("password", GProp.otpPassword);
        }

        if (GProp.otpMobile != null && !"".equals(GProp.otpMobile)) {
            conn.setQueryProperty("mobile", GProp.otpMobile);
            conn.setQueryProperty("logintype", "2");
            conn.setQueryProperty("loginver", NetSettings.profile == NetSettings.ProfileName.PELE ? "2" : "1");
        }

        // The email is added only after setRegulationEmail has supplied a non-empty value.
        if(!TextUtils.isEmpty(regulationEmail)) {
            conn.setQueryProperty("email", regulationEmail);
        }
	}

	@Override
	public void postProcessingConnection(HttpUrlConnectionWrapper conn)
            throws Exception {

		BackupLog.log(Level.INFO, "Received provisioning: " + (conn.getInputBuffer() == null ? 0 : conn.getInputBuffer().length) + " bytes");
        // A missing or empty body throws before parsing, so nothing is parsed or written for it.
        if(conn.getInputBuffer() == null || conn.getInputBuffer().length <= 0)
            throw new RetransmitException("provisioning response is empty.");
        parseXmlProvision(new ByteArrayInputStream(conn.getInputBuffer()));

        // Only the first matching case acts. FINAL_ERROR clears the saved-credentials flag.
        // Otherwise a login failure or lockout wipes the stored password. Otherwise an
        // unregistered user in the regulation flow gets the regulation info fetched, unless it is
        // already held; a failed fetch is only logged.
        if ((responseState & ResponceState.FINAL_ERROR.bitWise) != 0) {
            GProp.appProperties.isCredentialsSaved = false;
        } else if ((responseState & (ResponceState.INVALID_LOGIN.bitWise | ResponceState.INTRUDER_LOCKOUT.bitWise)) != 0) {
            GProp.appProperties.setPassword("");
        } else if (GProp.ProviderSetting.useRegulationFlowForRegistration() &&
                Utils.isBitWiseAny(responseState, ResponceState.UNREGISTRED.bitWise)) {
            if(regulationObj == null) {
                try {
                    GetRegulationInfoTransaction t = new GetRegulationInfoTransaction(null);
                    t.connect(false);
                    if (t.isFailed()) {
                        throw new Exception("Can't retrieve regulation object");
                    }
                    regulationObj = t.getRegulationObj();
                } catch (Exception e) {
                    BackupLog.log(Level.WARNING, "Get Regulation failure.", e);
                }
            }
        }

		// Runs for every reply that parsed, so keys and flags set by parsing are persisted; an
		// exception thrown earlier skips it.
		GProp.WriteProperties();
	}
	
	public void parseXmlProvision(ByteArrayInputStream input) throws Exception {
		this.responseState = 0;
		this.mCustomMessage = null;

        XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int event = parser.getEventType();
		// These flags track which section element the parser is inside and are cleared at the
		// matching end tag. Child tags are acted on only while inside the provision root.
		boolean isProv = false;
		boolean isStatuses = false;
		boolean isStat = false;
        boolean isAdvertisement = false;
        boolean isIgnoredAccountsTypes = false;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals(XmlTAG)) isProv = true;
				else if (parser.getName().equals("statuses")) isStatuses = true;
				else if (parser.getName().equals("stat")) isStat = true;
                else if (parser.getName().equals("advertisement")) isAdvertisement = true;
                else if (parser.getName().equals("ignored_account_types")) {
                    isIgnoredAccountsTypes = true;
                    // Each ignored_account_types section replaces the earlier set instead of
                    // adding to it.
                    if(GProp.mIgnoredAccountsTypes == null) GProp.mIgnoredAccountsTypes = new HashSet<String>();
                    GProp.mIgnoredAccountsTypes.clear();
                }

				if (isProv) {
					if (isStatuses && parser.getName().equals("status")) {
	                    ResponceState newState = ResponceState.XDeSerialize(parser);
	                    BackupLog.log(Level.INFO, "Received state [" + newState + "] from server");
						// Statuses accumulate: two status elements with bits 1 and 4 give a state
						// of 5.
						this.responseState |= newState.bitWise;
					} else if (isStat && parser.getName().equals("lastsync")) {
						this.provisioning.setLastSyncData(LastSyncData.XDeSerialize(parser));
	                } else if (isAdvertisement && parser.getName().equals("message")) {
	                    this.provisioning.setAdvertisement(parser.nextText());
	                } else if (isIgnoredAccountsTypes && parser.getName().equals("account_type")) {
	                    String accountType = parser.getAttributeValue(null, "name");
	                    if(!TextUtils.isEmpty(accountType)) {
	                        GProp.mIgnoredAccountsTypes.add(accountType);
	                    }
	                } else if (parser.getName().equals("custom_message")) {
	                    this.mCustomMessage = parser.nextText();
	                } else if (parser.getName().equals("ukey")) {
						String uKey = parser.nextText();
						// An empty key in the reply keeps the stored key; the same holds for
						// smskey below.
						if (uKey != null && !uKey.equals(""))
							GProp.appProperties.uKey = uKey;
					} else if (parser.getName().equals("smskey")) {
						String smsKey = parser.nextText();
						if (smsKey != null && !smsKey.equals(""))
							GProp.appProperties.smsKey = smsKey;
					} else if (parser.getName().equals("freespace")) {
	                    // A non-numeric value makes Long.parseLong throw, which aborts the parse.
	                    GProp.appProperties.setServerFreeSpace(Long.parseLong(parser.nextText()));
	                } else if (parser.getName().equals("cos")) {
	                    this.provisioning.setCos(CoS.XDeSerialize(parser));
	                } else if (parser.getName().equals("msisdn")) {
	                    String msisdn = parser.nextText();
						GProp.user_msisdn = msisdn == null ? "" : msisdn.trim();
					} else if (parser.getName().equals("max_file_size")) {
	                    GProp.MAX_FILE_SIZE_TO_UPLOAD = Utils.toLong(parser.nextText());
	                } else if (parser.getName().equals("enable_fastbackup")) {
	                    int val = Utils.toInt(parser.nextText(), 0);
	                    // Only a parsed value of 1 enables fast backup; any other value disables
	                    // it.
	                    GProp.isFastBackupEnabled = (val == 1);
	                }
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (parser.getName().equals(XmlTAG)) isProv = false;
				else if (parser.getName().equals("statuses")) isStatuses = false;
				else if (parser.getName().equals("stat")) isStat = false;
                else if (parser.getName().equals("advertisement")) isAdvertisement = false;
                else if (parser.getName().equals("ignored_account_types")) isIgnoredAccountsTypes = false;
			}
			event = parser.next();
		}
	}

    public void setRegulationEmail(String regulationEmail) {
        this.regulationEmail = regulationEmail;
    }
}

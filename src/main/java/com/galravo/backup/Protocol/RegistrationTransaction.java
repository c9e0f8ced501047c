/*
 * Runs a multi-step registration or password-reset exchange against one server command endpoint.
 * Each public step sets the outgoing fields and a ProtocolState, then calls super.connect(true).
 * prepareHeadersAndData turns that state into query parameters, and postProcessingConnection
 * parses the XML reply into status, message, agreement, transaction id, questions and password
 * policy. Later steps reuse those results: the transaction id is sent back, and the question list
 * is used to check the chosen question id. The reply to VERIFY_OTP decides between a new
 * registration and a password reset, and that choice changes what SET_PASSWORD sends.
 */
package com.galravo.backup.Protocol;

import android.text.TextUtils;
import android.util.Xml;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.PasswordPolicy;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;

import java.io.ByteArrayInputStream;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class RegistrationTransaction extends AbstractTransaction {

    public enum RegistrationStatus {
        UNDEF,
        REGISTER_NEW,
        RESET_PASSWORD
    }

    public enum ProtocolState {
        REQUEST_OTP,
        VERIFY_OTP,
        CONFIRM_AGREEMENT,
        VERIFY_ANSWER,
        SET_PASSWORD
    }

    private static final String DUMMY_QUESTION_ID = "NO_ID";

    /**
     * Holds the status bit flags from the last reply. It starts as FINAL_ERROR, so isFailed is
     * true until a reply sets a status.
     */
    private int mStatus = ResponceState.FINAL_ERROR.bitWise;
    private String mOUT_Mobile = null;
    private String mOUT_OTPToken = null;
    private String mIN_Message = null;
    private String mIN_Agreement = null;

    /**
     * Questions collected from replies. Question equality is by id alone, so parsing keeps at most
     * one entry per id.
     */
    private Vector<Question> mIN_SecretQuestionList = new Vector<Question>();
    private String mOUT_SecretQuestion = null;

    private String mOUT_SecretAnswer = "";

    private String mOUT_Password = "";

    /**
     * Issued by the server and sent back on every later request once it is non-empty.
     */
    private String mTransactionID = "";
    private ProtocolState mProtocolState = ProtocolState.REQUEST_OTP;

    private PasswordPolicy mIN_PasswordPolicy = null;
    /**
     * Stays UNDEF until a VERIFY_OTP reply has been parsed without error.
     */
    private RegistrationStatus mRegistrationStatus = RegistrationStatus.UNDEF;

    /**
     * Whether the server did not report a completed registration
     *
     * @return boolean
     */
    public boolean isFailed() {
        // Uses exact equality, so a status carrying REGISTRED plus any other bit still counts as
        // failed.
        return mStatus != ResponceState.REGISTRED.bitWise;
    }

    /**
     * Get response status
     *
     * @see ResponceState
     *
     * return int Status bit wise information
     */
    public int getResponceState() {
        return mStatus;
    }

    /**
     * Get LastErrorMessage
     *
     * @return String Last received server error message
     */
    public String getMessage() {
        return mIN_Message == null ? "" : mIN_Message.trim();
    }

    public String getAgreement() {
        return mIN_Agreement;
    }

    public Vector<Question> getQuestionList() {
        // Sorts in place by id string order, so "10" sorts before "2". The internal vector itself
        // is returned.
        Collections.sort(mIN_SecretQuestionList, new Comparator<Question>() {
            public int compare(Question question, Question question1) {
                return question.getID().compareTo(question1.getID());
            }
        });
        return mIN_SecretQuestionList;
    }

    /**
     * Creates a registration transaction for the mobile command endpoint.
     *
     */
    public RegistrationTransaction(IConnection manager) {
        super("mobile/command.ashx", manager);
    }

    /**
     * Fill query properties.
     *
     * @param connectionWrapper
     */
    @Override
    public void prepareHeadersAndData(HttpUrlConnectionWrapper connectionWrapper) {
        super.prepareHeadersAndData(connectionWrapper);
        // Every step sends command 8 and the app's language; only the parameters below differ per
        // state.
        connectionWrapper.setQueryProperty("cmdID", "8");
        connectionWrapper.setQueryProperty("lang", GProp.appProperties.language.getName());

        // Omitted on the first request, before the server has issued an id.
        if (!TextUtils.isEmpty(mTransactionID)) {
            connectionWrapper.setQueryProperty("transactionid", mTransactionID);
        }

        switch (mProtocolState) {
            case REQUEST_OTP:
                connectionWrapper.setQueryProperty("username", mOUT_Mobile);
                break;
            case VERIFY_OTP:
                connectionWrapper.setQueryProperty("otp", mOUT_OTPToken);
                break;
            case VERIFY_ANSWER:
                // A question id that was never chosen is sent as an empty string.
                connectionWrapper.setQueryProperty("questionid", mOUT_SecretQuestion == null ? "" : mOUT_SecretQuestion);
                connectionWrapper.setQueryProperty("answer", mOUT_SecretAnswer);
                break;
            case CONFIRM_AGREEMENT:
                connectionWrapper.setQueryProperty("agree", "1");
                break;
            case SET_PASSWORD:

                // In the reset flow no questionid is sent; the answer and password are sent in
                // both flows.
                if (mRegistrationStatus != RegistrationStatus.RESET_PASSWORD) {
                    if (mOUT_SecretQuestion != null) {
                        connectionWrapper.setQueryProperty("questionid", mOUT_SecretQuestion);
                    }
                }
                connectionWrapper.setQueryProperty("answer", mOUT_SecretAnswer);
                connectionWrapper.setQueryProperty("password", mOUT_Password);
                break;
        }
    }

    @Override
    public void postProcessingConnection(HttpUrlConnectionWrapper connectionWrapper) throws Exception {

        // Logs the raw body decoded as UTF-8 before parsing it.
        BackupLog.log(Level.INFO, "Server respond with:\n"+new String(connectionWrapper.getInputBuffer(), "UTF-8"));
        try {
            parseResponse(new ByteArrayInputStream(connectionWrapper.getInputBuffer()));
            // Only the VERIFY_OTP reply sets the registration kind. A status with the UNREGISTRED
            // bit set gives REGISTER_NEW; any other status, including an error, gives
            // RESET_PASSWORD.
            if (mProtocolState == ProtocolState.VERIFY_OTP) {
                if ((mStatus & ResponceState.UNREGISTRED.bitWise) == ResponceState.UNREGISTRED.bitWise) {
                    mRegistrationStatus = RegistrationStatus.REGISTER_NEW;
                } else {
                    mRegistrationStatus = RegistrationStatus.RESET_PASSWORD;
                }
            }
        } catch (Exception ex) {
            // Any parse failure overrides a status already read. Because the exception skips the
            // block above, the registration status is left unchanged.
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

        // Tags count only inside response, and question tags count only inside questions.
        boolean isInResponse = false;
        boolean isQuestions = false;
        int eventType = parser.getEventType();
        while (eventType != (XmlPullParser.END_DOCUMENT)) {
            if (eventType == (XmlPullParser.START_TAG)) {
                if (parser.getName().equalsIgnoreCase("response")) {
                    isInResponse = true;
                }

                if (isInResponse) {
                    if (parser.getName().equalsIgnoreCase("status")) {
                        // FINAL_ERROR is the fallback passed to Utils.toInt for the status text.
                        mStatus = Utils.toInt(parser.nextText(), ResponceState.FINAL_ERROR.bitWise);
                    } else if (parser.getName().equalsIgnoreCase("message")) {
                        mIN_Message = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("agreement")) {
                        mIN_Agreement = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("transactionid")) {
                        mTransactionID = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("questions")) {
                        isQuestions = true;
                    } else if (isQuestions &&
                            parser.getName().equalsIgnoreCase("question")) {
                        // A missing id attribute becomes DUMMY_QUESTION_ID. A repeated id replaces
                        // the earlier entry and moves it to the end. The list is not cleared
                        // between replies.
                        Question q = new Question(parser.getAttributeValue(null, "id"), parser.nextText());
                        if (mIN_SecretQuestionList.contains(q)) {
                            mIN_SecretQuestionList.remove(q);
                        }
                        mIN_SecretQuestionList.add(q);
                    } else if (parser.getName().equalsIgnoreCase("password_policy")) {
                        // The parser is handed over while positioned at the password_policy start
                        // tag.
                        mIN_PasswordPolicy = PasswordPolicy.parseFromXml(parser);
                    }
                }
            } else if (eventType == (XmlPullParser.END_TAG) && isInResponse) {
                if (parser.getName().equalsIgnoreCase("response")) {
                    isInResponse = false;
                } else if (isInResponse && parser.getName().equalsIgnoreCase("questions")) {
                    isQuestions = false;
                }
            }
            // nextText has already moved to the matching end tag, so next() continues after it.
            eventType = parser.next();
        }
    }

    public ProtocolState getProtocolState() {
        return mProtocolState;
    }

    @Override
    public void connect() {
        // Direct connects are blocked because only the step methods set the state and fields that
        // the request building reads.
        throw new RuntimeException("Use helper functions for this class");
    }

    @Override
    public void connect(boolean async) {
        throw new RuntimeException("Use helper functions for this class");
    }

    public void requestOTP(String mobile) throws ProtocolException {
        // Null becomes empty and the input is trimmed. Empty input is rejected before any field or
        // state changes.
        String preparedMobile = prepareInput(mobile);
        if (TextUtils.isEmpty(preparedMobile)) {
            throw new ProtocolException("Phone number must not be empty");
        }
        mOUT_Mobile = preparedMobile;
        mProtocolState = ProtocolState.REQUEST_OTP;
        super.connect(true);
    }

    public void verifyOTP(String otpToken) throws ProtocolException {
        String preparedToken = prepareInput(otpToken);
        if (TextUtils.isEmpty(preparedToken)) {
            throw new ProtocolException("OTP token must not be empty");
        }
        mOUT_OTPToken = preparedToken;
        mProtocolState = ProtocolState.VERIFY_OTP;
        super.connect(true);
    }

    /**
     * Sends only agree=1, with no local checks.
     */
    public void confirmAgreement() {
        mProtocolState = ProtocolState.CONFIRM_AGREEMENT;
        super.connect(true);
    }

    /**
     * The question id must be null, DUMMY_QUESTION_ID or an id in the list. For example, with ids
     * "1" and "2" in the list, "3" throws. A trimmed answer that is empty also throws.
     */
    private void setSecretAnswer(String questionId, String answer) throws ProtocolException {
        answer = prepareInput(answer);
        if (!DUMMY_QUESTION_ID.equals(questionId) && questionId != null
                && !mIN_SecretQuestionList.contains(new Question(questionId, ""))) {
            throw new ProtocolException("Question ID: " + questionId + " is out of question list bounds");
        }
        if (TextUtils.isEmpty(answer)) {
            throw new ProtocolException("Secret answer must not be empty");
        }
        mOUT_SecretQuestion = questionId;
        mOUT_SecretAnswer = answer;
    }

    public void verifySecretAnswer() throws ProtocolException {
        // Re-checks the values stored by setUserQuestionId and setUserAnswer, so those must be
        // called first or the empty default answer makes this throw.
        setSecretAnswer(mOUT_SecretQuestion, mOUT_SecretAnswer);
        mProtocolState = ProtocolState.VERIFY_ANSWER;
        super.connect(true);
    }

    /**
     * An id not in the list is ignored, and the earlier selection stays.
     */
    public void setUserQuestionId(String questionId) {
        final Question lookup = new Question(questionId, "");
        if (mIN_SecretQuestionList.contains(lookup)) {
            mOUT_SecretQuestion = questionId;
        }
    }

    public void setUserAnswer(String answer) {
        // Not checked here; verifySecretAnswer performs the check.
        mOUT_SecretAnswer = prepareInput(answer);
    }

    /**
     * The stored question and answer are sent along with the password, without being re-checked.
     */
    public void setUserPassword(String password) throws ProtocolException {
        String preparedPassword = prepareInput(password);
        if (TextUtils.isEmpty(preparedPassword)) {
            throw new ProtocolException("Field 'password' must not be empty");
        }
        mOUT_Password = preparedPassword;
        mProtocolState = ProtocolState.SET_PASSWORD;
        super.connect(true);
    }

    private String prepareInput(String s) {
        if (s == null) {
            s = "";
        }
        s = s.trim();
        return s;
    }

    public RegistrationStatus getRegistrationStatus() {
        return mRegistrationStatus;
    }

    public PasswordPolicy getPasswordPolicy() {
        return mIN_PasswordPolicy;
    }

    public static class Question {
        String id;
        String value;

        public Question(String id, String value) {
            // Null ids are mapped to DUMMY_QUESTION_ID, so equals and hashCode never see a null
            // id. The value may stay null.
            this.id = id == null ? DUMMY_QUESTION_ID : id;
            this.value = value;
        }

        @Override
        public String toString() {
            return value == null ? "" : value;
        }

        public String getID() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Question)) return false;

            Question question = (Question) o;

            // The value is ignored, which lets new Question(id, "") serve as a lookup key.
            if (!this.id.equals(question.id)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }
    }
}

/*
 * Drives the registration wizard, the login screen and the forgotten-password path end to end
 * under Robolectric. It runs them against a BackupServer started for each test, then checks both
 * the screens and the accounts the server holds. Each test is written as user steps: helpers such
 * as typeNumber, requestCode, enterCode, setPassword and dialog press views and wait with
 * Await.until for the expected page, field state or dialog before the next step.
 * NetSettings.serverUrl, GProp and the static credentials in HttpUrlConnectionWrapper outlive a
 * test. For that reason setUp points the URL at the new server and calls fresh(), and tearDown
 * stops the server. The last tests call PasswordPolicy, RegistrationTransaction and
 * AbstractTransaction directly.
 */
package com.galravo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.AppData.PasswordPolicy;
import com.galravo.backup.AppData.PasswordPolicy.VerificationResult;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.RegistrationWizard;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.RegistrationTransaction;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.network.NetSettings;
import com.galravo.backup.network.RetransmitException;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import backupserver.Account;
import backupserver.BackupServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * NUMBER is the valid phone number used throughout. GOOD is a password that
	 * passwordPolicyRules shows the policy accepts. HOME is the action expected on the intent
	 * started once the user is in.
	 */
	private static final String NUMBER = "0521234567", GOOD = "Tulip4me", HOME = "com.cellcom.backup.Home";
	private BackupServer server;

	@Before
	public void setUp() throws Exception {
		// The server is asked for port 0 and its real port is read back through getPort, so the
		// URL always matches whatever port it reports.
		server = BackupServer.start(0, Paths.get("stubs/data"));
		NetSettings.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
		// Static app state left by an earlier test would leak into this one, so it is reset here
		// as if the process had just started.
		fresh();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersNewAccount() {
		RegistrationWizard rw = launch(launcher());
		click(rw, s(R.string.coreui_register));
		// Five digits are refused on the screen before any request: the invalid-number dialog
		// appears, and dialog() closes it with OK.
		typeNumber(rw, "12345");
		dialog(R.string.DIALOG_OTP_INVALID_MSISDN, R.string.OK);
		String code = requestCode(rw, NUMBER);
		// A wrong code leaves the wizard on the OTP page and shows the verify-invalid dialog; the
		// real code read from the outbox then moves it on.
		enterCode(rw, "000000");
		dialog(R.string.DIALOG_OTP_VERIFY_INVALID, R.string.OK);
		enterCode(rw, code);
		// pages() renders the pager adapter's titles with List.toString, so the wizard's steps so
		// far can be compared as one string.
		Await.until(() -> pages(rw).equals("[OTP, AGREEMENT]"));
		assertEquals(1, pager(rw).getCurrentItem());
		assertTrue(text(rw, R.id.rwp_tv_agreement).startsWith("Terms of the backup service"));
		click(rw, R.id.rwp_btn_right);
		Await.until(() -> pages(rw).equals("[OTP, AGREEMENT, SECRET_QUESTION]") && pager(rw).getCurrentItem() == 2);
		ListView questions = rw.findViewById(R.id.rwp_question_list);
		// A new account is offered four questions; clicking position 1 picks the second, which the
		// server later stores as question id "2".
		assertEquals(4, questions.getCount());
		questions.performItemClick(null, 1, 1);
		type(rw, R.id.rwp_question_et_answer, "Haifa");
		click(rw, R.id.rwp_btn_right);
		assertEquals("[OTP, AGREEMENT, SECRET_QUESTION, PASSWORD]", pages(rw));
		// A retype that differs is caught before the policy check; the next pair matches but is
		// rejected by the policy.
		setPassword(rw, GOOD, GOOD + "x");
		dialog(R.string.DIALOG_SET_PASSWORD_NOT_MATCH, R.string.OK);
		setPassword(rw, "abc4567", "abc4567");
		dialog(R.string.DIALOG_SET_PASSWORD_NOT_VERIFIED, R.string.OK);
		// Checking the save box first asks for confirmation; Accept keeps it checked, which shows
		// at the end as isCredentialsSaved.
		click(rw, R.id.rwp_password_chb_save_credentials);
		dialog(R.string.DIALOG_CONFIRM_CREDENTIALS_SECURITY, R.string.Accept);
		setPassword(rw, GOOD, GOOD);
		// Success is the wizard finishing and starting HOME. The server's account then holds the
		// password, the question and the agreement, and the wrapper's static login is the number.
		Await.until(rw::isFinishing);
		assertEquals(HOME, shadowOf(rw).getNextStartedActivity().getAction());
		Account account = server.accounts.get(NUMBER);
		assertEquals(GOOD, account.password);
		assertEquals("2", account.questionId);
		assertTrue(account.agreed);
		assertEquals(NUMBER, HttpUrlConnectionWrapper.mLogin);
		assertTrue(GProp.appProperties.isCredentialsSaved);
	}

	@Test
	public void resetsForgottenPassword() {
		// A known account that already agreed makes the wizard skip the agreement page and offer
		// only that account's one question.
		Account known = new Account();
		known.msisdn = NUMBER;
		known.password = "Old4pass";
		known.questionId = "3";
		known.answer = "Haifa";
		known.agreed = true;
		server.accounts.put(NUMBER, known);
		LoginActivity login = login();
		click(login, R.id.tv_lalogin_forgetpassword);
		RegistrationWizard rw = launch(shadowOf(login).getNextStartedActivity());
		enterCode(rw, requestCode(rw, NUMBER));
		Await.until(() -> pages(rw).equals("[OTP, SECRET_QUESTION]"));
		assertEquals(1, ((ListView) rw.findViewById(R.id.rwp_question_list)).getCount());
		type(rw, R.id.rwp_question_et_answer, "Paris");
		click(rw, R.id.rwp_btn_right);
		dialog(R.string.DIALOG_VERIFY_ANSWER_INVALID, R.string.OK);
		// Lower-case "haifa" is accepted against the stored "Haifa", so this comparison ignores
		// case.
		type(rw, R.id.rwp_question_et_answer, "haifa");
		click(rw, R.id.rwp_btn_right);
		Await.until(() -> pages(rw).equals("[OTP, SECRET_QUESTION, PASSWORD]"));
		setPassword(rw, GOOD, GOOD);
		Await.until(rw::isFinishing);
		assertEquals(HOME, shadowOf(rw).getNextStartedActivity().getAction());
		// known is the very object placed in the server's map, so the reset shows directly in its
		// password field.
		assertEquals(GOOD, known.password);
		assertEquals(GOOD, HttpUrlConnectionWrapper.mPassword);
	}

	@Test
	public void logsInAndSavedCredentialsComeBackOnNextStart() {
		LoginActivity login = login();
		type(login, R.id.et_lalogin_username, "12345");
		click(login, R.id.btn_lalogin_login);
		dialog(R.string.DIALOG_OTP_INVALID_MSISDN, R.string.OK);
		type(login, R.id.et_lalogin_username, NUMBER);
		click(login, R.id.btn_lalogin_login);
		// A number without a password does not log in; the screen stays open.
		assertFalse(login.isFinishing());
		CheckBox save = login.findViewById(R.id.chb_lalogin_save_credantials);
		save.performClick();
		// Declining the confirmation leaves the box unchecked; only Accept checks it.
		dialog(R.string.DIALOG_CONFIRM_CREDENTIALS_SECURITY, R.string.Decline);
		assertFalse(save.isChecked());
		save.performClick();
		dialog(R.string.DIALOG_CONFIRM_CREDENTIALS_SECURITY, R.string.Accept);
		assertTrue(save.isChecked());
		type(login, R.id.et_lalogin_password, GOOD);
		click(login, R.id.btn_lalogin_login);
		assertTrue(login.isFinishing());
		assertEquals(HOME, shadowOf(login).getNextStartedActivity().getAction());

		fresh(); // the process ends; the next start logs in at once
		RegistrationWizard rw = launch(launcher());
		// With saved credentials the wizard finishes at once, goes HOME and has put the stored
		// login and password into the wrapper.
		assertTrue(rw.isFinishing());
		assertEquals(HOME, shadowOf(rw).getNextStartedActivity().getAction());
		assertEquals(NUMBER, HttpUrlConnectionWrapper.mLogin);
		assertEquals(GOOD, HttpUrlConnectionWrapper.mPassword);

		// Logging in with the save box left unchecked forgets them.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fields come prefilled from the saved credentials, so pressing login without typing
		// still succeeds.
		click(login, R.id.btn_lalogin_login);
		assertTrue(login.isFinishing());
		fresh();
		// Because the box was unchecked on that login, the next start no longer logs in by itself.
		assertFalse(launch(launcher()).isFinishing());
	}

	@Test
	public void passwordPolicyRules() throws Exception {
		// The same policy file the server's data directory holds is parsed through policy().
		PasswordPolicy p = policy(new String(Files.readAllBytes(Paths.get("stubs/data/password_policy.xml")), "UTF-8"));
		assertEquals(VerificationResult.VERIFIED, p.verifyPassword(GOOD));
		assertEquals(VerificationResult.FAILED_LENGTH, p.verifyPassword("a1b2"));
		assertEquals(VerificationResult.FAILED_ABC_SEQUENCE, p.verifyPassword("xy789zq"));
		assertEquals(VerificationResult.FAILED_ABC_SEQUENCE, p.verifyPassword("k4fedx"));
		assertEquals(VerificationResult.FAILED_QWERTY_SEQUENCE, p.verifyPassword("4a1sdx"));
		assertEquals(VerificationResult.FAILED_REGEXP_OR_TYPES, p.verifyPassword("two words4"));
		assertEquals(VerificationResult.FAILED_REGEXP_OR_TYPES, p.verifyPassword("NoDigitsHere"));
		// Keys no keyboard types are left out of the keyboard-run check.
		p = policy("<password_policy min=\"4\" check_sequence=\"96\"></password_policy>");
		assertEquals(VerificationResult.VERIFIED, p.verifyPassword("\u05e9\u05dc\u05d5\u05dd"));
		assertEquals(VerificationResult.FAILED_QWERTY_SEQUENCE, p.verifyPassword("\u05e9rew"));
		// SPECIAL_CHARS_MUST's expression accepts '-' and rejects '(' in these two cases.
		assertTrue("a-b".matches(PasswordPolicy.PasswordRestrictionType.SPECIAL_CHARS_MUST.regExp));
		assertFalse("a(b".matches(PasswordPolicy.PasswordRestrictionType.SPECIAL_CHARS_MUST.regExp));
	}

	@Test
	public void questionWithoutIdIsKept() throws Exception {
		RegistrationTransaction rt = new RegistrationTransaction(null);
		rt.parseResponse(new ByteArrayInputStream("<response><questions><question>Pet?</question><question id=\"1\">City?</question></questions></response>".getBytes("UTF-8")));
		// The question without an id is kept, and it is listed after the one with id 1.
		assertEquals("[City?, Pet?]", rt.getQuestionList().toString());
	}

	@Test
	public void cancelledWaitStaysOnPageAndFailedRequestShowsItsDialog() throws Exception {
		RegistrationWizard rw;
		// The socket accepts queued connections, with a backlog of 1, but never reads or answers,
		// so the OTP request hangs and the wait dialog stays up.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetSettings.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			rw = launch(launcher());
			click(rw, s(R.string.coreui_register));
			typeNumber(rw, NUMBER);
			Await.until(() -> showing(R.string.Please_wait) != null);
			Dialog wait = showing(R.string.Please_wait);
			// Cancelling the wait dialog brings up no other dialog and keeps the token field
			// disabled, so the user stays on the number step.
			wait.cancel();
			Await.until(() -> !wait.isShowing());
			assertEquals(wait, ShadowDialog.getLatestDialog());
			assertFalse(((EditText) rw.findViewById(R.id.rwp_otp_token)).isEnabled());
		}
		// The socket is closed once the try block ends, so this request fails at once and shows
		// the failure dialog. The page list stays [OTP].
		typeNumber(rw, NUMBER); // nothing listens there now
		dialog(R.string.DIALOG_OTP_REQUEST_FAILURE, R.string.OK);
		assertEquals("[OTP]", pages(rw));
	}

	@Test
	public void transactionRetransmitsBoundedlyAndAborts() throws Exception {
		List<String> calls = new ArrayList<String>();
		AbstractTransaction t = probe(calls);
		// connect(false) returns only when done. The log shows three replies and then an error
		// carrying the last exception's message "again", so a transaction whose every answer asks
		// to be resent gives up after three sends. It then reports failure, without
		// onConnectionEnd, and its response is INVALID_RESPONCE.
		t.connect(false);
		String answer = "<response><status>1</status></response>";
		assertEquals("[start, " + answer + ", " + answer + ", " + answer + ", error again]", calls.toString());
		assertTrue(t.isFailed());
		assertEquals(AbstractTransaction.ServerResponse.INVALID_RESPONCE, t.getServerResponse());
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetSettings.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			calls.clear();
			// connect() returns before the request ends, so the test waits for onConnectionStart
			// before aborting. The abort yields only onConnectionAborted, with no error or end,
			// and still marks the transaction failed.
			t.connect();
			Await.until(() -> calls.contains("start"));
			t.abort();
			Await.until(() -> calls.size() > 1);
			assertEquals("[start, aborted]", calls.toString());
			assertTrue(t.isFailed());
		}
	}

	/** A request to cmdID 8 whose every answer asks to be sent again. */
	private static AbstractTransaction probe(final List<String> calls) {
		// Each reply's raw bytes are logged before RetransmitException is thrown. The calls list
		// therefore records one entry per send, followed by whichever callback closes the attempt.
		return new AbstractTransaction("mobile/command.ashx", new AbstractTransaction.IConnection<AbstractTransaction>() {
			public void onConnectionStart(AbstractTransaction t) { calls.add("start"); }
			public void onConnectionEnd(AbstractTransaction t) { calls.add("end"); }
			public void onConnectionError(AbstractTransaction t, Exception e) { calls.add("error " + e.getMessage()); }
			public void onConnectionAborted(AbstractTransaction t) { calls.add("aborted"); }
		}) {
			@Override
			public void prepareHeadersAndData(HttpUrlConnectionWrapper w) {
				w.setQueryProperty("cmdID", "8");
			}

			@Override
			public void postProcessingConnection(HttpUrlConnectionWrapper w) throws Exception {
				calls.add(new String(w.getInputBuffer(), "UTF-8"));
				throw new RetransmitException("again");
			}
		};
	}

	// --- the user's steps

	/** A new process: the app's state is gone, stored preferences stay. */
	private static void fresh() {
		// Only in-memory state is dropped. Preferences stay, which lets the saved-credentials test
		// see its login survive. Clearing the wrapper's credentials means any later value there
		// was set by the app again.
		GProp.low_memory_application_close_indicator = null;
		GProp.appProperties = new GProp.AppProperties();
		HttpUrlConnectionWrapper.mLogin = HttpUrlConnectionWrapper.mPassword = null;
	}

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galravo.backup");
	}

	/** Starts the wizard and hands it the Play services check's result. */
	private static RegistrationWizard launch(Intent intent) {
		RegistrationWizard rw = Robolectric.buildActivity(RegistrationWizard.class, intent).setup().get();
		// setup starts the check for a result. Its intent is taken and the started list cleared,
		// so later getNextStartedActivity calls see only screens the wizard opens after the check.
		// Then RESULT_OK is delivered as if the check passed.
		Intent check = shadowOf(rw).getNextStartedActivityForResult().intent;
		shadowOf(rw).clearNextStartedActivities();
		shadowOf(rw).receiveResult(check, Activity.RESULT_OK, null);
		Await.until(() -> true);
		return rw;
	}

	private LoginActivity login() {
		RegistrationWizard rw = launch(launcher());
		click(rw, s(R.string.Login));
		// Pressing Login on the wizard starts the login screen; that started intent is used to
		// build it.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(rw).getNextStartedActivity()).setup().get();
	}

	private static void typeNumber(RegistrationWizard rw, String number) {
		EditText msisdn = rw.findViewById(R.id.rwp_otp_msisdn);
		msisdn.setText(number);
		// The field must be able to take focus before the wizard's right button is pressed.
		assertTrue(msisdn.requestFocus());
		click(rw, R.id.rwp_btn_right);
	}

	/** Asks for a code and reads it from the "SMS". */
	private String requestCode(RegistrationWizard rw, String number) {
		// Counting the outbox first lets get(sent) pick this request's message even when earlier
		// ones were sent.
		int sent = server.outbox.size();
		typeNumber(rw, number);
		Await.until(() -> rw.findViewById(R.id.rwp_otp_token).isEnabled());
		String sms = server.outbox.get(sent);
		// The code is the message's last six characters; a message ending "…123456" yields
		// "123456".
		return sms.substring(sms.length() - 6);
	}

	private static void enterCode(RegistrationWizard rw, String code) {
		EditText token = rw.findViewById(R.id.rwp_otp_token);
		token.setText(code);
		assertTrue(token.requestFocus());
		click(rw, R.id.rwp_btn_right);
	}

	private static void setPassword(RegistrationWizard rw, String password, String retype) {
		type(rw, R.id.rwp_password_et_password, password);
		type(rw, R.id.rwp_password_et_password_retype, retype);
		click(rw, R.id.rwp_btn_right);
	}

	/** Waits for the dialog saying message, then presses its button. */
	private static void dialog(int message, int button) {
		Await.until(() -> showing(message) != null);
		// The button is found by its label text inside this dialog's views, and a missing button
		// fails the assertion.
		View target = find(showing(message).getWindow().getDecorView(), s(button));
		assertNotNull(target);
		target.performClick();
		// Waiting until the message is gone keeps the next step from seeing this dialog as still
		// open.
		Await.until(() -> showing(message) == null);
	}

	private static Dialog showing(int message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is looked at, and it counts only while it is showing and contains
		// the message text.
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), s(message)) != null ? d : null;
	}

	// --- views

	private static String pages(RegistrationWizard rw) {
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < pager(rw).getAdapter().getCount(); i++) {
			titles.add(pager(rw).getAdapter().getPageTitle(i));
		}
		return titles.toString();
	}

	private static ViewPager pager(Activity a) {
		return a.findViewById(R.id.rwp_pager);
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Await.until(() -> true);
	}

	private static void click(Activity a, String label) {
		find(a.getWindow().getDecorView(), label).performClick();
		Await.until(() -> true);
	}

	private static View find(View v, String text) {
		// The search is depth first. Any TextView, including buttons and check boxes, matches on
		// exact text, and isShown skips hidden views. The first match in child order wins, and
		// null means none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static PasswordPolicy policy(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// nextTag moves the parser onto the root start tag before parseFromXml reads it.
		parser.nextTag();
		return PasswordPolicy.parseFromXml(parser);
	}
}

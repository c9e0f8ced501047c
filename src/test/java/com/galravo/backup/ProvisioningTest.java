/*
 * Tests login and provisioning end to end against a local BackupServer that runs on a fresh port
 * for each test, reached through NetSettings.serverUrl. The server knows one account with a
 * number, password and class of service. Helpers walk the launcher, registration wizard and login
 * screen, hand ConnectionService's binder to the screens, then answer dialogs by their text while
 * Await runs the main looper. Other tests feed ProviderProvisioning a statuses reply through its
 * transaction's parser and onConnectionEnd, then check which dialogs follow and whether the main
 * screen goes on or finishes.
 */
package com.galravo.backup;

import static org.junit.Assert.*;
import static com.galravo.backup.Await.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.DispManager;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.RegistrationWizard;
import com.galravo.backup.Protocol.ProviderProvisioning;
import com.galravo.backup.Protocol.ProvisioningTransaction;
import com.galravo.backup.Protocol.ResponceState;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.network.NetSettings;

import java.io.ByteArrayInputStream;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backupserver.Account;
import backupserver.BackupServer;

/** Home and provisioning: login to the main screen, ProviderProvisioning's flags, the parse. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
	private static final String NUMBER = "0521234567", PASSWORD = "Secret12";
	private final Application app = RuntimeEnvironment.getApplication();
	private BackupServer server;
	private Account account = new Account();
	private ConnectionService service;

	@Before
	public void setUp() throws Exception {
		// The port is read back with getPort to build the URL, which ends in '/'.
		server = BackupServer.start(0, Paths.get("stubs/data"));
		NetSettings.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
		account.msisdn = NUMBER;
		account.password = PASSWORD;
		account.cosId = "plus";
		server.accounts.put(NUMBER, account);
		// Static app state is cleared so that no stored credentials or flags carry over. Roaming
		// and auto start stay off unless a test turns them on.
		GProp.low_memory_application_close_indicator = null;
		GProp.appProperties = new GProp.AppProperties();
		GProp.IS_AUTO_START = GProp.isToPermitRoaming = false;
		HttpUrlConnectionWrapper.mLogin = HttpUrlConnectionWrapper.mPassword = null;
	}

	@After
	public void tearDown() {
		// Stopping the server lets the next test start its own.
		server.stop();
	}

	@Test
	public void loginFromLauncherReachesHomeOrItsDialog() {
		// An unknown number brings the not-registered dialog; Close finishes home and starts the
		// wizard.
		DispManager home = login(loginScreen(launcher()), "0529999999", PASSWORD);
		answer(s(R.string.user_not_registered), R.string.Close);
		assertTrue(home.isFinishing());
		Intent wizard = shadowOf(app).getNextStartedActivity();
		assertEquals(RegistrationWizard.class.getName(), wizard.getComponent().getClassName());

		// A wrong password brings the invalid-login dialog, and Close leads back to the login
		// screen.
		home = login(loginScreen(wizard), NUMBER, "wrong");
		answer(s(R.string.Invalid_login_details), R.string.Close);
		assertTrue(home.isFinishing());
		Intent loginAgain = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());

		// This app is older than the server's current version: the notice can be passed.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		DispManager main = login(loginAgain, NUMBER, PASSWORD);
		answer("A new version of the app is available.", R.string.Cancel);
		// Visible entries mean provisioning went on past the update notice.
		Await.until(() -> entries(main) == View.VISIBLE);
		assertFalse(main.isFinishing());
		// The class of service comes from the account's cosId, and the uKey is the server's. Free
		// space is 10 << 30 = 10737418240 bytes.
		assertEquals("plus", service.currentCoS.getId());
		assertEquals(account.ukey, GProp.appProperties.uKey);
		assertEquals(10L << 30, GProp.appProperties.getServerFreeSpace());
		main.findViewById(R.id.dm_log).performClick();
		assertEquals("com.galravo.backup.DispLogic.LogAct", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstFlagInPriorityShowsItsDialog() throws Exception {
		// With four flags at once, the dialogs come one at a time in this order: update,
		// agreement, then lockout. INVALID_LOGIN brings no dialog before the lockout's Close ends
		// the app.
		ProviderProvisioning pp = provisioned();
		feed(pp, status("INVALID_LOGIN", null) + status("INTRUDER_LOCKOUT", null) + status("SHOW_AGREEMENT", "Terms")
				+ "<status url=\"http://127.0.0.1/u\" message=\"Update\">UPDATE_VERSION</status>");
		answer("Update", R.string.Cancel);
		answer("Terms", R.string.Accept);
		// Accepting the agreement is stored in the app properties.
		assertTrue(GProp.appProperties.isAgreementAccepted);
		answer(s(R.string.DIALOG_INTRUDER_LOCKOUT), R.string.Close);
		assertTrue(DispManager.mainActivity.isFinishing());

		// An unsupported version without a URL is a final error, which ends the app.
		pp = provisioned();
		// BLOCKED arrives too, but the dialog shown is the procedure failure.
		feed(pp, status("UNSUPPORTED_VERSION", "Old") + status("BLOCKED", "Blocked"));
		answer(s(R.string.Procedure_failure), R.string.OK);
		assertTrue(DispManager.mainActivity.isFinishing());
	}

	@Test
	public void tempErrorRetriesOnOk() throws Exception {
		ProviderProvisioning pp = provisioned();
		// The first transaction is kept to prove that OK starts a new one.
		ProvisioningTransaction first = pp.provCon;
		// The server's class of service is changed so the retry's own result can be seen.
		account.cosId = "premium";
		// A flag without a branch of its own counts as a temporary error.
		feed(pp, status("REGISTRED", null));
		answer(s(R.string.Procedure_failure), R.string.OK);
		Await.until(() -> "premium".equals(service.currentCoS.getId()));
		assertNotSame(first, pp.provCon);
		assertFalse(DispManager.mainActivity.isFinishing());
	}

	@Test
	public void abroadGoesOnOnlyWhenRoamingIsPermitted() throws Exception {
		GProp.isToPermitRoaming = true;
		ProviderProvisioning pp = provisioned();
		// The entries are hidden first, so seeing them again proves provisioning went on after the
		// notice.
		DispManager.mainActivity.findViewById(R.id.dm_entries).setVisibility(View.GONE);
		feed(pp, status("IS_ABROAD", null));
		answer(s(R.string.Please_Note), R.string.OK);
		assertEquals(View.VISIBLE, entries(DispManager.mainActivity));

		GProp.isToPermitRoaming = false;
		feed(pp, status("IS_ABROAD", null));
		// When roaming is not permitted, the notice offers no Cancel and its OK ends the app.
		assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s(R.string.Cancel)));
		answer(s(R.string.Please_Note), R.string.OK);
		assertTrue(DispManager.mainActivity.isFinishing());
	}

	@Test
	public void updateIsSkippedOnAutoStart() throws Exception {
		GProp.IS_AUTO_START = true;
		ProviderProvisioning pp = provisioned();
		DispManager.mainActivity.findViewById(R.id.dm_entries).setVisibility(View.GONE);
		feed(pp, "<status url=\"http://127.0.0.1/u\" message=\"Update\">UPDATE_VERSION</status>");
		// On auto start the update is skipped: the entries come back and no update dialog appears.
		assertEquals(View.VISIBLE, entries(DispManager.mainActivity));
		assertNull(showing("Update"));
	}

	@Test
	public void parseFoldsStatusesAndStoresAccountData() throws Exception {
		// An old smsKey is set to check that an empty smskey element does not overwrite it.
		GProp.appProperties.smsKey = "old";
		ConnectionService s = Robolectric.buildService(ConnectionService.class).create().get();
		ProviderProvisioning pp = new ProviderProvisioning(s);
		ProvisioningTransaction t = new ProvisioningTransaction(pp);
		// This earlier value is replaced, not ORed: the result is only UPDATE_VERSION |
		// INVALID_LOGIN, 32 | 512 = 544.
		t.responseState = ResponceState.BLOCKED.bitWise;
		t.parseXmlProvision(new ByteArrayInputStream(("<provision><statuses><status url=\"http://u\">UPDATE_VERSION</status>"
				+ "<status>INVALID_LOGIN</status></statuses><ukey>K1</ukey><smskey></smskey><freespace>1024</freespace>"
				+ "<cos id=\"basic\" name=\"Basic\" quota=\"1 GB\" price=\"Free\">All</cos><msisdn> 0521234567 </msisdn>"
				+ "<max_file_size>77</max_file_size><enable_fastbackup>1</enable_fastbackup><custom_message>Hi</custom_message>"
				+ "<stat><lastsync time=\"1700000000000\"/></stat><advertisement><message>Ad</message></advertisement>"
				+ "<ignored_account_types><account_type name=\"com.x\"/></ignored_account_types></provision>").getBytes("UTF-8")));
		assertEquals(ResponceState.UPDATE_VERSION.bitWise | ResponceState.INVALID_LOGIN.bitWise, t.responseState);
		// The URL is kept on the enum constant itself, which is shared by every later parse.
		assertEquals("http://u", ResponceState.UPDATE_VERSION.getURL());
		assertEquals("K1", GProp.appProperties.uKey);
		assertEquals("old", GProp.appProperties.smsKey);
		assertEquals(1024, GProp.appProperties.getServerFreeSpace());
		assertEquals("basic", s.currentCoS.getId());
		// The msisdn is stored without its surrounding spaces.
		assertEquals("0521234567", GProp.user_msisdn);
		assertEquals(77, GProp.MAX_FILE_SIZE_TO_UPLOAD);
		assertTrue(GProp.isFastBackupEnabled);
		assertEquals("Hi", t.mCustomMessage);
		assertEquals(1700000000000L, pp.lastSyncData.time);
		assertEquals("Ad", pp.advertisement);
		assertTrue(GProp.mIgnoredAccountsTypes.contains("com.x"));
	}

	// --- the app's way in

	private static Intent launcher() {
		// The package's launcher intent, which opens the registration wizard.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galravo.backup");
	}

	/** Starts the wizard, answers its Play services check and picks Login on its home view. */
	private Intent loginScreen(Intent wizard) {
		RegistrationWizard rw = Robolectric.buildActivity(RegistrationWizard.class, wizard).setup().get();
		// The wizard starts an activity for a result at setup. Answering it with RESULT_OK lets
		// the wizard show its home view, and clearing the started list leaves the Login click's
		// intent next.
		Intent check = shadowOf(rw).getNextStartedActivityForResult().intent;
		shadowOf(rw).clearNextStartedActivities();
		shadowOf(rw).receiveResult(check, Activity.RESULT_OK, null);
		find(rw.getWindow().getDecorView(), s(R.string.Login)).performClick();
		return shadowOf(rw).getNextStartedActivity();
	}

	/** Logs in on the login screen and opens the screen the Home action names. */
	private DispManager login(Intent loginScreen, String number, String password) {
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
		((EditText) la.findViewById(R.id.et_lalogin_username)).setText(number);
		((EditText) la.findViewById(R.id.et_lalogin_password)).setText(password);
		la.findViewById(R.id.btn_lalogin_login).performClick();
		// The login button's started intent names the Home screen, which open then builds.
		return open(shadowOf(la).getNextStartedActivity());
	}

	/** Robolectric starts no bound service: the service's first bind is handed to the screens. */
	private DispManager open(Intent home) {
		// The service is created by hand and its binder is registered for the bind intent, so the
		// screens bind to it. onBind also posts the start of provisioning to the main looper.
		service = Robolectric.buildService(ConnectionService.class).create().get();
		Intent bind = new Intent(app, ConnectionService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		// Checks that the Home action resolves to DispManager before building it.
		String screen = app.getPackageManager().resolveActivity(home, 0).activityInfo.name;
		assertEquals(DispManager.class.getName(), screen);
		return Robolectric.buildActivity(DispManager.class, home).setup().get();
	}

	/** A logged-in main screen after provisioning; its provisioning. */
	private ProviderProvisioning provisioned() {
		GProp.init(app);
		// Credentials are set directly, so the login screens are skipped.
		HttpUrlConnectionWrapper.mLogin = NUMBER;
		HttpUrlConnectionWrapper.mPassword = PASSWORD;
		DispManager home = open(new Intent("com.cellcom.backup.Home"));
		// Visible entries show that the first provisioning has finished.
		Await.until(() -> entries(home) == View.VISIBLE);
		return service.provisioning;
	}

	/** Hands the provisioning a reply with these statuses, as its transaction does. */
	private static void feed(ProviderProvisioning pp, String statuses) throws Exception {
		// Parses the reply into the current transaction, then ends it the way a finished
		// connection would.
		pp.provCon.parseXmlProvision(new ByteArrayInputStream(("<provision><statuses>" + statuses + "</statuses></provision>").getBytes("UTF-8")));
		pp.onConnectionEnd(pp.provCon);
	}

	private static String status(String name, String message) {
		// The message attribute is written only when one is given.
		return "<status" + (message == null ? "" : " message=\"" + message + "\"") + ">" + name + "</status>";
	}

	// --- views

	private static int entries(Activity home) {
		return home.findViewById(R.id.dm_entries).getVisibility();
	}

	private static void answer(String message, int button) {
		// Waits for the dialog, clicks the button by its label, then waits for the dialog to close
		// so the next answer cannot match the same one.
		Await.until(() -> showing(message) != null);
		find(showing(message).getWindow().getDecorView(), s(button)).performClick();
		Await.until(() -> showing(message) == null);
	}

	private static Dialog showing(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is searched, so a dialog beneath it is not found.
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null ? d : null;
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}

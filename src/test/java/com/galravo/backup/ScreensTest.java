/*
 * Exercises the help, terms-of-use, change-of-class-of-service and share-app screens as a user who
 * is already logged in. setUp initialises GProp and starts the server through serve(), which also
 * points NetSettings.serverUrl at it. It then seeds one account and sets the wrapper's static
 * login and password to that account's; tearDown stops the server. Tests open a screen with
 * start(), press views and wait with Await.until for the reply to reach it. They then check views
 * and dialogs, using showing() and clickInDialog() on the latest dialog, along with the server's
 * accounts and outbox.
 */
package com.galravo.backup;

import static org.junit.Assert.*;
import static com.galravo.backup.Await.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.AppData.CoS;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.*;
import com.galravo.backup.Protocol.CosTransaction;
import com.galravo.backup.Protocol.CosTransaction.CommandState;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.network.NetSettings;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import backupserver.Account;
import backupserver.BackupServer;

/** Help, terms of use, change of class of service and sharing the app, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * A per-test folder lets one test serve its own help data, which it then edits between
	 * requests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static final String MSISDN = "0521234567";
	private Application app;
	private BackupServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GProp.init(app); // as the entry point did before the main screen opened
		server = serve(Paths.get("stubs/data"));
		Account a = new Account();
		a.msisdn = MSISDN;
		a.password = "Pass4word";
		server.accounts.put(MSISDN, a);
		HttpUrlConnectionWrapper.mLogin = MSISDN; // as after login
		HttpUrlConnectionWrapper.mPassword = a.password;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static BackupServer serve(Path data) throws Exception {
		BackupServer s = BackupServer.start(0, data);
		// The URL is set from the started server's port, so the screens reach this server,
		// including after a test restarts it.
		NetSettings.serverUrl = "http://127.0.0.1:" + s.getPort() + "/";
		return s;
	}

	private <T extends Activity> T start(Class<T> screen) {
		// Each screen is built from an explicit intent for its own class and taken through setup.
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}


	/** Whether the latest dialog is showing the string textId. */
	private boolean showing(int textId) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), app.getString(textId)) != null;
	}

	private void clickInDialog(int labelId) {
		// Presses the control labelled with labelId in the latest dialog, whichever dialog that
		// is.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(labelId)).performClick();
	}

	@Test
	public void helpListsTheMenuAndOpensAnEntry() {
		HelpActivity help = start(HelpActivity.class);
		ListView list = help.findViewById(R.id.mainListView);
		Await.until(() -> list.getAdapter() != null);
		// The data directory's help gives four entries, and row 1's view carries its title.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Restoring to a phone", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertNull(shadowOf(help).getDialogById(0)); // the progress dialog is removed

		// Opening an entry starts SimpleTextualActivity; it is built from that intent and shows
		// the entry's text.
		list.performItemClick(null, 1, 1);
		Await.until(() -> shadowOf(help).peekNextStartedActivity() != null);
		Activity text = Robolectric.buildActivity(SimpleTextualActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) text.findViewById(R.id.simpleTextual_textView)).getText().toString().startsWith("Log in with the same"));
	}

	@Test
	public void helpFailingAnswerAndServerFailure() throws Exception {
		server.stop();
		Path data = tmp.newFolder("help").toPath();
		Files.write(data.resolve("help.txt"), "# One\nfirst\n# Two\nsecond\n".getBytes(StandardCharsets.UTF_8));
		// The restarted server serves a folder holding only this help file, in which two "# "
		// headings give two menu rows.
		server = serve(data);
		HelpActivity help = start(HelpActivity.class);
		ListView list = help.findViewById(R.id.mainListView);
		Await.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		// The server's help lost entry two since the menu came: it answers with an error status.
		Files.write(data.resolve("help.txt"), "# One\nfirst\n".getBytes(StandardCharsets.UTF_8));
		list.performItemClick(null, 1, 1);
		// The failed answer shows the connection-error dialog by its id, removes the progress
		// dialog and starts no screen.
		Await.until(() -> shadowOf(help).getDialogById(C.DIALOG_CONNECTION_ERROR) != null);
		assertNull(shadowOf(help).getDialogById(0));
		assertNull(shadowOf(help).getNextStartedActivity());

		// No server at all: the error dialog closes the screen.
		server.stop();
		// With the server stopped the request fails outright; the Procedure_failure dialog's OK
		// closes the screen.
		list.performItemClick(null, 0, 0);
		Await.until(() -> showing(R.string.Procedure_failure));
		clickInDialog(R.string.OK);
		assertTrue(help.isFinishing());
	}

	@Test
	public void termsOfUseShowsTheServersText() {
		TermsOfUseActivity terms = start(TermsOfUseActivity.class);
		TextView body = terms.findViewById(R.id.simpleTextual_textView);
		Await.until(() -> body.getText().length() > 0);
		assertTrue(body.getText().toString().startsWith("Terms of use of the backup service."));
	}

	/** Binds the screens to the service as the host would have started it. */
	private ConnectionService bindConnectionService() {
		ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
		// bindService for this intent now connects to this service instance's binder, so the test
		// can read the service's currentCoS after a sign-up.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ConnectionService.class),
				new ComponentName(app, ConnectionService.class), service.mAuthenticatorBind);
		return service;
	}

	private ChangeCoSActivity acceptCoS(int group) {
		ChangeCoSActivity screen = start(ChangeCoSActivity.class);
		ExpandableListView list = screen.findViewById(R.id.expandableListView);
		Await.until(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Three offers are expected; pressing a group's Accept opens an agreement dialog,
		// recognised by its Decline label.
		assertEquals(3, adapter.getGroupCount());
		adapter.getChildView(group, 0, true, null, list).findViewById(R.id.cos_btn_accept).performClick();
		Await.until(() -> showing(R.string.Decline));
		return screen;
	}

	@Test
	public void changeCoSSignsAfterTheAgreement() {
		ConnectionService service = bindConnectionService();
		// Group 1 is the offer the server records as "plus"; the bound service picks up the same
		// id.
		ChangeCoSActivity screen = acceptCoS(1);
		clickInDialog(R.string.Accept);
		Await.until(() -> showing(R.string.DIALOG_MESSAGE_SIGNED_TO_COS));
		assertEquals("plus", server.accounts.get(MSISDN).cosId);
		assertEquals("plus", service.currentCoS.getId());
		clickInDialog(R.string.OK);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeCoSAgreementDeclined() {
		ChangeCoSActivity screen = acceptCoS(2);
		clickInDialog(R.string.Decline);
		// Declining closes the dialog, records nothing on the server and keeps the screen open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.accounts.get(MSISDN).cosId);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cosTransactionStates() throws Exception {
		CosTransaction t = new CosTransaction(null);
		// The first connect fetches the list, and the third offer is named Premium.
		t.connect(false);
		assertEquals(CommandState.GET_COS_LIST, t.getCurrentState());
		List<CoS> offers = t.getCosList();
		assertEquals("Premium", offers.get(2).getName());
		t.setSelectedCos(offers.get(0));
		t.setCurrentState(CommandState.SIGN_FOR_COS);
		// The first sign-up is refused and the agreement comes back. Signing with agreement
		// succeeds and stores "basic", and a later plain sign-up then needs no agreement.
		t.connect(false);
		assertFalse(t.isServerStatusSuccess());
		assertTrue(t.isToShowAgreement());
		assertTrue(t.getAgreementText().contains("free of charge"));
		t.setCurrentState(CommandState.SIGN_FOR_COS_AND_AGREE);
		t.connect(false);
		assertTrue(t.isServerStatusSuccess());
		assertEquals("basic", server.accounts.get(MSISDN).cosId);
		t.setCurrentState(CommandState.SIGN_FOR_COS); // agreed once: no agreement again
		t.connect(false);
		assertTrue(t.isServerStatusSuccess());

		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader("<cos id=\"gold\" name=\"Gold\" quota=\"1 TB\" price=\"50\">All</cos>"));
		// next() moves the parser onto the cos start tag so XDeSerialize can read an offer whose
		// id the server does not list.
		p.next();
		t.setSelectedCos(CoS.XDeSerialize(p));
		t.connect(false);
		assertFalse(t.isServerStatusSuccess() || t.isToShowAgreement()); // unknown CoS refused
		t.setSelectedCos(offers.get(1));
		// A wrong password is refused too, and the earlier "basic" choice stays.
		HttpUrlConnectionWrapper.mPassword = "wrong";
		t.connect(false);
		assertFalse(t.isServerStatusSuccess() || t.isToShowAgreement());
		assertEquals("basic", server.accounts.get(MSISDN).cosId);
	}

	@Test
	public void shareAppSendsToPhoneAndEmail() {
		ShareAppActivity share = start(ShareAppActivity.class);
		CheckBox phoneBox = share.findViewById(R.id.chb_shareapp_phone), emailBox = share.findViewById(R.id.chb_shareapp_email);
		EditText phone = share.findViewById(R.id.et_shareapp_phone), email = share.findViewById(R.id.et_shareapp_email);
		View send = share.findViewById(R.id.btn_shareapp_send);
		// Every field and the send button stay disabled until a box is checked; checking the phone
		// box enables only its field and send.
		assertFalse(phone.isEnabled() || email.isEnabled() || send.isEnabled());
		phoneBox.performClick();
		assertTrue(phone.isEnabled() && send.isEnabled() && !email.isEnabled());
		emailBox.performClick();
		phone.setText("+972 (52) 765-4321");
		// The screen rejects "friend@example" before sending, while the phone text with spaces,
		// brackets and dashes passes.
		email.setText("friend@example");
		send.performClick();
		assertTrue(showing(R.string.ShareApp_Dialog_InvalidEmail));
		clickInDialog(R.string.OK);

		email.setText("friend@example.com");
		send.performClick();
		Await.until(() -> showing(R.string.ShareApp_Dialog_SuccessfullySent));
		// One message goes out per checked channel, and the first starts with the sender's number
		// followed by " shares".
		assertEquals(2, server.outbox.size());
		assertTrue(server.outbox.get(0).startsWith(MSISDN + " shares"));
		clickInDialog(R.string.OK);
		assertTrue(share.isFinishing());
	}

	@Test
	public void sharePhoneAndEmailRules() {
		ShareAppActivity share = start(ShareAppActivity.class);
		CheckBox phoneBox = share.findViewById(R.id.chb_shareapp_phone), emailBox = share.findViewById(R.id.chb_shareapp_email);
		EditText phone = share.findViewById(R.id.et_shareapp_phone), email = share.findViewById(R.id.et_shareapp_email);
		View send = share.findViewById(R.id.btn_shareapp_send);
		phoneBox.performClick();
		emailBox.performClick();
		send.performClick(); // both empty: nothing happens
		assertNull(ShadowDialog.getLatestDialog());

		phone.setText("55-12"); // a phone pattern, but under 7 characters
		send.performClick();
		assertTrue(showing(R.string.ShareApp_Dialog_InvalidPhone));
		clickInDialog(R.string.OK);

		// The screen takes "1 2 3 4 5 6"; the server finds six digits too few and sends nothing.
		phone.setText("1 2 3 4 5 6");
		email.setText("not an address");
		emailBox.performClick(); // an unchecked box's text is not checked nor sent
		send.performClick();
		Await.until(() -> showing(R.string.ShareApp_Dialog_FailToSend));
		assertTrue(server.outbox.isEmpty());
		clickInDialog(R.string.OK);

		// Only the phone box is still checked, so exactly one message is sent.
		phone.setText("+1 (2) 345-6789");
		send.performClick();
		Await.until(() -> showing(R.string.ShareApp_Dialog_SuccessfullySent));
		assertEquals(1, server.outbox.size());
	}
}

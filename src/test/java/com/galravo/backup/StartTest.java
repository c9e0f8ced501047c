/*
 * Robolectric tests of how the app starts, of the common screen and of the dialogs it builds by
 * type. startApp follows the phone's launch path: it resolves the launcher intent, builds that
 * activity, answers the Play services status activity it starts for a result by clicking OK, and
 * hands that result back. setUp clears the static GProp and HttpUrlConnectionWrapper fields before
 * each test. A test that needs BrowseMediaFoldersActivity to stay open first sets
 * GProp.low_memory_application_close_indicator to a non-null object. Views are found by their
 * visible text through Await.find.
 */
package com.galravo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.galravo.backup.Await.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.BackupDialog;
import com.galravo.backup.DispLogic.BackupDialogFactory;
import com.galravo.backup.DispLogic.BrowseMediaFoldersActivity;
import com.galravo.backup.DispLogic.C;
import com.galravo.backup.DispLogic.DispManager;
import com.galravo.backup.DispLogic.GooglePlayServicesStatusActivity;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.RegistrationWizard;
import com.galravo.backup.network.HttpUrlConnectionWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Start (launcher, Play services check), the common screen and the dialogs by type. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The application under Robolectric; its package manager and string resources give every
	 * intent and label the tests look up.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// As in a new process: an entry point sets the app's state up again.
		GProp.low_memory_application_close_indicator = null;
		// A fresh AppProperties so that a username, password or saved-credentials flag set by
		// another test does not carry over.
		GProp.appProperties = new GProp.AppProperties();
		// Cleared so that the login checked later can only have come from the launcher's own
		// automatic login.
		HttpUrlConnectionWrapper.mLogin = null;
	}

	/** Starts the launcher activity as the phone does and lets its Play services check answer. */
	private RegistrationWizard startApp() throws Exception {
		// The extra "k"="v" lets the saved-credentials test check that the launch intent's extras
		// reach the home intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("k", "v");
		// The class is taken from the resolved launch intent, not named here, so the test follows
		// the manifest; the cast on return then checks that the launcher is RegistrationWizard.
		Activity rw = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The launcher must start the status activity for a result before it does anything else
		// the tests check.
		ShadowActivity.IntentForResult check = shadowOf(rw).getNextStartedActivityForResult();
		assertEquals(GooglePlayServicesStatusActivity.class.getName(), check.intent.getComponent().getClassName());
		Activity gps = Robolectric.buildActivity(GooglePlayServicesStatusActivity.class, check.intent).setup().get();
		// With no store installed, OK makes the status activity finish with RESULT_OK, as
		// playServicesStatusAnswersByError shows.
		click(ShadowDialog.getLatestDialog(), R.string.OK);
		// Hands the status activity's result code back to the launcher with the same intent; only
		// after this does the launcher show its view or log in.
		shadowOf(rw).receiveResult(check.intent, shadowOf(gps).getResultCode(), null);
		return (RegistrationWizard) rw;
	}

	@Test
	public void launcherWithoutSavedCredentialsShowsHomeView() throws Exception {
		// Without saved credentials the launcher stays open and shows both the register and the
		// login choices.
		RegistrationWizard rw = startApp();
		assertFalse(rw.isFinishing());
		assertNotNull(find(rw.getWindow().getDecorView(), app.getString(R.string.coreui_register)));
		find(rw.getWindow().getDecorView(), app.getString(R.string.Login)).performClick();
		// Choosing Login starts LoginActivity and finishes the launcher, so Back does not return
		// to it.
		assertEquals(LoginActivity.class.getName(), shadowOf(rw).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rw.isFinishing());
	}

	@Test
	public void launcherWithSavedCredentialsLogsInToHome() throws Exception {
		GProp.APPLICATION_CONTEXT = app;
		GProp.appProperties.isCredentialsSaved = true;
		GProp.appProperties.setUsername("0521234567");
		GProp.appProperties.setPassword("Secret12");
		// The credentials are written through GProp.WriteProperties with the app context set, then
		// appProperties is emptied, so the launcher can only get them by reading them back.
		GProp.WriteProperties();
		GProp.appProperties = new GProp.AppProperties();

		RegistrationWizard rw = startApp();
		Intent home = shadowOf(rw).getNextStartedActivity();
		// Home is started by action; it must resolve to DispManager, keep the launch extras and
		// come after the saved login and password were passed to HttpUrlConnectionWrapper.
		assertEquals("com.cellcom.backup.Home", home.getAction());
		assertEquals("v", home.getStringExtra("k"));
		assertEquals(DispManager.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
		assertEquals("0521234567", HttpUrlConnectionWrapper.mLogin);
		assertEquals("Secret12", HttpUrlConnectionWrapper.mPassword);
		assertTrue(rw.isFinishing());
	}

	@Test
	public void playServicesStatusAnswersByError() {
		GProp.low_memory_application_close_indicator = new Object();
		// The served library reports SERVICE_INVALID: nothing to resolve, OK goes on.
		Activity gps = Robolectric.buildActivity(GooglePlayServicesStatusActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(dialog.getWindow().getDecorView(), app.getString(R.string.gcm_play_services_unrecoverable_msg)));
		click(dialog, R.string.OK);
		assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
		assertTrue(gps.isFinishing());

		// With a store installed the service is missing and has a resolution; leaving it cancels.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		gps = Robolectric.buildActivity(GooglePlayServicesStatusActivity.class).setup().get();
		dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(dialog.getWindow().getDecorView(), app.getString(R.string.gcm_play_services_recover_missing_msg)));
		click(dialog, R.string.OK);
		// OK now starts the resolution through an intent sender with request code 1001 and leaves
		// the activity open while it waits for the answer.
		assertEquals(1001, shadowOf(gps).getLastIntentSenderRequest().requestCode);
		assertFalse(gps.isFinishing());
		// onActivityResult is called through reflection with that request code; a cancelled answer
		// becomes the activity's own result code and it finishes.
		ReflectionHelpers.callInstanceMethod(gps, "onActivityResult", ClassParameter.from(int.class, 1001),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gps).getResultCode());
		assertTrue(gps.isFinishing());
	}

	@Test
	public void factoryBuildsEachSupportedType() {
		GProp.low_memory_application_close_indicator = new Object();
		GProp.APPLICATION_CONTEXT = app;
		// The username is set so that the SIGN_IN dialog can be checked for it, prefilled in
		// et_user_name.
		GProp.appProperties.setUsername("0521234567");
		Activity screen = Robolectric.buildActivity(BrowseMediaFoldersActivity.class).setup().get();
		int built = 0;
		for (BackupDialogFactory.DialogType type : BackupDialogFactory.DialogType.values()) {
			BackupDialog.Builder builder;
			// A type the factory rejects with a RuntimeException is skipped; the count of 9 at the
			// end pins how many types do build.
			try {
				builder = BackupDialogFactory.getDialogBuilder(type);
			} catch (RuntimeException e) {
				continue;
			}
			Dialog dialog = builder.build(screen);
			dialog.show();
			assertTrue(dialog.isShowing());
			if (type == BackupDialogFactory.DialogType.SIGN_IN) {
				assertEquals(C.DIALOG_SIGN_IN, builder.getDialogID());
				assertEquals("0521234567", ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString());
			}
			built++;
		}
		assertEquals(9, built);
	}

	@Test
	public void genericDialogIdsAreBuiltThroughTheFactory() {
		GProp.low_memory_application_close_indicator = new Object();
		BrowseMediaFoldersActivity screen = Robolectric.buildActivity(BrowseMediaFoldersActivity.class).setup().get();
		// Nine slots so that the index equals the dialog id 1 to 8; slot 0 stays empty.
		Dialog[] shown = new Dialog[9];
		for (int id = 1; id <= 8; id++) {
			// Each id is shown through the screen and read back as the latest dialog, so the shown
			// array keeps every id's own instance.
			screen.showDialogNoThrow(id);
			shown[id] = ShadowDialog.getLatestDialog();
			assertTrue(shown[id].isShowing());
		}
		assertNotNull(find(shown[8].getWindow().getDecorView(), "CONNECTION ERROR"));
		assertNotNull(find(shown[7].getWindow().getDecorView(), app.getString(R.string.Canceling)));
		// Ids 2 and 5 must also be kept in the static fields C.confirmDialog and
		// C.criticalConfirmDialog.
		assertSame(shown[2], C.confirmDialog);
		assertSame(shown[5], C.criticalConfirmDialog);
		// Both confirm dialogs answer with OK / Cancel; the factory's listener only closes them.
		assertNotNull(find(shown[5].getWindow().getDecorView(), app.getString(R.string.Cancel)));
		click(shown[1], R.string.OK);
		assertFalse(shown[1].isShowing());

		// A builder replaces the dialog kept under its id.
		screen.showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_INFO).setBodyTextViewData("Saved"));
		assertNotSame(shown[6], ShadowDialog.getLatestDialog());
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Saved"));
		// Id 77 was never shown; dismissing it must pass without an exception.
		screen.dismissDialogNoThrow(77);
	}

	@Test
	public void screenClosesAfterStateLossAndBindsServiceOtherwise() {
		// setUp left the indicator null, so the screen finishes during setup and binds no service.
		Activity lost = Robolectric.buildActivity(BrowseMediaFoldersActivity.class).setup().get();
		assertTrue(lost.isFinishing());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		GProp.low_memory_application_close_indicator = new Object();
		ActivityController<BrowseMediaFoldersActivity> screen = Robolectric.buildActivity(BrowseMediaFoldersActivity.class).setup();
		assertFalse(screen.get().isFinishing());
		// Exactly one service connection is bound while the screen lives, and destroy must unbind
		// it.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		screen.destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/**
	 * Clicks the view in the dialog's window whose text is the string resource textId.
	 */
	private void click(Dialog dialog, int textId) {
		find(dialog.getWindow().getDecorView(), app.getString(textId)).performClick();
	}
}

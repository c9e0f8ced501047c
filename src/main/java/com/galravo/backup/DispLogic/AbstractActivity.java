/*
 * Base activity for the app's screens. onCreate either initialises GProp (entry points) or
 * finishes the screen when the process state was lost, then installs the abstract_frame layout and
 * binds ConnectionService unless a subclass opts out; onDestroy unbinds. setContentView is
 * overridden so that subclass layouts land in the frame's content area. Dialogs use Activity's
 * managed showDialog/onCreateDialog mechanism: showDialogNoThrow(Builder) keeps the builder by id
 * in dialogBuilders, and onCreateDialog builds from it, or for the generic ids builds from
 * BackupDialogFactory.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.R;
import com.galravo.backup.ReceiversServices.ConnectionService;

import java.util.logging.Level;

/**
 * Base of the app's screens: header, content and footer frame, the app's dialogs by id and the
 * binding to ConnectionService.
 */
public abstract class AbstractActivity extends Activity {
	protected View header_layout;
	protected View footer_layout;
	protected TextView header_subtitle_TextView;
	protected boolean needsToBeRecreated;
	/**
	 * Set while the service is connected and null before the connection and after a disconnect, so
	 * callers must check it for null.
	 */
	public ConnectionService.AuthenticatorBinder authenticatorBinder;

	private ViewGroup content_layout;
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a real binding.
	 */
	private boolean isServiceBound;
	/**
	 * Builders by dialog id; an entry is replaced whenever a new builder with the same id is
	 * shown.
	 */
	private final SparseArray<BackupDialog.Builder> dialogBuilders = new SparseArray<BackupDialog.Builder>();

	/** BackupDialog types of the generic ids 1-8 (C.DIALOG_CRITICAL .. C.DIALOG_CONNECTION_ERROR). */
	private static final BackupDialog.DialogType[] GENERIC_DIALOG_TYPES = {
		BackupDialog.DialogType.CRITICAL, BackupDialog.DialogType.CONFIRM, BackupDialog.DialogType.PROGRESS_INDETERMINATE,
		BackupDialog.DialogType.CRITICAL, BackupDialog.DialogType.CONFIRM_CRITICAL, BackupDialog.DialogType.INFO,
		BackupDialog.DialogType.PROGRESS_INDETERMINATE, BackupDialog.DialogType.CRITICAL };

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes ConnectionService returns an AuthenticatorBinder from onBind.
			authenticatorBinder = (ConnectionService.AuthenticatorBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			authenticatorBinder = null;
		}
	};

	/** Entry points set up the app's state (GProp.init). */
	protected boolean isBackupActivityEntryPoint() {
		return false;
	}

	protected boolean isToBindService() {
		// Subclasses return false to skip binding ConnectionService.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other screens finding the state lost (process killed for low memory) close at once.
		if (isBackupActivityEntryPoint()) {
			GProp.init(this);
		} else if (GProp.low_memory_application_close_indicated()) {
			// finish() does not stop onCreate: the frame below is still installed, but the
			// isFinishing check skips binding.
			finish();
		}
		// Calls super because this class's own setContentView fills content_layout, which exists
		// only after this frame is inflated.
		super.setContentView(R.layout.abstract_frame);
		header_layout = findViewById(R.id.header_layout);
		footer_layout = findViewById(R.id.footer_layout);
		header_subtitle_TextView = (TextView) findViewById(R.id.header_subtitle_TextView);
		content_layout = (ViewGroup) findViewById(R.id.content_layout);
		if (!isFinishing() && isToBindService()) {
			// bindService returning false means there is nothing to unbind later.
			isServiceBound = bindService(new Intent(this, ConnectionService.class), serviceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		if (isServiceBound) {
			// Cleared first so unbindService runs at most once for this binding.
			isServiceBound = false;
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/** The layout goes into the frame's content area, between header and footer. */
	@Override
	public void setContentView(int layoutResID) {
		// Replaces any earlier content; calling this before onCreate fails because content_layout
		// is still null.
		content_layout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, content_layout);
	}

	public static void setText(TextView view, int resId) {
		view.setText(resId);
	}

	public static void setText(TextView view, String text) {
		view.setText(text);
	}

	public void showDialogNoThrow(int id) {
		try {
			showDialog(id);
		} catch (Exception e) {
			// Failures are logged as warnings and never rethrown to the caller.
			BackupLog.log(Level.WARNING, "showDialog " + id + " failed", e);
		}
	}

	/** The builder replaces whatever dialog was kept under its id; onCreateDialog builds it. */
	public void showDialogNoThrow(BackupDialog.Builder builder) {
		// removeDialog drops the Dialog that Activity cached for this id, so onCreateDialog runs
		// again with the new builder instead of reusing the old dialog.
		removeDialogNoThrow(builder.getDialogID());
		dialogBuilders.put(builder.getDialogID(), builder);
		showDialogNoThrow(builder.getDialogID());
	}

	public void dismissDialogNoThrow(int id) {
		try {
			// dismissDialog throws when no dialog was created for the id; that case is silently
			// ignored.
			dismissDialog(id);
		} catch (Exception e) {
		}
	}

	public void removeDialogNoThrow(int id) {
		try {
			removeDialog(id);
		} catch (Exception e) {
		}
	}

	public void doAgreementDialog(String text, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_AGREEMENT)
				.setDialogType(BackupDialog.DialogType.AGREEMENT)
				.setTitleTextViewData(R.string.Terms_of_Use)
				.setBodyTextViewData(text)
				.setClickListener(clickListener)
				.setCancelListener(cancelListener));
	}

	/**
	 * The cancel listener comes before the click listener here, the reverse of doAgreementDialog.
	 */
	public void doCriticalErrorDialog(int messageId, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener clickListener) {
		showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_CRITICAL)
				.setDialogType(BackupDialog.DialogType.CRITICAL)
				.setBodyTextViewData(messageId)
				.setClickListener(clickListener)
				.setCancelListener(cancelListener));
	}

	public void doInfoDialog(int messageId) {
		showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_INFO)
				.setDialogType(BackupDialog.DialogType.INFO)
				.setBodyTextViewData(messageId));
	}

	/**
	 * A builder shown by showDialogNoThrow(Builder) first; else ids 1-8 are the generic dialogs of
	 * BackupDialogFactory, whose first eight types are declared in C's id order.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// A stored builder wins even when the id is in the generic range.
		BackupDialog.Builder builder = dialogBuilders.get(id);
		// For example, id 3 picks BackupDialogFactory.DialogType.values()[2] and
		// GENERIC_DIALOG_TYPES[2], which is PROGRESS_INDETERMINATE. The generic builder is not
		// kept in dialogBuilders; Activity caches the built Dialog instead.
		if (builder == null && id >= C.DIALOG_CRITICAL && id <= C.DIALOG_CONNECTION_ERROR) {
			builder = BackupDialogFactory.getDialogBuilder(BackupDialogFactory.DialogType.values()[id - 1])
					.setDialogType(GENERIC_DIALOG_TYPES[id - 1]);
		}
		// Unknown ids fall back to Activity's default.
		return builder == null ? super.onCreateDialog(id) : builder.build(this);
	}
}

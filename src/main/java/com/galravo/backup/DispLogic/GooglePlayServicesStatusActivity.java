/*
 * Checks whether Google Play services are usable and reports the answer to the launching activity
 * through the result code, showing only the splash layout when they are. onCreate calls
 * checkPlayServices, which returns null on success. Otherwise it returns a ConnectionResult that
 * carries a resolution intent only when the error is user-recoverable and the com.android.vending
 * package is installed. A resolvable result shows the recover dialog, whose button launches the
 * resolution, and onActivityResult then maps the returned code to RESULT_CANCELED or RESULT_OK.
 * Any other failure shows the unrecoverable dialog. The connectionResult field is set in onCreate
 * before any dialog that reads it is shown.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galravo.backup.R;

public class GooglePlayServicesStatusActivity extends AbstractActivity {
	/**
	 * Request code passed to startResolutionForResult; onActivityResult matches on it to handle
	 * the resolution's outcome.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private static final int DIALOG_RECOVER_GOOGLE_PLAY_SERVICES = 101;
	private static final int DIALOG_UNRECOVERABLE_GOOGLE_PLAY_SERVICES = 102;

	private ConnectionResult connectionResult;

	@Override
	protected boolean isBackupActivityEntryPoint() {
		return false;
	}

	@Override
	protected boolean isToBindService() {
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Header and footer come from the superclass and may be absent in this layout, hence the
		// null checks before hiding them.
		if (footer_layout != null) {
			footer_layout.setVisibility(View.GONE);
		}
		if (header_layout != null) {
			header_layout.setVisibility(View.GONE);
		}
		
		try {
			connectionResult = checkPlayServices();
			if (connectionResult == null) {
				sendOKResult();
			} else {
				// hasResolution is true only when checkPlayServices attached a pending intent.
				showDialogNoThrow(connectionResult.hasResolution() ? DIALOG_RECOVER_GOOGLE_PLAY_SERVICES : DIALOG_UNRECOVERABLE_GOOGLE_PLAY_SERVICES);
			}
		} catch (Exception e) {
			// Any exception thrown by the check is treated as unrecoverable.
			showDialogNoThrow(DIALOG_UNRECOVERABLE_GOOGLE_PLAY_SERVICES);
		}

	}

	private ConnectionResult checkPlayServices() {
		int googlePlayServicesResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Example: SERVICE_VERSION_UPDATE_REQUIRED with the vending package installed yields a
		// result with a pending intent, so the recover dialog appears; the same code without that
		// package yields a null intent and the unrecoverable dialog.
		if (googlePlayServicesResult != ConnectionResult.SUCCESS) {
			boolean vendingInstalled;
			try {
				// getPackageInfo throws when the package is not installed, and the catch turns
				// that into false.
				vendingInstalled = getPackageManager().getPackageInfo("com.android.vending", 0) != null;
			} catch (Exception e) {
				vendingInstalled = false;
			}
		
			return GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesResult) && vendingInstalled ?
					new ConnectionResult(googlePlayServicesResult, GooglePlayServicesUtil.getErrorPendingIntent(googlePlayServicesResult, this, 0 /*request code*/)) :
					new ConnectionResult(googlePlayServicesResult, null);
		}
		
		return null;
	}
	
	private String getErrorString(int errorCode) {
		// Codes not listed here fall through to the default message.
		return getString(
				errorCode == ConnectionResult.SERVICE_MISSING ? R.string.gcm_play_services_recover_missing_msg :
				errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? R.string.gcm_play_services_recover_update_msg :
				errorCode == ConnectionResult.SERVICE_DISABLED ? R.string.gcm_play_services_recover_disabled_msg :
				errorCode == ConnectionResult.SERVICE_INVALID ? R.string.gcm_play_services_recover_invalid_msg :
				errorCode == 12 /* ConnectionResult.DATE_INVALID, gone from the library */ ? R.string.gcm_play_services_recover_invalid_date_msg :
				R.string.gcm_play_services_recover_default_msg
			);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			// Any result other than RESULT_CANCELED counts as success; the services are not
			// checked again.
			if (resultCode == RESULT_CANCELED) {
				sendCancelResult();
			} else {
				sendOKResult();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog retval;
		
		switch (dialogId) {
		case DIALOG_RECOVER_GOOGLE_PLAY_SERVICES:
			retval = new BackupDialog.Builder(dialogId)
					.setDialogType(BackupDialog.DialogType.CRITICAL)
					.setBodyTextViewData(getErrorString(connectionResult.getErrorCode()))
					.setClickListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Launches the resolution, whose outcome arrives in
								// onActivityResult under REQUEST_CODE_RECOVER_PLAY_SERVICES; if it
								// cannot start, the caller gets RESULT_CANCELED.
								connectionResult.startResolutionForResult(GooglePlayServicesStatusActivity.this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
							} catch (Exception e) {
								sendCancelResult();
							}
						}
					})
		            .setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sendCancelResult();
						}
		            }).build(this);
			break;
		case DIALOG_UNRECOVERABLE_GOOGLE_PLAY_SERVICES:
			retval = new BackupDialog.Builder(dialogId)
					.setDialogType(BackupDialog.DialogType.CRITICAL)
					.setBodyTextViewData(R.string.gcm_play_services_unrecoverable_msg)
					.setClickListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both the button and cancel return RESULT_OK here, so the caller
							// carries on even though the services are unavailable.
							sendOKResult();
						}
					})
			        .setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sendOKResult();
						}
			        }).build(this);
			break;
		default:
			retval = super.onCreateDialog(dialogId);
			break;
		}
		
		return retval;
	}
	
	private void sendCancelResult() {
		// The result must be set before finish so that the caller receives it.
		setResult(RESULT_CANCELED);
		finish();		
	}

	private void sendOKResult() {
		setResult(RESULT_OK);
		finish();		
	}

}

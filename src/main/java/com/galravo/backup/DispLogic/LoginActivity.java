/*
 * Collects a phone-number username and a password, checks the username format, and stores the pair
 * for HTTP requests and, if asked, in the app properties before opening the home screen. Saved
 * credentials fill the fields only when the save flag was set; otherwise the stored values are
 * blanked in memory. Ticking the save box asks for confirmation through a dialog, and declining or
 * cancelling it unticks the box. Both forgot-password and back leave for RegistrationWizard.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.R;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.Utils;

public class LoginActivity extends AbstractActivity {
	
	private static final int			DIALOG_CONFIRM_CREDENTIALS_SECURITY = 102;
	private static final int			DIALOG_INVALID_MSISDN = 101;
	
	private CheckBox					chb_saveCredentials;
	
	
	@Override
	protected boolean isBackupActivityEntryPoint() {
		return true;
	}

	@Override
	protected boolean isToBindService() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		// Nothing is set up when the low-memory close flag is set or the activity is already
		// finishing.
		if (GProp.low_memory_application_close_indicated() || this.isFinishing()) {
			return;
		}
		setContentView(R.layout.layout_account_login);
		header_subtitle_TextView.setText(R.string.account_login_title);
		
		// Init UI controls
		findViewById(R.id.btn_lalogin_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = ((EditText)findViewById(R.id.et_lalogin_username)).getText().toString();
				String password = ((EditText)findViewById(R.id.et_lalogin_password)).getText().toString();
				// The username must be 0 or 972, then 5, then exactly eight digits: ten characters
				// such as 05 plus eight digits, or twelve with the 972 prefix. Spaces or dashes
				// fail the match.
				if(Utils.isNullOrEmpty(username) || !username.matches("(?:(972)|0)5\\d{8}")){
					showDialogNoThrow(DIALOG_INVALID_MSISDN);
					return;
				}
				// An empty password returns without any message.
				if(Utils.isNullOrEmpty(password)){
					return;
				}
				// These are static fields of HttpUrlConnectionWrapper, so they apply to later
				// requests made from any screen.
				HttpUrlConnectionWrapper.mLogin = username;
				HttpUrlConnectionWrapper.mPassword = password;

				// Properties are written every time; the credentials are kept only when saving is
				// checked. Errors are ignored so login still goes ahead.
				try {
					GProp.appProperties.isCredentialsSaved = chb_saveCredentials.isChecked();
					GProp.appProperties.setUsername(username);
					GProp.appProperties.setPassword(password);
					GProp.WriteProperties();
				} catch (Exception e) {
				}

				// Extras of the launching intent are forwarded so the home screen receives the
				// same data.
				Intent homeIntent = new Intent("com.cellcom.backup.Home");
				if (LoginActivity.this.getIntent().getExtras() != null) {
					homeIntent.putExtras(LoginActivity.this.getIntent().getExtras());
				}
				LoginActivity.this.startActivity(homeIntent);
				LoginActivity.this.finish();
			}
		});
		
		((TextView)findViewById(R.id.tv_lalogin_forgetpassword)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistrationWizard.class);
				// Forgot-password opens the wizard in register mode, and back press opens it in
				// home mode.
				intent.putExtra(RegistrationWizard.EXTRA_INTENT_MODE, RegistrationWizard.INTENT_MODE_REGISTER);
				LoginActivity.this.startActivity(intent);
				// Finishing removes the login screen from the back stack.
				LoginActivity.this.finish();
			}
		});
		
		chb_saveCredentials = (CheckBox)findViewById(R.id.chb_lalogin_save_credantials);
		chb_saveCredentials.setContentDescription(this.getString(R.string.Save_login_data));
		// Unticked before the listener is attached, so this does not open the confirmation dialog.
		chb_saveCredentials.setChecked(false);
		chb_saveCredentials.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only ticking asks. Unticking, including the dialog's own setChecked(false),
				// shows nothing, so there is no loop.
				if(isChecked){
					showDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
				}
			}
		});
		
		if (GProp.appProperties.isCredentialsSaved) {
			if (!Utils.isNullOrEmpty(GProp.appProperties.getUsername())) {
				((EditText)findViewById(R.id.et_lalogin_username)).setText(GProp.appProperties.getUsername());
			}
			
			if (!Utils.isNullOrEmpty(GProp.appProperties.getPassword())) {
				((EditText)findViewById(R.id.et_lalogin_password)).setText(GProp.appProperties.getPassword());
			}
		} else {
			// Blanked in memory only; nothing is written until a later login calls
			// WriteProperties.
			GProp.appProperties.setUsername("");
			GProp.appProperties.setPassword("");
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Used only by the default branch; the two named cases return their dialogs directly.
		Dialog dialog;
		
		switch (id) {
			case DIALOG_INVALID_MSISDN:
	    		return new BackupDialog.Builder(id)
	    		.setDialogType(BackupDialog.DialogType.WARNING)
	    		.setBodyTextViewData(R.string.DIALOG_OTP_INVALID_MSISDN)
	    		.setClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The dialog only informs, and dismissing it leaves the entered text
							// in place for correction.
							dismissDialogNoThrow(DIALOG_INVALID_MSISDN);
						} catch (Exception e) {
							// Do nothing.
						}
					}
				})
		        .setCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						try {
							dismissDialogNoThrow(DIALOG_INVALID_MSISDN);
						} catch (Exception e) {
							// Do nothing.
						}
					}
		        })
				.build(this);
		    	
			case DIALOG_CONFIRM_CREDENTIALS_SECURITY:
				return new BackupDialog.Builder(id)
				.setDialogType(BackupDialog.DialogType.WARNING)
				.setBodyTextViewData(R.string.DIALOG_CONFIRM_CREDENTIALS_SECURITY)
	    		.setPositiveButtonData(R.string.Accept)
	    		.setNegativeButtonData(R.string.Decline)
				.setClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dismissDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
							// Only the positive button keeps the box ticked; any other button
							// unticks it.
							if (which != DialogInterface.BUTTON_POSITIVE) {
								chb_saveCredentials.setChecked(false);
							}
						} catch (Exception e) {
							// Do nothing.
						}
					}
				})
		        .setCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						try {
							dismissDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
							// Cancelling counts as declining.
							chb_saveCredentials.setChecked(false);
						} catch (Exception e) {
							// Do nothing.
						}
					}
				})
				.build(this);
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the wizard in home mode, and then super finishes this screen.
		Intent intent = new Intent(this, RegistrationWizard.class);
		intent.putExtra(RegistrationWizard.EXTRA_INTENT_MODE, RegistrationWizard.INTENT_MODE_HOME);
		startActivity(intent);
		super.onBackPressed();
	}
	
}

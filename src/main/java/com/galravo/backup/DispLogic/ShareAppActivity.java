/*
 * Lets the user send app links to a phone number, an email address or both. Checkboxes enable
 * their fields and the Send button. On Send, the checked, non-empty entries are validated and a
 * ShareAppLinks transaction is started with this activity as its listener. The transaction
 * callbacks show a please-wait dialog and then a failure or success dialog. Closing the success
 * dialog also finishes the activity.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.ShareAppLinks;
import com.galravo.backup.R;
import com.galravo.backup.utils.Utils;

import java.util.regex.Pattern;

public class ShareAppActivity extends AbstractActivity implements AbstractTransaction.IConnection<ShareAppLinks> {
	/**
	 * These ids must differ from C.DIALOG_PLEASE_WAIT, which this class shows but leaves to
	 * super.onCreateDialog.
	 */
	private static final int DIALOG_INVALID_PHONE = 951;
	private static final int DIALOG_INVALID_EMAIL = 952;
	private static final int DIALOG_SEND_FAILED = 953;
	private static final int DIALOG_SEND_SUCCESS = 954;

	Button mButtonSend;
	CheckBox mCheckBoxPhone;
	CheckBox mCheckBoxEmail;
	EditText mEditTextPhone;
	EditText mEditTextEmail;
	
	/**
	 * Used with matches(), so the whole input must fit: an optional + with digits, optional digits
	 * in parentheses, then at least three characters that start and end with a digit. Separators
	 * may be hyphen, space or dot.
	 */
	private static final Pattern PHONE = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
			+ "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.]+[0-9])");
	private static final Pattern EMAIL_ADDRESS = Pattern.compile(
		"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
		+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the indicator is null, this returns before the layout is set or any view is bound,
		// so nothing below runs.
		if (GProp.low_memory_application_close_indicator == null) return;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.setContentView(R.layout.shareapp);
		
		mCheckBoxPhone = (CheckBox) this.findViewById(R.id.chb_shareapp_phone);
		mEditTextPhone = (EditText) this.findViewById(R.id.et_shareapp_phone);
		mCheckBoxEmail = (CheckBox) this.findViewById(R.id.chb_shareapp_email);
		mEditTextEmail = (EditText) this.findViewById(R.id.et_shareapp_email);
		mButtonSend = (Button) this.findViewById(R.id.btn_shareapp_send);
		
		mCheckBoxPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshLayoutState();
			}
		});
		mCheckBoxEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshLayoutState();
			}
		});
		
		// Returns silently when no checked box has text in its field.
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEditTextEmail.getText().toString();
				String phone = mEditTextPhone.getText().toString();
				
				if ((!mCheckBoxPhone.isChecked() || Utils.isNullOrEmpty(phone))
					&& (!mCheckBoxEmail.isChecked() || Utils.isNullOrEmpty(email))) {
					return;
				} 

				// A phone that is unchecked or empty is sent as an empty string. Otherwise it must
				// match PHONE and be at least 7 characters: "+1 (555) 1234" passes, while "12-34"
				// matches the pattern but fails the length check.
				if (!(mCheckBoxPhone.isChecked() && !Utils.isNullOrEmpty(phone))) {
					phone = "";
				} else if (PHONE.matcher(phone).matches() && phone.length() >= 7) {
					// fewer than 7 characters can not be a phone number
				} else {
					showDialogNoThrow(DIALOG_INVALID_PHONE);
					return;
				}
				
				 // Checked after the phone, so when both are invalid only the phone dialog is
				 // shown. An unchecked or empty email is sent as an empty string.
				 if (!(mCheckBoxEmail.isChecked() && !Utils.isNullOrEmpty(email))) {
					 email = "";
				} else if (!EMAIL_ADDRESS.matcher(email).matches()) {
					showDialogNoThrow(DIALOG_INVALID_EMAIL);
					return;
				}
				
				// This activity is passed as the connection listener, so the outcome arrives
				// through the callbacks at the end of this class.
				new ShareAppLinks(ShareAppActivity.this, phone, email).connect();
			}
		});
		
		Button backButton = (Button) this.findViewById(R.id.btn_shareapp_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareAppActivity.this.finish();				
			}
		});
		
		// Sets the initial enabled state from the checkboxes, since their listeners only run on
		// later changes.
		refreshLayoutState();
	}
	
	/**
	 * Each field is editable only while its checkbox is checked, and Send is enabled while either
	 * box is checked. Text left in a disabled field is ignored by the send check.
	 */
	public void refreshLayoutState() {
		boolean phoneChecked = mCheckBoxPhone.isChecked();
		boolean emailChecked = mCheckBoxEmail.isChecked();
		mEditTextPhone.setEnabled(phoneChecked);
		mEditTextEmail.setEnabled(emailChecked);
		mButtonSend.setEnabled(phoneChecked || emailChecked);

	}
	
	/**
	 * Each dialog dismisses itself by its own id on both click and cancel. Any other id, including
	 * C.DIALOG_PLEASE_WAIT, goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {

		switch(dialogId) {
		case DIALOG_INVALID_PHONE:
			// The warning leaves the form open, so the user can correct the number and send again.
			return new BackupDialog.Builder(dialogId)
					.setDialogType(BackupDialog.DialogType.WARNING)
					.setTitleTextViewData(R.string.Settings_ShareApp)
					.setBodyTextViewData(R.string.ShareApp_Dialog_InvalidPhone).setClickListener(new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which)
																			{
																				dismissDialogNoThrow(DIALOG_INVALID_PHONE);
																			}
																		})
					.setCancelListener(new DialogInterface.OnCancelListener(){
																			@Override
																			public void onCancel(DialogInterface dialog)
																			{
																				dismissDialogNoThrow(DIALOG_INVALID_PHONE);
																			}
																		})
					.build(this);
		case DIALOG_INVALID_EMAIL:
			return new BackupDialog.Builder(dialogId).setDialogType(BackupDialog.DialogType.WARNING)
					.setTitleTextViewData(R.string.Settings_ShareApp).setBodyTextViewData(R.string.ShareApp_Dialog_InvalidEmail)
					.setClickListener(new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which)
																			{
																				dismissDialogNoThrow(DIALOG_INVALID_EMAIL);
																			}
																		})
					.setCancelListener(new DialogInterface.OnCancelListener(){
																			@Override
																			public void onCancel(DialogInterface dialog)
																			{
																				dismissDialogNoThrow(DIALOG_INVALID_EMAIL);
																			}
																		})
					.build(this);
		// Shown both for an unsuccessful end and for a connection error; dismissing it keeps the
		// form open for another try.
		case DIALOG_SEND_FAILED:
			return new BackupDialog.Builder(dialogId).setDialogType(BackupDialog.DialogType.CRITICAL)
					.setTitleTextViewData(R.string.Settings_ShareApp).setBodyTextViewData(R.string.ShareApp_Dialog_FailToSend)
					.setClickListener(new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which)
																			{
																				dismissDialogNoThrow(DIALOG_SEND_FAILED);
																			}
																		})
					.setCancelListener(new DialogInterface.OnCancelListener(){
																			@Override
																			public void onCancel(DialogInterface dialog)
																			{
																				dismissDialogNoThrow(DIALOG_SEND_FAILED);
																			}
																		})
					.build(this);
		// Unlike the other dialogs, this one also finishes the activity on click or cancel, ending
		// the share flow after a successful send.
		case DIALOG_SEND_SUCCESS:
			return new BackupDialog.Builder(dialogId).setDialogType(BackupDialog.DialogType.INFO)
					.setTitleTextViewData(R.string.Settings_ShareApp).setBodyTextViewData(R.string.ShareApp_Dialog_SuccessfullySent)
					.setClickListener(new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which)
																			{
																				dismissDialogNoThrow(DIALOG_SEND_SUCCESS);
																				finish();
																			}
																		})
					.setCancelListener(new DialogInterface.OnCancelListener(){
																			@Override
																			public void onCancel(DialogInterface dialog)
																			{
																				dismissDialogNoThrow(DIALOG_SEND_SUCCESS);
																				finish();
																			}
																		})
					.build(this);
		default:
			return super.onCreateDialog(dialogId);
		}		
	}

	/**
	 * C.DIALOG_PLEASE_WAIT is shown for the duration of the request, and every outcome below
	 * dismisses it.
	 */
	@Override
	public void onConnectionStart(ShareAppLinks t) {
		showDialogNoThrow(C.DIALOG_PLEASE_WAIT);
	}

	@Override
	public void onConnectionEnd(ShareAppLinks t) {
		dismissDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		// isSuccess chooses between the two result dialogs, so a request that completes can still
		// end in the failure dialog.
		if (!t.isSuccess()) {
			showDialogNoThrow(DIALOG_SEND_FAILED);
			return;
		}
		showDialogNoThrow(DIALOG_SEND_SUCCESS);
	}

	@Override
	public void onConnectionError(ShareAppLinks t, Exception e) {
		// An exception leads to the same failure dialog as an unsuccessful end.
		dismissDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		showDialogNoThrow(DIALOG_SEND_FAILED);
	}

	@Override
	public void onConnectionAborted(ShareAppLinks t) {
		// An aborted send shows no result dialog and leaves the form as it was.
		dismissDialogNoThrow(C.DIALOG_PLEASE_WAIT);		
	}
}

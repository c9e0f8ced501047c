/*
 * Runs the screen where a user registers or signs in. A Play services status check runs first;
 * after it the screen either logs straight in with saved credentials, shows a home view, or runs a
 * step-by-step wizard in a ViewPager that cannot be swiped. The wizard starts with a single
 * phone-number and one-time-code page. It appends the agreement, secret question and password
 * pages mostly when RegistrationTransaction reports success through the IConnection callbacks, so
 * server responses largely decide which page comes next. mPagerChangeListener rebinds the shared
 * left and right buttons on every page change and then lets the page's own PageStateCallback
 * override them. A please-wait dialog brackets each request, and a successful SET_PASSWORD stores
 * the credentials and hands off to the home screen through login.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.PasswordPolicy;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.RegistrationTransaction;
import com.galravo.backup.Protocol.ResponceState;
import com.galravo.backup.R;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.utils.CustomViewPager;
import com.galravo.backup.utils.Utils;

import java.util.Vector;
import java.util.logging.Level;

/**
 * Acts both as the activity and as the listener of its own RegistrationTransaction, so the results
 * of network requests come back to this class and update the same pager, buttons and dialogs.
 */
public class RegistrationWizard extends AbstractActivity implements AbstractTransaction.IConnection<RegistrationTransaction> {
	/**
	 * Dialog ids run consecutively from 100, so DIALOG_CONFIRM_CREDENTIALS_SECURITY is 100 + 14 =
	 * 114; any id that is not matched in onCreateDialog goes to the superclass, so new ids must
	 * not collide with ids it handles.
	 */
	private static final int DIALOG_PLEASE_WAIT = 100;
	private static final int DIALOG_INTRUDER_LOCKOUT = DIALOG_PLEASE_WAIT + 1;
	private static final int DIALOG_OTP_REQUEST_FAILURE = DIALOG_PLEASE_WAIT + 2;
	private static final int DIALOG_OTP_VERIFY_INVALID = DIALOG_PLEASE_WAIT + 3;
	private static final int DIALOG_OTP_VERIFY_FAILURE = DIALOG_PLEASE_WAIT + 4;
	private static final int DIALOG_CRITICAL_FAILURE = DIALOG_PLEASE_WAIT + 5;
	private static final int DIALOG_OPERATION_FAILURE = DIALOG_PLEASE_WAIT + 6;
	private static final int DIALOG_OTP_INVALID_MSISDN = DIALOG_PLEASE_WAIT + 7;
	private static final int DIALOG_CONFIRM_AGREEMENT_FAILURE = DIALOG_PLEASE_WAIT + 8;
	private static final int DIALOG_VERIFY_ANSWER_FAILURE = DIALOG_PLEASE_WAIT + 9;
	private static final int DIALOG_SET_PASSWORD_FAILURE = DIALOG_PLEASE_WAIT + 10;
	private static final int DIALOG_SET_PASSWORD_NOT_MATCH = DIALOG_PLEASE_WAIT + 11;
	private static final int DIALOG_SET_PASSWORD_NOT_VERIFIED = DIALOG_PLEASE_WAIT + 12;
	private static final int DIALOG_VERIFY_ANSWER_INVALID = DIALOG_PLEASE_WAIT + 13;
	private static final int DIALOG_CONFIRM_CREDENTIALS_SECURITY = DIALOG_PLEASE_WAIT + 14;

	/**
	 * Values read from EXTRA_INTENT_MODE by startAppFlow; an intent without that extra counts as
	 * INTENT_MODE_NONE.
	 */
	public static final int INTENT_MODE_NONE = 0;
	public static final int INTENT_MODE_HOME = 1;
	public static final int INTENT_MODE_REGISTER = 2;
	public static final String EXTRA_INTENT_MODE = "EXTRA_INTENT_MODE";

	/**
	 * Pairs the Play services status activity started in onCreate with its result in
	 * onActivityResult.
	 */
	static final int REQUEST_CODE_CHECK_PLAY_SERVICES_STATUS = 1001;

	/**
	 * Created in startAppFlow only on the paths that do not log in; every wizard step and the
	 * please-wait cancel listener call into it, and it reports back through the IConnection
	 * methods of this activity.
	 */
	private RegistrationTransaction mRegistrationTransaction;

	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		// Builds one dialog per id. Every click or cancel dismisses it through
		// dismissDialogNoThrow, and only DIALOG_CRITICAL_FAILURE also finishes the activity, so
		// every other failure leaves the user on the current wizard page to try again.
		switch(dialogId) {
		// Cancelling the wait dialog aborts the running request; this dialog is shown only from
		// onConnectionStart, which the transaction calls, so mRegistrationTransaction exists by
		// then.
		case DIALOG_PLEASE_WAIT:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.PROGRESS_INDETERMINATE)
			.setBodyTextViewData(R.string.Please_wait)
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mRegistrationTransaction.abort();
				}
			})
			.build(this);
		case DIALOG_INTRUDER_LOCKOUT:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_INTRUDER_LOCKOUT)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_INTRUDER_LOCKOUT);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_INTRUDER_LOCKOUT);
				}
			})
			.build(this);
		case DIALOG_OTP_REQUEST_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_OTP_REQUEST_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_OTP_REQUEST_FAILURE);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_OTP_REQUEST_FAILURE);
				}
			})
			.build(this);
		case DIALOG_OTP_VERIFY_INVALID:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_OTP_VERIFY_INVALID)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_OTP_VERIFY_INVALID);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_OTP_VERIFY_INVALID);
				}
			})
			.build(this);
		case DIALOG_OTP_VERIFY_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_OTP_VERIFY_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_OTP_VERIFY_FAILURE);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_OTP_VERIFY_FAILURE);
				}
			})
			.build(this);
		// The only dialog that ends the activity. It is reached when the question list is null or
		// empty, when composePage gets an unsupported tag, when VERIFY_OTP succeeds with neither
		// agreement nor questions, or when onConnectionError arrives in an unlisted state.
		case DIALOG_CRITICAL_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_CRITICAL_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_CRITICAL_FAILURE);
					finish();
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_CRITICAL_FAILURE);
					finish();
				}
			})
			.build(this);
		case DIALOG_OTP_INVALID_MSISDN:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.WARNING)
			.setBodyTextViewData(R.string.DIALOG_OTP_INVALID_MSISDN)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_OTP_INVALID_MSISDN);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_OTP_INVALID_MSISDN);
				}
			})
			.build(this);
		case DIALOG_CONFIRM_AGREEMENT_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_CONFIRM_AGREEMENT_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_CONFIRM_AGREEMENT_FAILURE);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_CONFIRM_AGREEMENT_FAILURE);
				}
			})
			.build(this);
		case DIALOG_VERIFY_ANSWER_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_VERIFY_ANSWER_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_VERIFY_ANSWER_FAILURE);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_VERIFY_ANSWER_FAILURE);
				}
			})
			.build(this);
		case DIALOG_SET_PASSWORD_FAILURE:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_SET_PASSWORD_FAILURE)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_FAILURE);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_FAILURE);
				}
			})
			.build(this);
		case DIALOG_SET_PASSWORD_NOT_MATCH:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.WARNING)
			.setBodyTextViewData(R.string.DIALOG_SET_PASSWORD_NOT_MATCH)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_NOT_MATCH);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_NOT_MATCH);
				}
			})
			.build(this);
		case DIALOG_SET_PASSWORD_NOT_VERIFIED:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.WARNING)
			.setBodyTextViewData(R.string.DIALOG_SET_PASSWORD_NOT_VERIFIED)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_NOT_VERIFIED);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_SET_PASSWORD_NOT_VERIFIED);
				}
			})
			.build(this);
		case DIALOG_VERIFY_ANSWER_INVALID:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.CRITICAL)
			.setBodyTextViewData(R.string.DIALOG_VERIFY_ANSWER_INVALID)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogNoThrow(DIALOG_VERIFY_ANSWER_INVALID);
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialogNoThrow(DIALOG_VERIFY_ANSWER_INVALID);
				}
			})
			.build(this);
		// Shown when the save-credentials box becomes checked. Any button other than the positive
		// one, or a cancel, unchecks the box again; unchecking calls the box's listener with
		// false, which shows nothing, so the dialog does not reopen itself.
		case DIALOG_CONFIRM_CREDENTIALS_SECURITY:
			return new BackupDialog.Builder(dialogId)
			.setDialogType(BackupDialog.DialogType.WARNING)
			.setBodyTextViewData(R.string.DIALOG_CONFIRM_CREDENTIALS_SECURITY)
			.setPositiveButtonData(R.string.Accept)
			.setNegativeButtonData(R.string.Decline)
			.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dismissDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
						if (which != Dialog.BUTTON_POSITIVE) {
							((CheckBox)mPagerAdapter.getPage(PageTag.PASSWORD).pageView
									.findViewById(R.id.rwp_password_chb_save_credentials)).setChecked(false);
						}
					}
					catch(Exception e){}
				}
			})
			.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						dismissDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
						((CheckBox)mPagerAdapter.getPage(PageTag.PASSWORD).pageView
								.findViewById(R.id.rwp_password_chb_save_credentials)).setChecked(false);
					}
					catch(Exception e){}
				}
			})
			.build(this);
			// Ids not listed above are left to the base activity.
			default:
				return super.onCreateDialog(dialogId);
		}
	}
	
	@Override
	protected boolean isBackupActivityEntryPoint() {
		return true;
	}
	
	@Override
	protected boolean isToBindService() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the Play services check is handled here: a cancelled result closes
		// the activity, and any other result code starts the app flow.
		switch (requestCode) {
			case REQUEST_CODE_CHECK_PLAY_SERVICES_STATUS:
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					startAppFlow();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Play services check, and after it the flow (onActivityResult), starts only on a normal
		// creation, not when the activity is being recreated, closed for low memory or already finishing.
		if (!needsToBeRecreated && !GProp.low_memory_application_close_indicated() && !isFinishing()) {
			startActivityForResult(new Intent(this, GooglePlayServicesStatusActivity.class), REQUEST_CODE_CHECK_PLAY_SERVICES_STATUS);
		}
	}

	/**
	 * Picks the first screen from the intent mode. With no mode and complete saved credentials it
	 * logs in and finishes at once; INTENT_MODE_REGISTER opens the wizard; INTENT_MODE_HOME, or no
	 * mode without full saved credentials, shows the home view. For example, mode 0 with
	 * isCredentialsSaved false lands on the home view.
	 */
	private void startAppFlow() {
		int mode = getIntent().getIntExtra(EXTRA_INTENT_MODE, INTENT_MODE_NONE);
		if (mode == INTENT_MODE_NONE && isAccountDataAvailable()) {
			login(GProp.appProperties.getUsername(), GProp.appProperties.getPassword());
		} else {
			// The transaction is created before either view appears, so onRegister and the wizard
			// pages can use it; the login branch never creates it.
			mRegistrationTransaction = new RegistrationTransaction(this);
			if (mode == INTENT_MODE_REGISTER) {
				onRegister(null);
			} else {
				showHomeView();
			}
		}
	}

	/**
	 * All three checks must pass: the save flag is set, and neither the stored password nor the
	 * username is null or empty. A set flag with a blank password still returns false.
	 */
	private boolean isAccountDataAvailable() {
		return GProp.appProperties.isCredentialsSaved &&
		       !Utils.isNullOrEmpty(GProp.appProperties.getPassword()) &&
		       !Utils.isNullOrEmpty(GProp.appProperties.getUsername());
	}

	/**
	 * Sets the static login fields on HttpUrlConnectionWrapper before starting the home screen by
	 * its action string. It forwards every extra of the incoming intent, then finishes so this
	 * screen does not stay behind it.
	 */
	private void login(final String user, final String pass) {
		HttpUrlConnectionWrapper.mLogin = user;
		HttpUrlConnectionWrapper.mPassword = pass;
		
		Intent intent = new Intent("com.cellcom.backup.Home");
		Bundle b = getIntent().getExtras();
		if (b != null)
			intent.putExtras(b);

		startActivity(intent);

		finish();
	}

	/**
	 * Click handler that ignores the clicked view. With complete saved credentials it skips the
	 * login form; otherwise it opens LoginActivity and closes this screen.
	 */
	public void onLogin(View target)
	{
		if (isAccountDataAvailable()) {
			login(GProp.appProperties.getUsername(), GProp.appProperties.getPassword());
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Replaces the home layout with the wizard pager and starts it with only the OTP page. Later
	 * pages are appended by onConnectionEnd or by the question page's own button, never here.
	 */
	public void onRegister(View target)
	{
		header_layout.setVisibility(View.VISIBLE);
		setContentView(R.layout.registration_wizard_pager);
		mViewPager = (ViewPager) findViewById(R.id.rwp_pager);
		// With paging disabled the user cannot swipe past a step; only the buttons and the
		// setCurrentItem calls in this class move the pager.
		if (mViewPager instanceof CustomViewPager) {
			((CustomViewPager)mViewPager).setPagingEnabled(false);
		}

		mBtnLeft = (Button) findViewById(R.id.rwp_btn_left);
		mBtnRight = (Button) findViewById(R.id.rwp_btn_right);

		mViewPager.setOnPageChangeListener(mPagerChangeListener);
		mPagerAdapter = new WizardPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.addPage(composePage(PageTag.OTP));

		// Called by hand so that the buttons are bound and the OTP page callback runs for page 0
		// as soon as the wizard appears.
		mPagerChangeListener.onPageSelected(0);
	}

	/**
	 * Hides the shared header and footer and shows the home layout. It is used at start-up and by
	 * the OTP page's back button, and it leaves mPagerAdapter and the transaction as they are.
	 */
	private void showHomeView()
	{
		footer_layout.setVisibility(View.GONE);
		header_layout.setVisibility(View.GONE);
		setContentView(R.layout.registration_wizard_page_home);
	}

	/**
	 * Runs on every page change: first the generic back and next wiring, then the page's own
	 * callback, which may replace those listeners and labels. The order of these calls therefore
	 * decides which click handlers the buttons end up with.
	 */
	private final ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			initBackButtonState(position);
			initNextButtonState(position);
			Page page = mPagerAdapter.getPage(position);
			if (page.pageStateCallback != null) {
				page.pageStateCallback.onPageSelected(position);
				// The subtitle follows the page title only for pages that have a callback; every
				// page built by composePage has one.
				if (header_subtitle_TextView != null)
				try 
				{
					header_subtitle_TextView.setText(page.pageTitleResId);
				} catch (Exception e) {}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}

		// Hides the left button on the first page; on any other page a click removes the current
		// page and steps back one. For example, on position 2 of three pages a click removes page
		// 2 and shows page 1. On position 1 it removes page 1, shows page 0 and calls
		// onPageSelected(0) directly, so page 0's buttons are rebound even if the pager reports no
		// change.
		private void initBackButtonState(final int position) {
			if (mBtnLeft != null) {
				mBtnLeft.setOnClickListener(null);
				if (position == 0) {
					mBtnLeft.setVisibility(View.INVISIBLE);
				} else {
					mBtnLeft.setEnabled(true);
					mBtnLeft.setVisibility(View.VISIBLE);
				}
				mBtnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Going back discards the page, so the step that appended it has to
							// succeed again before the user can move forward.
							mPagerAdapter.removePage(mViewPager, position);
						} catch (Exception e) {}
						mViewPager.setCurrentItem(position > 0 ? position - 1 : 0);
						if ((position - 1 <= 0)) 
						try {
							mPagerChangeListener.onPageSelected(0);
						} catch (Exception e1) {}
					}
				});
			}
		}

		// Labels the right button submit on the last page and next otherwise, and the captured
		// position decides the click as well. With two pages, position 0 moves to page 1 and
		// position 1 calls onWizardFinished. Every page callback replaces this click listener,
		// except the question page when its list comes back empty.
		private void initNextButtonState(final int position) {
			if (mBtnRight != null) {
				mBtnRight.setOnClickListener(null);
				if (position + 1 >= mPagerAdapter.getCount()) {
					mBtnRight.setText(R.string.wizard_pager_submit);
				} else {
					mBtnRight.setEnabled(true);
					mBtnRight.setVisibility(View.VISIBLE);
					mBtnRight.setText(R.string.wizard_pager_next);
				}
				mBtnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position + 1 >= mPagerAdapter.getCount()) {
							onWizardFinished();
						} else {
							mViewPager.setCurrentItem(position + 1);
						}
					}
				});
			}
		}
	};

	/**
	 * Builds a page for the tag with its layout, callback and title resource. The callbacks look
	 * up their views each time the page is selected, so they act on whichever page with that tag
	 * the adapter currently holds. An unsupported tag logs an error, shows the critical dialog and
	 * returns null, which addPage skips.
	 */
	private Page composePage(PageTag tag) {
		switch(tag) {
		case OTP:
			Page pageOTP = new Page(LayoutInflater.from(this)
					.inflate(R.layout.registration_wizard_page_otp, null), PageTag.OTP,
					new PageStateCallback() {
				@Override
				public void onPageSelected(final int position) {
					// The phone-number field and the token field sit on one page, and whichever
					// has focus decides whether the right button asks for a code or verifies one.
					EditText etMsisdn = (EditText) mPagerAdapter.getPage(position).pageView
							.findViewById(R.id.rwp_otp_msisdn);
					// This view is hidden each time the page is shown; the right button does the
					// sending instead.
					mPagerAdapter.getPage(position).pageView.findViewById(R.id.rwp_otp_send)
						.setVisibility(View.GONE);
					mBtnLeft.setEnabled(true);
					mBtnLeft.setVisibility(View.VISIBLE);
					// Overrides the generic back button: on this first page it returns to the home
					// view instead of removing a page.
					mBtnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showHomeView();
						}
					});
					// The label switches to send only while the number field has focus; the focus
					// listener set below keeps it in step as focus moves.
					if (etMsisdn.isFocused()) mBtnRight.setText(R.string.wizard_otp_send);
					mBtnRight.setVisibility(View.VISIBLE);
					mBtnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText etMsisdn = (EditText) mPagerAdapter.getPage(position).pageView
									.findViewById(R.id.rwp_otp_msisdn);
							if (etMsisdn.isFocused()) {
								try {
									    final String msisdn = etMsisdn.getText().toString();
									    // The whole number must match: either 972 or 0, then 5,
									    // then exactly eight digits, so the 0-prefixed form is ten
									    // characters long. Anything else shows the invalid-number
									    // warning without a request.
									    if (!Utils.isNullOrEmpty(msisdn) && msisdn.matches("(?:(972)|0)5\\d{8}")) {
									    	// username is assigned before the request starts, so
									    	// it keeps the last submitted number even if this call
									    	// throws; SET_PASSWORD success later stores it.
									    	mRegistrationTransaction.requestOTP(username = msisdn);
									    } else {
									    	showDialogNoThrow(DIALOG_OTP_INVALID_MSISDN);
									    }
									    
								}
								catch (Exception e) {
									showDialogNoThrow(DIALOG_OTP_REQUEST_FAILURE);
									BackupLog.log(Level.SEVERE, "Requesting OTP failed!", e);
								}
							} else {
								try {
									final EditText etToken = (EditText) mPagerAdapter.getPage(PageTag.OTP).pageView
											.findViewById(R.id.rwp_otp_token);
									final String token = etToken.getText().toString();
									// A blank or whitespace-only token does nothing and shows no
									// dialog.
									if (token.trim().length() > 0) {
										mRegistrationTransaction.verifyOTP(token);
									}
								}
								catch (Exception e) {
									showDialogNoThrow(DIALOG_OTP_VERIFY_FAILURE);
									BackupLog.log(Level.SEVERE, "Unable to get otp token");
								}
							}
						}
					});
				}
			},
			R.string.wizard_otp_page_title);
			
			((EditText) pageOTP.pageView.findViewById(R.id.rwp_otp_msisdn))
			.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						// Runs whenever focus enters or leaves the number field, so moving to the
						// token field relabels the right button to next.
						mBtnRight.setText(hasFocus ? R.string.wizard_otp_send : R.string.wizard_pager_next);
					}
					catch (Exception e) {}
				}
			});
			return pageOTP;
		case AGREEMENT:
			return new Page(LayoutInflater.from(this)
					.inflate(R.layout.registration_wizard_page_agreement, null), PageTag.AGREEMENT,
					new PageStateCallback() {
				@Override
				public void onPageSelected(int position) {
					// The agreement text is read from the transaction each time the page is shown.
					// Confirming starts a request whose result arrives as CONFIRM_AGREEMENT in
					// onConnectionEnd.
					TextView tvAgreement = (TextView) mPagerAdapter.getPage(PageTag.AGREEMENT).pageView
							.findViewById(R.id.rwp_tv_agreement);
					tvAgreement.setText(mRegistrationTransaction.getAgreement());
					mBtnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								mRegistrationTransaction.confirmAgreement();
							}
							catch (Exception e) {
								showDialogNoThrow(DIALOG_CONFIRM_AGREEMENT_FAILURE);
								BackupLog.log(Level.SEVERE, "Confirm agreement failure", e);
							}
						}
					});
				}
			},
			R.string.wizard_agreement_page_title);
		case SECRET_QUESTION:
			return new Page(LayoutInflater.from(this)
					.inflate(R.layout.registration_wizard_page_question, null), PageTag.SECRET_QUESTION,
					new PageStateCallback() {
				@Override
				public void onPageSelected(final int position) {
					// A null or empty list stops here with the critical dialog, which finishes the
					// activity once dismissed; the right button keeps the generic handler that was
					// set before this callback.
					mQuestions = mRegistrationTransaction.getQuestionList();
					if (mQuestions == null || mQuestions.size() == 0) {
						showDialogNoThrow(DIALOG_CRITICAL_FAILURE);
						return;
					}
					final ListView questionList = (ListView) mPagerAdapter.getPage(PageTag.SECRET_QUESTION).pageView
							.findViewById(R.id.rwp_question_list);
					// The checked row is read before setAdapter replaces the list contents, so an
					// earlier choice survives when this page is selected again.
					int selection = -1;
					//Restore selection state
					if (questionList.getCount() > 0) {
						if (questionList.getCheckedItemPosition() != ListView.INVALID_POSITION) {
							selection = questionList.getCheckedItemPosition();
						}
					}
					questionList.setAdapter(new ArrayAdapter<RegistrationTransaction.Question>(
							RegistrationWizard.this, R.layout.registration_wizard_question_record, mQuestions));
					// With exactly one question it is chosen automatically, which also records its
					// id and enables the answer field.
					if (mQuestions.size() == 1) selection = 0;
					// The bound check skips a remembered position that lies beyond a list that has
					// become shorter.
					if (selection != -1 && selection < questionList.getCount()) {
						try {
							questionList.setItemChecked(selection, true);
							mRegistrationTransaction.setUserQuestionId(mQuestions.elementAt(selection).getID());
							mPagerAdapter.getPage(PageTag.SECRET_QUESTION).pageView
							.findViewById(R.id.rwp_question_et_answer).setEnabled(true);
						} catch (Exception e) {}
					}
					questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							try {
								// The id comes from the list's checked position, not from the
								// clicked position argument.
								mRegistrationTransaction.setUserQuestionId(
										mQuestions.elementAt(questionList.getCheckedItemPosition()).getID());
								mPagerAdapter.getPage(PageTag.SECRET_QUESTION).pageView
										.findViewById(R.id.rwp_question_et_answer).setEnabled(true);
							}
							catch (Exception e) {
								BackupLog.log(Level.SEVERE, "Unable to choose question!", e);
							}
						}
					});
					mBtnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText etAnswer = (EditText) mPagerAdapter.getPage(PageTag.SECRET_QUESTION).pageView
									.findViewById(R.id.rwp_question_et_answer);
							final String answer = etAnswer.getText().toString();
							// An empty answer does nothing. In RESET_PASSWORD status the answer
							// goes to the server, and the PASSWORD page is added by
							// onConnectionEnd when VERIFY_ANSWER succeeds. In any other status the
							// answer is only stored, and the PASSWORD page is appended here and
							// shown at position + 1.
							if (!Utils.isNullOrEmpty(answer)) {
								try {
									mRegistrationTransaction.setUserAnswer(answer);
									if (mRegistrationTransaction.getRegistrationStatus() == RegistrationTransaction.RegistrationStatus.RESET_PASSWORD){
										mRegistrationTransaction.verifySecretAnswer();
									}
									else{
										mPagerAdapter.addPage(composePage(PageTag.PASSWORD));
										mViewPager.setCurrentItem(position + 1);
									}
								}
								catch (Exception e) {
									BackupLog.log(Level.SEVERE, "verify  answer failure", e);
									showDialogNoThrow(DIALOG_VERIFY_ANSWER_FAILURE);
								}
							}
						}
					});
				}
			},
			R.string.wizard_question_page_title);
		case PASSWORD:
			Page pagePassword = new Page(LayoutInflater.from(this)
					.inflate(R.layout.registration_wizard_page_password, null), PageTag.PASSWORD,
					new PageStateCallback() {
				@Override
				public void onPageSelected(int position) {
					// Both fields must be equal, and then the policy must return VERIFIED; only
					// then is the password sent, with the result arriving as SET_PASSWORD in
					// onConnectionEnd. The match is checked first, so two equal weak passwords get
					// the policy warning while two different ones get the mismatch warning.
					mBtnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								EditText etPW1 = (EditText) mPagerAdapter.getPage(PageTag.PASSWORD).pageView
										.findViewById(R.id.rwp_password_et_password);
								final String pass1 = etPW1.getText().toString();
								EditText etPW2 = (EditText)mPagerAdapter.getPage(PageTag.PASSWORD).pageView
										.findViewById(R.id.rwp_password_et_password_retype);
								final String pass2 = etPW2.getText().toString();
								if (!pass1.equals(pass2)) {
									showDialogNoThrow(DIALOG_SET_PASSWORD_NOT_MATCH);
								} else {
									PasswordPolicy passwordPolicy = mRegistrationTransaction.getPasswordPolicy();
									if (passwordPolicy.verifyPassword(pass1) == PasswordPolicy.VerificationResult.VERIFIED) {
										// password is assigned before setUserPassword runs, so it
										// is set even if that call throws.
										mRegistrationTransaction.setUserPassword(password = pass1);
									} else {
										showDialogNoThrow(DIALOG_SET_PASSWORD_NOT_VERIFIED);
									}
								}
							}
							catch (Exception e) {
								showDialogNoThrow(DIALOG_SET_PASSWORD_FAILURE);
								BackupLog.log(Level.SEVERE, "Setting password error", e);
							}
						}
					});
					try {
						CheckBox saveCredentials = (CheckBox)mPagerAdapter.getPage(PageTag.PASSWORD).pageView
								.findViewById(R.id.rwp_password_chb_save_credentials);
						// Checking the box asks for confirmation; unchecking it shows nothing.
						saveCredentials.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									showDialogNoThrow(DIALOG_CONFIRM_CREDENTIALS_SECURITY);
								}
							}
						});
					} catch (Exception e) {}
				}
			},
			R.string.wizard_password_page_title);
			return pagePassword;
		default:
			BackupLog.log(Level.SEVERE, "Page tag " + tag + " is not supported");
			showDialogNoThrow(DIALOG_CRITICAL_FAILURE);
			return null;
		}
	}

	private void onWizardFinished() {
	}

	/**
	 * Shows the wait dialog for each request; each of the other three callbacks removes it first.
	 */
	@Override
	public void onConnectionStart(RegistrationTransaction transaction) {
		showDialogNoThrow(DIALOG_PLEASE_WAIT);
	}

	/**
	 * Chooses the next step from the protocol state and the response bit flags. INTRUDER_LOCKOUT
	 * is checked first and wins over every state. isFinalError groups FINAL_ERROR, TEMP_ERROR and
	 * BLOCKED, and isAuthReq is INVALID_LOGIN; each step either treats both as one failure or
	 * shows a separate invalid-input dialog for isAuthReq.
	 */
	@Override
	public void onConnectionEnd(RegistrationTransaction transaction) {
		removeDialogNoThrow(DIALOG_PLEASE_WAIT);
		int responceState = transaction.getResponceState();
		boolean isAuthReq = Utils.isBitWiseAny(responceState, ResponceState.INVALID_LOGIN.bitWise);
		boolean isFinalError = Utils.isBitWiseAny(responceState, 
				ResponceState.FINAL_ERROR.bitWise | ResponceState.TEMP_ERROR.bitWise | ResponceState.BLOCKED.bitWise);
		if (Utils.isBitWiseAny(responceState, ResponceState.INTRUDER_LOCKOUT.bitWise)) {
			showDialogNoThrow(DIALOG_INTRUDER_LOCKOUT);
		} else {
			switch(transaction.getProtocolState()) {
			// On success the token field is enabled and focused; the focus leaves the number
			// field, which relabels the right button to next, so the following click verifies the
			// token.
			case REQUEST_OTP:
				if (isFinalError | isAuthReq) {
					showDialogNoThrow(DIALOG_OTP_REQUEST_FAILURE);
				} else{
					EditText etToken = (EditText) mPagerAdapter.getPage(PageTag.OTP).pageView.findViewById(R.id.rwp_otp_token);
					etToken.setEnabled(true);
					etToken.requestFocus();
				}
				break;
				
			case VERIFY_OTP:
				if (isFinalError) {
					showDialogNoThrow(DIALOG_OTP_VERIFY_FAILURE);
				} else if (isAuthReq) {
					showDialogNoThrow(DIALOG_OTP_VERIFY_INVALID);
				} else {
					// SHOW_AGREEMENT takes priority over the question list, and when neither
					// applies the wizard cannot continue. OTP.ordinal() + 1 is 1, the index of the
					// page just added.
					if ((responceState & ResponceState.SHOW_AGREEMENT.bitWise) == ResponceState.SHOW_AGREEMENT.bitWise) {
						mPagerAdapter.addPage(composePage(PageTag.AGREEMENT));
					} else if(transaction.getQuestionList().size() > 0)  {
						mPagerAdapter.addPage(composePage(PageTag.SECRET_QUESTION));
					} else {
						showDialogNoThrow(DIALOG_CRITICAL_FAILURE);
						return;
					}
					mViewPager.setCurrentItem(PageTag.OTP.ordinal() + 1);
				}
				break;
				
			// AGREEMENT.ordinal() + 1 is 2, where the question page lands after the OTP and
			// agreement pages.
			case CONFIRM_AGREEMENT:
				if (!(isFinalError | isAuthReq)) {
					mPagerAdapter.addPage(composePage(PageTag.SECRET_QUESTION));
					mViewPager.setCurrentItem(PageTag.AGREEMENT.ordinal() + 1);
				} else {
					showDialogNoThrow(DIALOG_CONFIRM_AGREEMENT_FAILURE);
				}
				break;
				
			case VERIFY_ANSWER:
				if (isFinalError) {
					showDialogNoThrow(DIALOG_VERIFY_ANSWER_FAILURE);
				} else if (isAuthReq) {
					showDialogNoThrow(DIALOG_VERIFY_ANSWER_INVALID);
				} else {
					mPagerAdapter.addPage(composePage(PageTag.PASSWORD));
					// SECRET_QUESTION.ordinal() + 1 is 3, which is the position of the password
					// page when the wizard went through the agreement page.
					mViewPager.setCurrentItem(PageTag.SECRET_QUESTION.ordinal() + 1);
				}
				break;
				
			// On success, username and password become the connection credentials and are stored,
			// with the checkbox setting isCredentialsSaved. login then starts the home screen and
			// finishes this activity.
			case SET_PASSWORD:
				if (isFinalError || isAuthReq) {
					showDialogNoThrow(DIALOG_SET_PASSWORD_FAILURE);
				} else {
					try {
						HttpUrlConnectionWrapper.mLogin = username;
						HttpUrlConnectionWrapper.mPassword = password;
						CheckBox saveCredentials = (CheckBox)mPagerAdapter.getPage(PageTag.PASSWORD).pageView
								.findViewById(R.id.rwp_password_chb_save_credentials);
						GProp.appProperties.isCredentialsSaved = saveCredentials.isChecked();
						GProp.appProperties.setUsername(username);
						GProp.appProperties.setPassword(password);
					} catch (Exception e) {}
					//go to login
					login(GProp.appProperties.getUsername(), GProp.appProperties.getPassword());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A connection failure maps to the same dialog as a failed response for that step; only an
	 * unlisted state ends in the critical dialog, which finishes the activity.
	 */
	@Override
	public void onConnectionError(RegistrationTransaction transaction, Exception error) {
		removeDialogNoThrow(DIALOG_PLEASE_WAIT);
		switch(transaction.getProtocolState()) {
		case REQUEST_OTP:
			showDialogNoThrow(DIALOG_OTP_REQUEST_FAILURE);
			break;
		case VERIFY_OTP:
			showDialogNoThrow(DIALOG_OTP_VERIFY_FAILURE);
			break;
		case CONFIRM_AGREEMENT:
			showDialogNoThrow(DIALOG_CONFIRM_AGREEMENT_FAILURE);
			break;
		case VERIFY_ANSWER:
			showDialogNoThrow(DIALOG_VERIFY_ANSWER_FAILURE);
			break;
		case SET_PASSWORD:
			showDialogNoThrow(DIALOG_SET_PASSWORD_FAILURE);
			break;
		default:
			showDialogNoThrow(DIALOG_CRITICAL_FAILURE);
			break;
		}
	}

	/**
	 * Only removes the wait dialog; the wizard stays on its current page and shows no message.
	 */
	@Override
	public void onConnectionAborted(RegistrationTransaction transaction) {
		removeDialogNoThrow(DIALOG_PLEASE_WAIT);
	}

	//***  Local Data
	private ViewPager mViewPager = null; 
	/**
	 * Created in onRegister and null before it.
	 */
	private WizardPagerAdapter mPagerAdapter = null;
	/**
	 * Shared left and right buttons of the wizard layout; their listeners and labels are rewritten
	 * on every page change.
	 */
	private Button mBtnLeft = null;
	private Button mBtnRight = null;

	/**
	 * Set during the wizard, username when the code is requested and password when it is set, and
	 * read when SET_PASSWORD succeeds.
	 */
	private String username;
	private String password;
	/**
	 * Question list last fetched by the question page; item clicks index into it by the list's
	 * checked position.
	 */
	Vector<RegistrationTransaction.Question> mQuestions = null;

	/**
	 * Keeps pages in the order they were added, so a page's index in pages is its pager position;
	 * the pager learns of a new page only through the notify call in addPage.
	 */
	private class WizardPagerAdapter extends PagerAdapter {
		/**
		 * A null page, as composePage returns for an unsupported tag, is skipped, but the pager is
		 * still notified.
		 */
		private void addPage(Page page) {
			if (page != null) {
				pages.add(page);
			}
			notifyDataSetChanged();
		}

		private void addPage(Page page, int index) {
			pages.add(index, page);
			notifyDataSetChanged();
		}

		/**
		 * The pager is detached before the removal so it does not keep views for a position that
		 * no longer exists, and then reattached; a position at or past the end is ignored.
		 */
		private void removePage(ViewPager container, int position) {
			if (position < pages.size()) {
				container.setAdapter(null);
				pages.remove(position);
				container.setAdapter(mPagerAdapter);
			}
		}

		private Vector<Page> pages = new Vector<Page>();

		/**
		 * Each page keeps a single view for its whole life. It is added to the container here and
		 * the same view serves as the key, which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position).pageView);
			return pages.get(position).pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position).pageView);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Titles here are the tag names, not the title resources that the change listener shows in
		 * the header.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return pages.get(position).pageTag;
		}

		/**
		 * Out-of-range positions return null instead of throwing.
		 */
		public Page getPage(int position) {
			if ((position < 0) || (position >= pages.size())) {
				return null;
			}
			return pages.get(position);
		}

		/**
		 * Linear search by tag name that returns the first match, so when two pages share a tag
		 * the later one is never found.
		 */
		public Page getPage(PageTag tag) {
			if (tag == null) return null;
			for (Page page : pages) {
				if(tag.name().equals(page.pageTag)) {
					return page;
				}
			}
			return null;
		}
	};

	/**
	 * Bundles a page's view, tag name, selection callback and title resource; the constructor
	 * throws if the view is null.
	 */
	private class Page {
		private Page(View pageView, PageTag pageTag, PageStateCallback pageCallback, int pageTitleResId) {
			if (pageView == null) {
				throw new RuntimeException("PageView can not be NULL");
			}
			this.pageTitleResId = pageTitleResId;
			this.pageView = pageView;
			this.pageTag = pageTag == null ? "" : pageTag.name();
			this.pageStateCallback = pageCallback;
		}

		/**
		 * Short form with no callback and the generic title; selecting such a page leaves the
		 * header subtitle unchanged.
		 */
		private Page(View pageView, PageTag pageTag) {
			this(pageView, pageTag, null, R.string.wizard_pager_title);
		}

		private int pageTitleResId = R.string.wizard_pager_title;
		private final PageStateCallback pageStateCallback;
		private final View pageView;
		private final CharSequence pageTag;
	}

	/**
	 * Declaration order matters: onConnectionEnd derives pager positions from these ordinals (OTP
	 * 0, AGREEMENT 1, SECRET_QUESTION 2, PASSWORD 3), so reordering changes where it jumps.
	 */
	private enum PageTag {
		OTP,
		AGREEMENT,
		SECRET_QUESTION,
		PASSWORD
	}

	/**
	 * Per-page hook that mPagerChangeListener runs with the selected position after the generic
	 * button setup, so it can override that setup.
	 */
	private interface PageStateCallback {
		void onPageSelected(int position);
	}
}

/*
 * Turns the provisioning server's status bitmask into user-facing outcomes for the connection
 * service. initializeProvSettings derives the forced data-clear and agreement flags first.
 * provResponseLogic then walks provCon.responseState in a fixed priority order, clearing or
 * rewriting bits as it goes. Each step either shows a dialog (through runResponseStateCheck or the
 * authenticator binding), continues through processProvResponse, or ends with finalizeProvSuccess.
 * onClick reads the same bitmask to act on the confirm dialogs' answers, so a bit must still be
 * set when its dialog is answered.
 */
package com.galravo.backup.Protocol;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.BackupDialog;
import com.galravo.backup.DispLogic.BackupDialog.DialogType;
import com.galravo.backup.DispLogic.C;
import com.galravo.backup.DispLogic.DispManager;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.RegistrationWizard;
import com.galravo.backup.R;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.utils.Utils;

public class ProviderProvisioning extends BaseProviderProvisioning {
	public static int counter = 0;

	public ProviderProvisioning(ConnectionService cservice) {
		super(cservice);
	}

    @Override
    protected void initializeProvSettings() {
        // a change of the application version forces a data clear and showing the agreement again

        GProp.FORCE_DATA_CLEAR =
                (GProp.appProperties.APPLICATION_LAST_VERSION_ID != 0 &&
                        GProp.appProperties.APPLICATION_LAST_VERSION_ID != GProp.APPLICATION_VERSION_ID) ||
                        GProp.FORCE_DATA_CLEAR;

        // A pending data clear also brings back the agreement, even if it was accepted before;
        // like the line above, this never clears the flag.
        GProp.FORCE_AGREEMENT_SHOW =
                !GProp.appProperties.isAgreementAccepted || GProp.FORCE_DATA_CLEAR || GProp.FORCE_AGREEMENT_SHOW;

        // Each run starts from a clone of the default sync profile rather than the default object
        // itself.
        GProp.currentSyncProfile = GProp.defSyncProfile.clone();
    }

    @Override
	protected void provResponseLogic() throws Exception {
        // A version bit only counts when it has a URL. UNSUPPORTED_VERSION without one becomes
        // FINAL_ERROR, and UPDATE_VERSION without one is dropped. Because of the else-if,
        // UPDATE_VERSION is not examined while UNSUPPORTED_VERSION is set.
        if ((provCon.responseState & ResponceState.UNSUPPORTED_VERSION.bitWise) == ResponceState.UNSUPPORTED_VERSION.bitWise) {
            if (ResponceState.UNSUPPORTED_VERSION.getURL() == null || ResponceState.UNSUPPORTED_VERSION.getURL().length() <= 0) {
                provCon.responseState &= ~ResponceState.UNSUPPORTED_VERSION.bitWise;
                provCon.responseState |= ResponceState.FINAL_ERROR.bitWise;
            }
        } else if ((provCon.responseState & ResponceState.UPDATE_VERSION.bitWise) == ResponceState.UPDATE_VERSION.bitWise) {
            if (ResponceState.UPDATE_VERSION.getURL() == null || ResponceState.UPDATE_VERSION.getURL().length() <= 0) {
                provCon.responseState &= ~ResponceState.UPDATE_VERSION.bitWise;
            }
        }

        // Checks go from most to least severe, and the first one that returns true ends this pass,
        // so a FINAL_ERROR hides every lower bit.
        if (runResponseStateCheck(ResponceState.FINAL_ERROR.bitWise, ResponceState.FINAL_ERROR, DialogType.CRITICAL)) return;
        if (runResponseStateCheck(ResponceState.TEMP_ERROR.bitWise, ResponceState.TEMP_ERROR, DialogType.CONFIRM_CRITICAL)) return;
        if (runResponseStateCheck(ResponceState.BLOCKED.bitWise, ResponceState.BLOCKED, DialogType.CRITICAL)) return;

        // With roaming permitted, the abroad notice is a confirm dialog the user may accept, and
        // onClick's IS_ABROAD branch handles the answer.
        final DialogType t = GProp.isToPermitRoaming ? DialogType.CONFIRM_CRITICAL : DialogType.CRITICAL;
        if (runResponseStateCheck(ResponceState.IS_ABROAD.bitWise, conService.getText(R.string.Please_Note), t)) return;

        if (runResponseStateCheck(ResponceState.UNSUPPORTED_VERSION.bitWise, ResponceState.UNSUPPORTED_VERSION, DialogType.CONFIRM_CRITICAL)) return;

        if ((provCon.responseState & ResponceState.UPDATE_VERSION.bitWise) == ResponceState.UPDATE_VERSION.bitWise) {
            // On automatic start no update prompt appears: the bit goes straight to
            // processProvResponse.
            if (GProp.IS_AUTO_START) {
                processProvResponse(ResponceState.UPDATE_VERSION.bitWise);
                return;
            }
            if (runResponseStateCheck(ResponceState.UPDATE_VERSION.bitWise, ResponceState.UPDATE_VERSION, DialogType.CONFIRM)) return;
        }

        if (runResponseStateCheck(ResponceState.UNSUPPORTED_VERSION.bitWise, ResponceState.UNSUPPORTED_VERSION, DialogType.CONFIRM_CRITICAL)) return;
        if (runResponseStateCheck(ResponceState.SHOW_AGREEMENT.bitWise, ResponceState.SHOW_AGREEMENT, DialogType.AGREEMENT)) return;

        // The bit is cleared before the warning is shown. Closing the non-cancellable warning
        // stops the authenticator and opens RegistrationWizard in home mode, because setClass
        // replaces the LoginActivity target given to the constructor. An exception while sending
        // the PendingIntent is swallowed.
        if ((provCon.responseState & ResponceState.UNREGISTRED.bitWise) != 0) {
            provCon.responseState &= ~ResponceState.UNREGISTRED.bitWise;
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if (di != null) {
                        di.dismiss();
                    }
                    conService.mAuthenticatorBind.killMe();
                    try {
						Intent i = new Intent(conService, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.setClass(conService, RegistrationWizard.class);
                        i.putExtra(RegistrationWizard.EXTRA_INTENT_MODE, RegistrationWizard.INTENT_MODE_HOME);
                        PendingIntent.getActivity(conService, 0, i, PendingIntent.FLAG_UPDATE_CURRENT).send();
                    } catch (Exception ex) {
                    }
                }
            };

            BackupDialog.Builder builder = new BackupDialog.Builder()
                    .setBodyTextViewData(R.string.user_not_registered)
                    .setPositiveButtonData(R.string.Close)
                    .setCancelable(false)
                    .setClickListener(listener);
            builder.setDialogType(DialogType.WARNING);
            conService.mAuthenticatorBind.showDialog(builder);
            return;
        } else if (Utils.isBitWiseAny(provCon.responseState, ResponceState.INVALID_LOGIN.bitWise | ResponceState.INTRUDER_LOCKOUT.bitWise)) {
            // This flag picks both the message and which single bit is cleared; the other login
            // bit, if set, stays in responseState.
            boolean isIntruderLockout = Utils.isBitWiseEquals(provCon.responseState, ResponceState.INTRUDER_LOCKOUT.bitWise);
            if (isIntruderLockout) {
                provCon.responseState &= ~ResponceState.INTRUDER_LOCKOUT.bitWise;
            } else {
                provCon.responseState &= ~ResponceState.INVALID_LOGIN.bitWise;
            }

            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if (di != null) {
                        di.dismiss();
                    }
                    conService.mAuthenticatorBind.killMe();
                    try {
						Intent i = new Intent(conService, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.setClass(conService, LoginActivity.class);
                        PendingIntent.getActivity(conService, 0, i, PendingIntent.FLAG_UPDATE_CURRENT).send();
                    } catch (Exception ex) {
                    }
                }
            };

            BackupDialog.Builder builder = new BackupDialog.Builder()
                    .setBodyTextViewData(isIntruderLockout ? R.string.DIALOG_INTRUDER_LOCKOUT : R.string.Invalid_login_details)
                    .setPositiveButtonData(R.string.Close)
                    .setCancelable(false)
                    .setClickListener(listener);
            builder.setDialogType(DialogType.WARNING);
            conService.mAuthenticatorBind.showDialog(builder);
            return;
		} else {
			// Bits that no branch above consumed are replaced by TEMP_ERROR alone, and the method
			// re-runs so the TEMP_ERROR check sees them. Example: an UPDATE_VERSION bit with an
			// empty URL is cleared in the first step, leaving 0, so success is finalized.
			if (provCon.responseState != 0) {
				provCon.responseState = ResponceState.TEMP_ERROR.bitWise;
                provResponseLogic();
            } else {
                finalizeProvSuccess();
            }
        }
	}

    @Override
    public boolean setBillingStatus(int status) {
        return super.setBillingStatus(status);
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        super.onClick(di, which);
        // Answers are routed by the first set bit in the order IS_ABROAD, TEMP_ERROR,
        // UNSUPPORTED_VERSION, UPDATE_VERSION; any other state just stops the authenticator.
        if (di == C.confirmDialog || di == C.criticalConfirmDialog) {
            if ((provCon.responseState & ResponceState.IS_ABROAD.bitWise) != 0) {
                // Both confirm dialogs are removed whichever button was pressed. Accepting
                // continues past the abroad state; declining opens its URL when present and stops
                // the authenticator.
                DispManager.mainActivity.removeDialogNoThrow(C.DIALOG_CONFIRM);
                DispManager.mainActivity.removeDialogNoThrow(C.DIALOG_CRITICAL_CONFIRM);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    processProvResponse(ResponceState.IS_ABROAD.bitWise);
                } else {
                    if (ResponceState.IS_ABROAD.getURL() != null)
                        conService.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResponceState.IS_ABROAD.getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    conService.mAuthenticatorBind.killMe();
                }
            } else if ((provCon.responseState & ResponceState.TEMP_ERROR.bitWise) != 0) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Positive retries the whole provisioning connection.
                    doConnection();
                } else {
                    conService.mAuthenticatorBind.killMe();
                }
            } else if ((provCon.responseState & ResponceState.UNSUPPORTED_VERSION.bitWise) != 0) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Without a URL there is nothing to open, so FINAL_ERROR is added before the
                    // bit is processed.
                    if (ResponceState.UNSUPPORTED_VERSION.getURL() == null) {
                        di.dismiss();
                        provCon.responseState |= ResponceState.FINAL_ERROR.bitWise;
                        processProvResponse(ResponceState.UNSUPPORTED_VERSION.bitWise);
                    } else {
                        conService.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResponceState.UNSUPPORTED_VERSION.getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        conService.mAuthenticatorBind.killMe();
                    }
                } else {
                    conService.mAuthenticatorBind.killMe();
                }
            } else if ((provCon.responseState & ResponceState.UPDATE_VERSION.bitWise) != 0) {
                DispManager.mainActivity.dismissDialogNoThrow(C.DIALOG_CONFIRM);
                // Accepting an update that has a URL opens it without continuing provisioning
                // here. Declining, or a missing URL, continues with the update bit processed.
                if (ResponceState.UPDATE_VERSION.getURL() != null && which == DialogInterface.BUTTON_POSITIVE) {
                    conService.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResponceState.UPDATE_VERSION.getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    processProvResponse(ResponceState.UPDATE_VERSION.bitWise);
                    di.dismiss();
                }
            } else {
                conService.mAuthenticatorBind.killMe();
            }
        }
    }

    @Override
	public void onCancel(DialogInterface di) {
		super.onCancel(di);
	}
}

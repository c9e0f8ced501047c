package com.galravo.backup.Protocol;

import android.content.DialogInterface;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.CoS;
import com.galravo.backup.AppData.LastSyncData;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.DispLogic.BackupDialog;
import com.galravo.backup.DispLogic.BackupDialog.DialogType;
import com.galravo.backup.DispLogic.C;
import com.galravo.backup.DispLogic.DispManager;
import com.galravo.backup.R;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.utils.Utils;

import java.util.logging.Level;

/**
 * Runs the provisioning request for ConnectionService and shows its dialogs on the main screen.
 * The subclass turns the server's flags into dialogs (provResponseLogic) and answers confirm
 * dialogs; this class answers the others: a critical dialog ends the app.
 */
public abstract class BaseProviderProvisioning implements AbstractTransaction.IConnection<ProvisioningTransaction>,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public final ConnectionService conService;
	public ProvisioningTransaction provCon;
	public LastSyncData lastSyncData;
	public String advertisement;
	public int billingStatus;
	/** Type of the last dialog runResponseStateCheck showed. */
	private DialogType dialogType;

	public BaseProviderProvisioning(ConnectionService conService) {
		this.conService = conService;
	}

	/** Called by the service once it is bound. */
	public void start() {
		initializeProvSettings();
		doConnection();
	}

	protected abstract void initializeProvSettings();

	protected abstract void provResponseLogic() throws Exception;

	/** Sends a new provisioning request. */
	protected void doConnection() {
		provCon = new ProvisioningTransaction(this).doConnection();
	}

	@Override
	public void onConnectionStart(ProvisioningTransaction t) {
		DispManager.mainActivity.showDialogNoThrow(C.DIALOG_PLEASE_WAIT);
	}

	@Override
	public void onConnectionEnd(ProvisioningTransaction t) {
		DispManager.mainActivity.removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		processProvResponse(0);
	}

	@Override
	public void onConnectionError(ProvisioningTransaction t, Exception e) {
		DispManager.mainActivity.removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		dialogType = DialogType.CRITICAL;
		conService.mAuthenticatorBind.showDialog(new BackupDialog.Builder(C.DIALOG_CRITICAL_CONNECTION_ERROR)
				.setDialogType(DialogType.CRITICAL)
				.setBodyTextViewData(R.string.home_connection_error)
				.setClickListener(this)
				.setCancelListener(this));
	}

	@Override
	public void onConnectionAborted(ProvisioningTransaction t) {
		DispManager.mainActivity.removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
	}

	/** Shows the state's message (or a general failure text) when the bit is set. */
	protected boolean runResponseStateCheck(int bit, ResponceState state, DialogType type) {
		return runResponseStateCheck(bit, Utils.isNullOrEmpty(state.getMessage()) ?
				conService.getText(R.string.Procedure_failure) : state.getMessage(), type);
	}

	/**
	 * When the bit is set, shows a dialog of the given type, answered by this object, and returns
	 * true.
	 */
	protected boolean runResponseStateCheck(int bit, CharSequence message, DialogType type) {
		if (!Utils.isBitWiseAny(provCon.responseState, bit)) {
			return false;
		}
		dialogType = type;
		conService.mAuthenticatorBind.showDialog(new BackupDialog.Builder(type == DialogType.CONFIRM ? C.DIALOG_CONFIRM :
				type == DialogType.CONFIRM_CRITICAL ? C.DIALOG_CRITICAL_CONFIRM :
				type == DialogType.AGREEMENT ? C.DIALOG_AGREEMENT : C.DIALOG_CRITICAL)
				.setDialogType(type)
				.setBodyTextViewData(message.toString())
				.setClickListener(this)
				.setCancelListener(this));
		return true;
	}

	/** Clears the answered bit and goes on with the flags left. */
	protected void processProvResponse(int bit) {
		provCon.responseState &= ~bit;
		try {
			provResponseLogic();
		} catch (Exception e) {
			BackupLog.log(Level.WARNING, "Provisioning failed", e);
			onConnectionError(provCon, e);
		}
	}

	/** No flag left: the version is stored and the main screen shows its entries. */
	protected void finalizeProvSuccess() {
		GProp.appProperties.APPLICATION_LAST_VERSION_ID = GProp.APPLICATION_VERSION_ID;
		GProp.appProperties.isFirstTry = false;
		GProp.WriteProperties();
		((DispManager) DispManager.mainActivity).onProvisioningSuccess();
	}

	/** Returns whether the status changed. */
	public boolean setBillingStatus(int status) {
		boolean changed = billingStatus != status;
		billingStatus = status;
		return changed;
	}

	public void setLastSyncData(LastSyncData data) {
		lastSyncData = data;
	}

	public void setAdvertisement(String text) {
		advertisement = text;
	}

	public void setCos(CoS cos) {
		conService.mAuthenticatorBind.setCurrentCoS(cos);
	}

	/**
	 * Every answer closes its dialog. Confirm dialogs are left to the subclass; an accepted
	 * agreement goes on, any other answer ends the app.
	 */
	@Override
	public void onClick(DialogInterface di, int which) {
		di.dismiss();
		if (di == C.confirmDialog || di == C.criticalConfirmDialog) {
			return;
		}
		if (dialogType == DialogType.AGREEMENT && which == DialogInterface.BUTTON_POSITIVE) {
			GProp.appProperties.isAgreementAccepted = true;
			GProp.WriteProperties();
			processProvResponse(ResponceState.SHOW_AGREEMENT.bitWise);
		} else {
			conService.mAuthenticatorBind.killMe();
		}
	}

	/** Cancel answers as the negative button. */
	@Override
	public void onCancel(DialogInterface di) {
		onClick(di, DialogInterface.BUTTON_NEGATIVE);
	}
}

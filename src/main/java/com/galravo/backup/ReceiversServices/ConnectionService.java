package com.galravo.backup.ReceiversServices;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galravo.backup.AppData.CoS;
import com.galravo.backup.DispLogic.BackupDialog;
import com.galravo.backup.DispLogic.DispManager;
import com.galravo.backup.Protocol.ProviderProvisioning;

/**
 * Bound by the app's screens. The first bind runs the provisioning; the binder is the screens'
 * authenticatorBinder.
 */
public class ConnectionService extends Service {

	public final AuthenticatorBinder mAuthenticatorBind = new AuthenticatorBinder();
	public ProviderProvisioning provisioning;
	/** The user's class of service, from provisioning or a change of it. */
	public CoS currentCoS;

	public class AuthenticatorBinder extends Binder {

		public void setCurrentCoS(CoS cos) {
			currentCoS = cos;
		}

		/** Shows the dialog on the main screen. */
		public void showDialog(BackupDialog.Builder builder) {
			DispManager.mainActivity.showDialogNoThrow(builder);
		}

		/** Ends the app: the main screen finishes and the service stops. */
		public void killMe() {
			DispManager.mainActivity.finish();
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (provisioning == null) {
			provisioning = new ProviderProvisioning(this);
			// Starts once the screen that binds has been created.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					provisioning.start();
				}
			});
		}
		return mAuthenticatorBind;
	}
}

/*
 * Builds preconfigured BackupDialog.Builder instances for a fixed set of dialog kinds. Each
 * DialogType carries an integer ID from C. getBaseDialogBuilder creates the builder with that ID
 * and installs cancel and click listeners that only dismiss the dialog and log a warning.
 * getDialogBuilder then adds per-type cancelability, buttons, icon, title and, for sign-in, an
 * inflated credentials form. Callers may replace the listeners afterwards; any they leave in place
 * keep the dismiss-and-log behavior.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.R;

import java.util.logging.Level;

/**
 * 
 * This Factory provide method to get dialog builder for the known dialog types.
 * 
 **/
public class BackupDialogFactory {
	
    /** Enumeration of all known #BackupDialog types. */
    public static enum DialogType {
        CRITICAL(C.DIALOG_CRITICAL), // no action requested
        CONFIRM(C.DIALOG_CONFIRM), // agree/cancel
        PLEASE_WAIT(C.DIALOG_PLEASE_WAIT), // (non-dismissable) pleas wait
        CRITICAL_CONNECTION_ERROR(C.DIALOG_CRITICAL_CONNECTION_ERROR), // pleas check internet connection
        CRITICAL_CONFIRM(C.DIALOG_CRITICAL_CONFIRM),
        INFO(C.DIALOG_INFO),
        CANCELING(C.DIALOG_CANCELING),
        CONNECTION_ERROR(C.DIALOG_CONNECTION_ERROR),
        
        /**
         * Types from here on use IDs from C's 50, 100 and 200 ranges rather than the 1–8 range
         * used by the generic types above.
         */
        SPLASH(C.DIALOG_SPLASH),
        SPLASH2(C.DIALOG_SPLASH2),
        AGREEMENT(C.DIALOG_AGREEMENT),
        SIGN_IN(C.DIALOG_SIGN_IN),
        LANGUAGE_SELECTOR(C.DIALOG_LANGUAGE_SELECTOR),
        WIFI_DISABLE(C.DIALOG_WIFI_DISABLE),
        APN_SELECTION(C.DIALOG_APN_SELECTION),
        WIFI_AGREEMENT(C.DIALOG_WIFI_AGREEMENT),
        ABOUT(C.DIALOG_ABOUT),
        UPLOAD_MEDIA(C.UPLOAD_MEDIA),
        PRE_RESTORE(C.DIALOG_PRE_RESTORE)
        ;
        /**
         * Dialog ID passed to the builder, taken from the matching C constant; for example CONFIRM
         * carries 2 and SIGN_IN carries 53.
         */
        private final int id;

        DialogType(int id) {
            this.id = id;
        }
    }
	
    
    /**
     * Make dialog with default (dismissing) action listeners
     * 
     * @param dialogType - type of the dialog, its id is used as dialog ID
     */
    protected static BackupDialog.Builder getBaseDialogBuilder(DialogType dialogType) {
        final BackupDialog.Builder builder = new BackupDialog.Builder(dialogType.id);
        // Both fallback listeners ignore which button was pressed: any click or cancel just
        // dismisses and logs at WARNING, so such a log entry marks a dialog whose caller kept the
        // default handler.
        builder.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				BackupLog.log(Level.WARNING, "BackupDialogFactory default cancel action performed - dismissing dialog");
			}
		});
        builder.setClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BackupLog.log(Level.WARNING, "BackupDialogFactory default click action performed - dismissing dialog");
			}
		});
        return builder;
    }

  

    /**
	 * Make dialog builders according to dialog type
	 * 
	 * @param dialogType
	 * @return - BackupDialogBuilder (can contain cancel/click actions)
	 */
    public static BackupDialog.Builder getDialogBuilder(DialogType dialogType) {
        final BackupDialog.Builder builder = getBaseDialogBuilder(dialogType);
        // This sets the same ID the builder was constructed with. SIGN_IN sets it again below.
        builder.setDialogID(dialogType.id);
            
            // Only the nine types with a case below are supported; the other ten enum values fall
            // to the default branch and throw.
            switch (dialogType) {
            case CRITICAL:
                	builder.setCancelable(false);
                	builder.setPositiveButtonData(R.string.OK);
                	builder.setIconData(R.drawable.ico_dialog_error);
                	builder.setTitleTextViewData("CRITICAL ERROR");
                break;
            case CONFIRM:
            		builder.setCancelable(false);
            		builder.setIconData(R.drawable.ico_dialog_warning);
            		builder.setPositiveButtonData(R.string.OK);
            		builder.setNegativeButtonData(R.string.Cancel);
            		builder.setTitleTextViewData("CONFIRM");
                break;
                
            // PLEASE_WAIT and CANCELING get no buttons and cannot be cancelled, so they stay up
            // until code removes them by their ID.
            case PLEASE_WAIT:
                builder.setCancelable(false);
                builder.setTitleTextViewData(R.string.Please_wait);
                builder.setIndeterminateProgressType(true);
                break;
            case CRITICAL_CONNECTION_ERROR:
                builder.setCancelable(false);
                builder.setIconData(R.drawable.ico_dialog_error);
                builder.setPositiveButtonData(R.string.OK);
                builder.setTitleTextViewData("CRITICAL CONNECTION ERROR");
                break;
            case CRITICAL_CONFIRM:
                builder.setCancelable(false);
                builder.setIconData(R.drawable.ico_dialog_error);
                builder.setPositiveButtonData(R.string.OK);
                builder.setTitleTextViewData("CRITICAL CONFIRM");
                break;
            // INFO is the only supported type that does not call setCancelable(false), so its
            // cancelability is whatever the builder defaults to.
            case INFO:
                builder.setIconData(R.drawable.ico_dialog_info);
                builder.setPositiveButtonData(R.string.OK);
                builder.setTitleTextViewData("INFO");
                break;
            case CANCELING:
            	builder.setCancelable(false);
            	builder.setTitleTextViewData(R.string.Canceling);
            	builder.setIndeterminateProgressType(true);
            	break;
            case CONNECTION_ERROR:
                builder.setCancelable(false);
                builder.setIconData(R.drawable.ico_dialog_error);
                builder.setPositiveButtonData(R.string.OK);
                builder.setTitleTextViewData("CONNECTION ERROR");
                break;
            case SIGN_IN:
            	   // Inflated against the application context rather than an activity; the
            	   // save-credentials box starts checked and both fields are prefilled from the
            	   // stored app properties.
            	   View view = View.inflate(GProp.APPLICATION_CONTEXT, R.layout.sign_in, null);
            	   ((CheckBox)view.findViewById(R.id.chb_save_credantials)).setChecked(true);
            	   ((CheckBox) view.findViewById(R.id.chb_save_credantials)).setContentDescription(GProp.APPLICATION_CONTEXT.getString(R.string.Save_login_data));
            	   builder.setAdditionalView(view)
						  .setCancelable(false)
						  .setTitleTextViewData(R.string.Login)
						  .setPositiveButtonData(R.string.Sign_In)
						  .setNegativeButtonData(R.string.Exit);
            	   ((EditText)view.findViewById(R.id.et_user_name)).setText(GProp.appProperties.getUsername());
            	   ((EditText)view.findViewById(R.id.et_password)).setText(GProp.appProperties.getPassword());
            	   // When login input is disabled the username stays fixed at the stored value and
            	   // focus moves to the password field, so only the password can be typed.
            	   if(!GProp.isLoginInputEnabled){
            		   ((EditText)view.findViewById(R.id.et_user_name)).setText(GProp.appProperties.getUsername());
            		   view.findViewById(R.id.et_user_name).setEnabled(false);
            		   view.findViewById(R.id.et_password).requestFocus();
            	   }
            	   // C.DIALOG_SIGN_IN is the ID already taken from the enum.
            	   builder.setDialogID(C.DIALOG_SIGN_IN);
				break;
	        // Reached by every type without a case above, so callers must not request those types
	        // from this method.
	        default:
	            throw new RuntimeException("Dialog type " + dialogType + " is not supported");
            }

        return builder;
    }


}

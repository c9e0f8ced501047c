/*
 * Holds the integer IDs that identify app dialogs, static references to some Dialog instances that
 * any code can reach, and two string values. The class is abstract and has only static members, so
 * it acts as a shared namespace rather than something to instantiate.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;

public abstract class C {
	
	/**
	 * IDs 1–8 are the generic types that BackupDialogFactory.DialogType maps to; every dialog ID
	 * must stay distinct, because dialogs are shown and removed by this number.
	 */
	public static final int DIALOG_CRITICAL = 1;
	public static final int DIALOG_CONFIRM = 2;
	public static final int DIALOG_PLEASE_WAIT = 3;
	public static final int DIALOG_CRITICAL_CONNECTION_ERROR = 4;
	public static final int DIALOG_CRITICAL_CONFIRM = 5;
	public static final int DIALOG_INFO = 6;
	public static final int DIALOG_CANCELING = 7;
	public static final int DIALOG_CONNECTION_ERROR = 8;
	
	/**
	 * Screen-specific dialog IDs start at 50; only some of them have a DialogType entry.
	 */
	public static final int DIALOG_SPLASH = 50;
	public static final int DIALOG_SPLASH2 = 51;
	public static final int DIALOG_AGREEMENT = 52;
	public static final int DIALOG_SIGN_IN = 53;
	public static final int DIALOG_LANGUAGE_SELECTOR = 54;
	public static final int DIALOG_WIFI_DISABLE = 55;
	public static final int DIALOG_APN_SELECTION = 56;
	public static final int DIALOG_WIFI_AGREEMENT = 57;
	public static final int DIALOG_CALENDAR_INFORM = 58;
	public static final int DIALOG_OTP = 59; //One Time Password Dialog
	public static final int DIALOG_SYNC_STARTUP_SELECTOR = 60;
	public static final int DIALOG_NOT_SUPPORTED_EXTERNAL_SD_NOT_MOUNTED = 61;
	public static final int DIALOG_NOT_ALLOWED_WRONG_MCC_MNC = 62;
	public static final int DIALOG_PERMISSION_NOT_GRANTED = 63;
	public static final int DIALOG_REGULATION = 64;
	public static final int DIALOG_ABOUT = 100;
	public static final int UPLOAD_MEDIA = 101;
	/**
	 * Static Dialog fields outlive any single activity and are null until some code assigns them.
	 */
	public static Dialog otpDialog;

	public static final int DIALOG_PRE_RESTORE = 200;
	public static final int DIALOG_DO_RESTORE_MEDIA_WITH_MOBILE_CONNECTION = 201;
	public static final int DIALOG_SAVING_BACKUP_PROFILE = 202;
	public static final int DIALOG_PRE_BACKUP = 203;
	public static final int DIALOG_DO_BACKUP_MEDIA_WITH_MOBILE_CONNECTION = 204;
	public static final int DIALOG_DO_MEDIA_BACKUP_MEDIA_WITH_MOBILE_CONNECTION = 205;
	public static final int DIALOG_DO_MEDIA_RESTORE_MEDIA_WITH_MOBILE_CONNECTION = 206;

	public static BackupDialog criticalErrorDialog;
	public static Dialog splashDialog;
	public static Dialog apnSelectionDialog;
	public static Dialog agreementDialog;
	public static BackupDialog confirmDialog;
	public static BackupDialog criticalConfirmDialog;
	public static Dialog infoDialog;
	public static BackupDialog signInDialog;
	public static Dialog regulationDialog;
	
	public static String ITEMS_BITWISE = "itemsBitwise";
	public static String IS_AUTO_RUN ="isAutoRun";
}

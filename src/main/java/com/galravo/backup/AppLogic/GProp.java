/*
 * Holds process-wide static state: the application context, version and device fingerprint,
 * runtime switches, the sync profiles and the stored AppProperties. init must run before
 * ReadProperties or WriteProperties, because both open the preferences file through
 * APPLICATION_CONTEXT. init reads the stored properties only once per process and marks that by
 * setting low_memory_application_close_indicator; a restarted process starts with the marker null
 * again, which non-entry screens check. WriteProperties stores every value that ReadProperties
 * reads back, under the same keys in one SharedPreferences file.
 */
package com.galravo.backup.AppLogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galravo.backup.Protocol.SyncProfile.SyncProfile;

import java.util.HashSet;

/**
 * Application wide state. Entry-point screens call init; appProperties are kept across runs by
 * WriteProperties and read back by init.
 */
public class GProp {

	/**
	 * ReadProperties and WriteProperties both use this file name; changing it makes stored
	 * settings unreachable.
	 */
	private static final String PROPERTIES_NAME = "backup_properties";

	public static Context APPLICATION_CONTEXT;
	public static int APPLICATION_VERSION_ID;
	public static String APPLICATION_VERSION_NAME;
	public static String DEVICE_FINGERPRINT;

	public static boolean FORCE_DATA_CLEAR = false;
	public static boolean FORCE_AGREEMENT_SHOW = false;
	public static boolean IS_AUTO_START = false;
	public static boolean isToPermitRoaming = false;
	public static boolean isLoginInputEnabled = true;
	public static boolean isFastBackupEnabled = false;

	public static long MAX_FILE_SIZE_TO_UPLOAD;
	public static String user_msisdn;
	/** Credentials of an OTP login; null until such a login sets them. */
	public static String otpMobile, otpPassword;
	public static HashSet<String> mIgnoredAccountsTypes;

	public static SyncProfile defSyncProfile = new SyncProfile();
	public static SyncProfile currentSyncProfile;

	public static AppProperties appProperties = new AppProperties();

	/** Null until an entry point has set the application up, as after the process was killed. */
	public static Object low_memory_application_close_indicator;

	public static boolean low_memory_application_close_indicated() {
		// True while init has not run in this process, for example after the process was killed
		// and recreated.
		return low_memory_application_close_indicator == null;
	}

	/**
	 * Sets the application up from an entry-point screen: context, version, stored properties.
	 */
	public static void init(Context context) {
		// Keeps the application context rather than the calling screen, so this static field does
		// not hold an activity alive.
		APPLICATION_CONTEXT = context.getApplicationContext();
		// If the package lookup fails, the version ID and name keep their previous values, which
		// are 0 and null on a first run.
		try {
			android.content.pm.PackageInfo info = APPLICATION_CONTEXT.getPackageManager()
					.getPackageInfo(APPLICATION_CONTEXT.getPackageName(), 0);
			APPLICATION_VERSION_ID = info.versionCode;
			APPLICATION_VERSION_NAME = info.versionName;
		} catch (Exception e) {
		}
		DEVICE_FINGERPRINT = Build.FINGERPRINT;
		// Only the first init in a process loads the stored properties; later calls keep the
		// in-memory appProperties, which may hold changes that are not yet written.
		if (low_memory_application_close_indicator == null) {
			ReadProperties();
			// The marker is set after the read, so a read that throws leaves it null and the next
			// init tries again.
			low_memory_application_close_indicator = new Object();
		}
	}

	/**
	 * Fills a new AppProperties and swaps it in at the end, so readers see either the old object
	 * or the complete new one. The defaults here match the AppProperties field initialisers.
	 */
	public static void ReadProperties() {
		SharedPreferences p = APPLICATION_CONTEXT.getSharedPreferences(PROPERTIES_NAME, Context.MODE_PRIVATE);
		AppProperties a = new AppProperties();
		a.APPLICATION_LAST_VERSION_ID = p.getInt("lastVersionId", 0);
		a.isAgreementAccepted = p.getBoolean("isAgreementAccepted", false);
		a.isCredentialsSaved = p.getBoolean("isCredentialsSaved", false);
		a.isFirstTry = p.getBoolean("isFirstTry", true);
		a.smsKey = p.getString("smsKey", null);
		a.uKey = p.getString("uKey", null);
		// The enum constant name is stored and read (for example "HEBREW"), not getName's code
		// ("iw"); an unknown stored name makes valueOf throw.
		a.language = AppProperties.Language.valueOf(p.getString("language", a.language.name()));
		a.username = p.getString("username", "");
		a.password = p.getString("password", "");
		a.serverFreeSpace = p.getLong("serverFreeSpace", 0);
		appProperties = a;
	}

	/**
	 * Stores appProperties; the credentials only while isCredentialsSaved is set.
	 */
	public static void WriteProperties() {
		AppProperties a = appProperties;
		// commit writes synchronously on the calling thread. With isCredentialsSaved off, empty
		// strings overwrite any saved username and password, so the next ReadProperties loads ""
		// for both.
		APPLICATION_CONTEXT.getSharedPreferences(PROPERTIES_NAME, Context.MODE_PRIVATE).edit()
				.putInt("lastVersionId", a.APPLICATION_LAST_VERSION_ID)
				.putBoolean("isAgreementAccepted", a.isAgreementAccepted)
				.putBoolean("isCredentialsSaved", a.isCredentialsSaved)
				.putBoolean("isFirstTry", a.isFirstTry)
				.putString("smsKey", a.smsKey)
				.putString("uKey", a.uKey)
				.putString("language", a.language.name())
				.putString("username", a.isCredentialsSaved ? a.username : "")
				.putString("password", a.isCredentialsSaved ? a.password : "")
				.putLong("serverFreeSpace", a.serverFreeSpace)
				.commit();
	}

	public static class AppProperties {
		public enum Language {
			/**
			 * getName gives the language code; only name() is persisted.
			 */
			ENGLISH("en"), HEBREW("iw");

			private final String name;

			Language(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}

		/**
		 * These defaults are also what ReadProperties yields for keys that were never written.
		 */
		public int APPLICATION_LAST_VERSION_ID = 0;
		public boolean isAgreementAccepted = false;
		public boolean isCredentialsSaved = false;
		public boolean isFirstTry = true;
		public String smsKey;
		public String uKey;
		public Language language = Language.ENGLISH;
		/**
		 * Reached only through the accessors; WriteProperties stores these only while
		 * isCredentialsSaved is set.
		 */
		private String username = "";
		private String password = "";
		private long serverFreeSpace;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public long getServerFreeSpace() {
			return serverFreeSpace;
		}

		public void setServerFreeSpace(long serverFreeSpace) {
			this.serverFreeSpace = serverFreeSpace;
		}
	}

	/** Provider-specific switches. */
	public static class ProviderSetting {
		public static boolean expandFirstViewInCosList = true;
		public static boolean regulationFlowForRegistration = false;

		public static boolean isToExpandFirstViewInCosList() {
			return expandFirstViewInCosList;
		}

		public static boolean useRegulationFlowForRegistration() {
			return regulationFlowForRegistration;
		}
	}
}

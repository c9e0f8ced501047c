/*
 * Checks Android runtime permissions in named groups and reports which groups are still denied.
 * Each PermissionsGroup holds a numeric code, a display string resource and its permission names.
 * listDeniedPermissions and verifyPermissionGroups test these groups through ContextCompat.
 * toPermissionsArray flattens denied groups into one array for a request, and removeGrantedGroups
 * prunes the list against the grant results that come back.
 */
package com.galravo.backup.AppLogic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.R;

import java.util.ArrayList;
import java.util.logging.Level;

public class PermissionsChecker {

	
	/**
	 * Carries the groups that failed the check so a caller can request or describe them. The list
	 * reference is kept as given.
	 */
	public static class PermissionDeniedException extends Exception {
		private final ArrayList<PermissionsGroup> deniedPermissionsGroups;
		
		public PermissionDeniedException(ArrayList<PermissionsGroup> deniedPermissionsGroups) {
			super();
			this.deniedPermissionsGroups = deniedPermissionsGroups;
		}

		public PermissionDeniedException(String detailMessage, ArrayList<PermissionsGroup> deniedPermissionsGroups) {
			super(detailMessage);
			this.deniedPermissionsGroups = deniedPermissionsGroups;
		}

		public PermissionDeniedException(String detailMessage, Throwable throwable, ArrayList<PermissionsGroup> deniedPermissionsGroups) {
			super(detailMessage, throwable);
			this.deniedPermissionsGroups = deniedPermissionsGroups;
		}

		public PermissionDeniedException(Throwable throwable, ArrayList<PermissionsGroup> deniedPermissionsGroups) {
			super(throwable);
			this.deniedPermissionsGroups = deniedPermissionsGroups;
		}

		public ArrayList<PermissionsGroup> getDeniedPermissionsGroups() {
			return deniedPermissionsGroups;
		}
	}


	public enum PermissionsGroup {
		NORMAL_GROUP(1, R.string.permission_group_normal,	new String[] {
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.CHANGE_WIFI_STATE",
				"android.permission.WAKE_LOCK",
				"android.permission.ACCESS_NETWORK_STATE",
				"com.google.android.c2dm.permission.RECEIVE"}),

		CONTACT_GROUP(2, R.string.permission_group_contacts, new String[] {
				"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}),

		/**
		 * These entries are decided once, when the enum initializes, from what the app's package
		 * declares. If neither permission is declared, or the lookup fails, the array is empty and
		 * the group is never reported denied.
		 */
		SMS_GROUP(4, R.string.permission_group_sms,
				isRequestedPermission("android.permission.READ_SMS")
						&& isRequestedPermission("android.permission.WRITE_SMS")
							? new String[] { "android.permission.READ_SMS", "android.permission.WRITE_SMS" }
							: (isRequestedPermission("android.permission.READ_SMS")
								? new String[] { "android.permission.READ_SMS" }
								: (isRequestedPermission("android.permission.WRITE_SMS")
									? new String[] { "android.permission.WRITE_SMS" }
									: new String[0]))),

		PHONE_GROUP(8, R.string.permission_group_phone, new String[] { "android.permission.READ_PHONE_STATE" }),
		CALENDAR_GROUP(16, R.string.permission_group_calendar, new String[] {
				"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}),
		STORAGE_GROUP(32, R.string.permission_group_storage, new String[] {
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});

		/**
		 * Needs GProp.APPLICATION_CONTEXT set before the enum initializes. Any exception, such as
		 * a null context or a null requestedPermissions array, is logged and counts as not
		 * requested.
		 */
		private static boolean isRequestedPermission(String permission) {
			try {
				for (String requestedPermission : GProp.APPLICATION_CONTEXT.getPackageManager()
						.getPackageInfo(GProp.APPLICATION_CONTEXT.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
					if (TextUtils.equals(requestedPermission, permission))
						return true;
				}
			} catch (Exception e) {
				BackupLog.log(Level.SEVERE, "Unable to resolve requested permission", e);
			}

			return false;
		}

		private final int group;
    	private final String[] permissions;
    	private int resID;

    	private PermissionsGroup(int group, int resId, String[] permissions) {
    		this.group = group;
    		this.resID = resId;
    		this.permissions = permissions;
    	}

    	/**
    	 * Linear scan that returns null when no code matches. As an instance method, it must be
    	 * called on some constant.
    	 */
    	public PermissionsGroup valueOf(int group) {
			for (PermissionsGroup permissionsGroup : values()) {
    			if (permissionsGroup.group == group)
    				return permissionsGroup;
    		}
    		return null;
    	}

    	public int getResID() {
    		return resID;
    	}
    };


	/**
	 * NORMAL_GROUP is excluded, so the default checks never test its permissions.
	 */
	private static final PermissionsGroup[] ALL_GROUPS = new PermissionsGroup[] {
			PermissionsGroup.CONTACT_GROUP,
			PermissionsGroup.SMS_GROUP,
			PermissionsGroup.PHONE_GROUP,
			PermissionsGroup.CALENDAR_GROUP,
			PermissionsGroup.STORAGE_GROUP
	};

	/**
	 * True on API 23 (M) and later, and on a GiONEE-branded device of any version; the brand
	 * comparison ignores case.
	 */
	public static boolean isToCheckPermissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				|| "GiONEE".equalsIgnoreCase(Build.BRAND);
	}

	/**
	 * Unlike verifyPermissions, this ignores isToCheckPermissions.
	 */
	public static ArrayList<PermissionsGroup> listDeniedPermissions(Context context) {
		return listDeniedPermissions(context, ALL_GROUPS);
	}

	public static String[] toPermissionsArray(ArrayList<PermissionsGroup> permissionsGroups) {
		// The first pass sums sizes so the array is allocated once; the second copies names in
		// list order. For [CONTACT_GROUP, PHONE_GROUP] the length is 3: READ_CONTACTS,
		// WRITE_CONTACTS, READ_PHONE_STATE.
		int length = 0;
		for (PermissionsGroup permissionsGroup : permissionsGroups)
			length += permissionsGroup.permissions.length;

		// An empty list, or only groups with no permissions, gives null rather than an empty
		// array.
		if (length > 0) {
			String[] targetArray = new String[length];
			int index = 0;
			for (PermissionsGroup permissionsGroup : permissionsGroups) {
				System.arraycopy(permissionsGroup.permissions, 0, targetArray, index, permissionsGroup.permissions.length);
				index += permissionsGroup.permissions.length;
			}
			return targetArray;
		} else
			return null;
	}

	/**
	 * A null array yields an empty list. The break adds each group at most once.
	 */
	public static ArrayList<PermissionsGroup> listDeniedPermissions(Context context, PermissionsGroup[] permissionsGroups) {
		ArrayList<PermissionsGroup> deniedPermissionGroups = new ArrayList<>();
		if (permissionsGroups != null) {
			for (PermissionsGroup permissionsGroup : permissionsGroups) {
				for (String permission : permissionsGroup.permissions) {
					if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
					{
						deniedPermissionGroups.add(permissionsGroup);
						break;
					}
				}
			}
		}

		return deniedPermissionGroups;
	}

	public static void verifyPermissions(Context context) throws PermissionDeniedException {
		verifyPermissionGroups(context, ALL_GROUPS);
	}

	/**
	 * Check permission for the specified groups
	 *
	 * @throws PermissionDeniedException
	 */
	public static void verifyPermissionGroups(Context context, PermissionsGroup[] permissionGroups) throws PermissionDeniedException {
		// On older platforms other than GiONEE nothing is checked or thrown.
		if (!isToCheckPermissions())
			return;

		ArrayList<PermissionsGroup> deniedPermissionsGroups = listDeniedPermissions(context, permissionGroups);

		if (deniedPermissionsGroups.size() > 0)
			throw new PermissionDeniedException("Permission denied!", deniedPermissionsGroups);
	}

	/**
	 * Runs through the list and removes entries for which the granted permissions are satisfied
	 */
	public static ArrayList<PermissionsGroup> removeGrantedGroups(ArrayList<PermissionsGroup> deniedGroups,
																  String[] permissionsToRequest, int[] grantResults) {
		// grantResults is paired with permissionsToRequest by index, so a shorter grantResults
		// array throws ArrayIndexOutOfBoundsException.
		ArrayList<String> denied = new ArrayList<>(permissionsToRequest.length);
		for (int i = 0; i < permissionsToRequest.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				denied.add(permissionsToRequest[i]);
			}
		}
		// The given list is changed in place and returned.
		if (denied.size() == 0) {
			deniedGroups.clear();
		} else {
			// A group is kept if any of its permissions is still denied; otherwise it is removed,
			// even if it was never requested. j advances only on keep, because remove shifts the
			// next group into slot j. Example: for [CONTACT_GROUP, PHONE_GROUP] with only
			// WRITE_CONTACTS denied, the result is [CONTACT_GROUP].
			for (int j = 0; j < deniedGroups.size() && denied.size() > 0; ) {
				boolean wasFound = false;
				for (String permission : deniedGroups.get(j).permissions) {
					if (denied.indexOf(permission) != -1) {
						wasFound = true;
					}
				}

				if (!wasFound) {
					deniedGroups.remove(j);
				} else {
					j++;
				}
			}
		}

		return deniedGroups;
	}

}

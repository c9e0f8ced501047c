package com.galravo.backup.Protocol.SyncProfile;

import com.galravo.backup.AppData.DBconstans;

import java.util.Vector;

/**
 * The kinds of content to sync, one ProfileItem per DBconstans.ContentType, in the enum's order.
 */
public class SyncProfile {
	private final Vector<ProfileItem> items = new Vector<ProfileItem>();

	/** The default profile: every kind selected, enabled and open to the user. */
	public SyncProfile() {
		for (DBconstans.ContentType type : DBconstans.ContentType.values()) {
			items.add(new ProfileItem(type, true, true, true));
		}
	}

	/** A copy whose items can change without changing this profile. */
	@Override
	public SyncProfile clone() {
		SyncProfile copy = new SyncProfile();
		copy.items.clear();
		for (ProfileItem item : items) {
			copy.items.add(new ProfileItem(item.getContentType(), item.isSelected(), item.isUserInteraction(), item.isEnabled()));
		}
		return copy;
	}

	/**
	 * Backup lists the kinds enabled on this device; Restore lists every kind, as the cloud may
	 * hold kinds backed up elsewhere. The items are this profile's own, so changes stay in it.
	 */
	public Vector<ProfileItem> getVisibleItems(DBconstans.BackupActionType baType) {
		Vector<ProfileItem> visible = new Vector<ProfileItem>();
		for (ProfileItem item : items) {
			if (baType == DBconstans.BackupActionType.Restore || item.isEnabled()) {
				visible.add(item);
			}
		}
		return visible;
	}
}

package com.galravo.backup.Protocol.SyncProfile;

import com.galravo.backup.AppData.DBconstans;

/**
 * One kind of content in a sync profile and whether it is synced.
 * userInteraction: the user may change the selection; enabled: the kind can be backed up here.
 */
public class ProfileItem {
	private final DBconstans.ContentType contentType;
	private boolean selected;
	private final boolean userInteraction;
	private final boolean enabled;

	public ProfileItem(DBconstans.ContentType contentType, boolean selected, boolean userInteraction, boolean enabled) {
		this.contentType = contentType;
		this.selected = selected;
		this.userInteraction = userInteraction;
		this.enabled = enabled;
	}

	public DBconstans.ContentType getContentType() {
		return contentType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isUserInteraction() {
		return userInteraction;
	}

	public boolean isEnabled() {
		return enabled;
	}
}

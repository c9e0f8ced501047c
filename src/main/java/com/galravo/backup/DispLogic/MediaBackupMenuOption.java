package com.galravo.backup.DispLogic;

import com.galravo.backup.R;

import java.util.Vector;

/**
 * One row of the media backup menu: its title and icon.
 */
public class MediaBackupMenuOption {
	public final int stringResourceId;
	public final int iconResourceId;

	private MediaBackupMenuOption(int stringResourceId, int iconResourceId) {
		this.stringResourceId = stringResourceId;
		this.iconResourceId = iconResourceId;
	}

	/** Adds the options in the menu's order. */
	public static void composeMenuOptionVector(Vector<MediaBackupMenuOption> options) {
		options.add(new MediaBackupMenuOption(R.string.media_photos, R.drawable.ico_media_photos));
		options.add(new MediaBackupMenuOption(R.string.media_videos, R.drawable.ico_media_videos));
		options.add(new MediaBackupMenuOption(R.string.media_music, R.drawable.ico_media_music));
	}
}

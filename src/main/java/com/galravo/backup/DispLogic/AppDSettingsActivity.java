package com.galravo.backup.DispLogic;

import android.app.ListActivity;
import android.os.Bundle;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppLogic.GProp;

/**
 * Backup settings: lists the sync profile's items; toggling a row changes the item's selection.
 */
public class AppDSettingsActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GProp.currentSyncProfile == null) {
			GProp.currentSyncProfile = GProp.defSyncProfile.clone();
		}
		SettingsAdapter adapter = new SettingsAdapter(this, DBconstans.BackupActionType.Backup, false);
		// The adapter edits a copy of the profile for Backup; the copy becomes the app's profile,
		// so every change is kept.
		GProp.currentSyncProfile = adapter.getTmpProfile();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(adapter);
	}
}

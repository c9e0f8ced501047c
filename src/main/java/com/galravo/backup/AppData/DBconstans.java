package com.galravo.backup.AppData;

import com.galravo.backup.R;

/**
 * Constants of the backup data: the actions and the kinds of content a sync profile holds.
 */
public class DBconstans {

	public enum BackupActionType {
		Backup, Restore
	}

	/**
	 * strRId names the kind on screen; bitWise is the kind's own bit, so kinds can be ORed.
	 */
	public enum ContentType {
		CONTACTS(R.string.content_contacts, 1),
		SMS(R.string.content_sms, 2),
		MMS(R.string.content_mms, 4),
		CALENDAR(R.string.content_calendar, 8);

		public final int strRId;
		public final int bitWise;

		private ContentType(int strRId, int bitWise) {
			this.strRId = strRId;
			this.bitWise = bitWise;
		}
	}
}

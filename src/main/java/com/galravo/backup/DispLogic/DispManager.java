package com.galravo.backup.DispLogic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.backup.R;

/**
 * The main screen, opened by the Home action. The bound ConnectionService provisions meanwhile
 * (please-wait); on success the entries to the other screens show.
 */
public class DispManager extends AbstractActivity {

	public static AbstractActivity mainActivity;

	private static final int[] ENTRY_IDS = { R.id.dm_help, R.id.dm_terms, R.id.dm_share, R.id.dm_cos, R.id.dm_log };
	private static final Class<?>[] ENTRY_SCREENS = { HelpActivity.class, TermsOfUseActivity.class,
			ShareAppActivity.class, ChangeCoSActivity.class, LogAct.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		mainActivity = this;
		setContentView(R.layout.disp_manager);
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			final Class<?> screen = ENTRY_SCREENS[i];
			findViewById(ENTRY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(DispManager.this, screen));
				}
			});
		}
	}

	/** Provisioning succeeded: the entries show. */
	public void onProvisioningSuccess() {
		findViewById(R.id.dm_entries).setVisibility(View.VISIBLE);
	}
}

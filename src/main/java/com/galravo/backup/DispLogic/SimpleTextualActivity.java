/*
 * Screen whose header subtitle and body come from the starting Intent's extras. The subtitle is
 * read as a CharSequence, so styled text survives.
 */
package com.galravo.backup.DispLogic;

import android.os.Bundle;
import android.widget.TextView;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.R;

/**
 * Shows the text of the IN_DATA_STRING extra under the IN_DATA_SUBTITLE subtitle.
 */
public class SimpleTextualActivity extends AbstractActivity {
	public static final String IN_DATA_STRING = "IN_DATA_STRING";
	public static final String IN_DATA_SUBTITLE = "IN_DATA_SUBTITLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any layout is set when a low-memory close has been indicated, so no view
		// below is touched.
		if (GProp.low_memory_application_close_indicated())
			return;
		setContentView(R.layout.simple_textual);
		header_subtitle_TextView.setText(getIntent().getCharSequenceExtra(IN_DATA_SUBTITLE));
		setBodyText(getIntent().getStringExtra(IN_DATA_STRING));
	}

	public void setBodyText(String text) {
		setText((TextView) findViewById(R.id.simpleTextual_textView), text);
	}
}

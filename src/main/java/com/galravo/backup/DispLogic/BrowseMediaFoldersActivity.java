/*
 * Activity that runs only the inherited AbstractActivity creation and sets no content of its own.
 */
package com.galravo.backup.DispLogic;

import android.os.Bundle;

public class BrowseMediaFoldersActivity extends AbstractActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	}
	
}

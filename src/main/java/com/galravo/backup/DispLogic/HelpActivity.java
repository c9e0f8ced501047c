/*
 * Shows a help menu fetched through a Helper transaction and opens the text of the entry the user
 * picks. onCreate builds the list and starts the first connect, and the Helper then calls back
 * onConnectionStart, onConnectionEnd, onConnectionError or onConnectionAborted on this activity. A
 * menu response fills the list. A click sets the key to the row index plus one and connects again,
 * so the text response that follows launches SimpleTextualActivity. A progress dialog covers each
 * request, and every end callback removes it except onConnectionEnd for a state other than menu or
 * text.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.Helper;
import com.galravo.backup.R;

import java.util.logging.Level;

public class HelpActivity extends AbstractActivity implements 
																AdapterView.OnItemClickListener,
																AbstractTransaction.IConnection<Helper>  {
	/**
	 * One transaction is reused for every request; its key and state change with each connect.
	 */
	private Helper helper;
																	
	private ListView lView;
	
	private static final int DIALOG_IN_PROGRESS = 0;
 	private static final int DIALOG_HELP_TEXT = 1;
	private static final int DIALOG_HELP_ERROR = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		try {
			// When the low-memory close flag is set, no layout is set and no request is made.
			if (GProp.low_memory_application_close_indicated()) { 
                //dont handle.
				return; 
			} 
            setContentView(R.layout.main);
            lView = (ListView) findViewById(R.id.mainListView);
            lView.setOnItemClickListener(this);
            header_subtitle_TextView.setText(HelpActivity.this.getText(R.string.Help));
            helper = new Helper(this);
            // The first connect, with no key set, fills the list when onConnectionEnd sees
            // STATE_MENU.
            helper.connect();
		}catch (Exception e){
			BackupLog.log(Level.SEVERE,"Exception upon creation",e);
			finish();
		}
	
	} 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dialogs made through onCreateDialog are cached per id, so the old help text dialog is
		// removed to let it be rebuilt from the new response.
		removeDialogNoThrow(DIALOG_HELP_TEXT);
		// Keys are one-based: the first row (position 0) requests key 1.
		helper.setKey_value(1 + position);
		helper.connect();
		
	} 
	
	@Override 
	protected Dialog onCreateDialog(int id) {
		Dialog		retVal;
		
		switch (id) {	
		case DIALOG_HELP_TEXT:
			retVal = new Dialog(this, android.R.style.Theme_Panel);
			retVal.setContentView(R.layout.simple_textual);
			// The text is read from the helper when the dialog is created, not each time it is
			// shown.
			AbstractActivity.setText((TextView)retVal.findViewById(R.id.simpleTextual_textView), helper.getResponseString());
			break;
		
		case DIALOG_HELP_ERROR:
			retVal = new BackupDialog(this, BackupDialog.DialogType.CRITICAL, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both the button and cancel close the screen.
					finish(); 
				}}); 
	        
	        
	    	((BackupDialog)retVal).setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
	    		finish(); 
			}});
			((BackupDialog)retVal).setMessage(R.string.Procedure_failure);
			break;
			
		case DIALOG_IN_PROGRESS:
			retVal = new BackupDialog(this, BackupDialog.DialogType.PROGRESS_INDETERMINATE, null);
			((BackupDialog)retVal).setMessage(R.string.Downloading_info);
			// Not cancelable, so the user cannot dismiss it while a request is running.
			retVal.setCancelable(false);
		break;
		
		default:
            retVal = super.onCreateDialog(id);
		}
		
		return retVal;
	} 
	
	@Override
	public void onConnectionStart(Helper transaction) {
		showDialogNoThrow(DIALOG_IN_PROGRESS);
		
	}

	@Override
	public void onConnectionEnd(Helper transaction) {
		// DIALOG_CONNECTION_ERROR is not handled in this class's switch, so onCreateDialog passes it
		// to the superclass.
		if(transaction.getServerResponse() != AbstractTransaction.ServerResponse.VALID_RESPONCE){
			removeDialogNoThrow(DIALOG_IN_PROGRESS);
			showDialogNoThrow(C.DIALOG_CONNECTION_ERROR);
			return;
		}
		switch (transaction.getState()) {
		case Helper.STATE_MENU:
            removeDialogNoThrow(DIALOG_IN_PROGRESS);
            lView.setAdapter(new BDArrayAdapter(this, R.layout.simple_text_record, transaction.getMenuList()));
			
			break;
			
		case Helper.STATE_TEXT:
            removeDialogNoThrow(DIALOG_IN_PROGRESS);
			Intent i = new Intent(this, SimpleTextualActivity.class);
			String str = transaction.getResponseString();
			// Only non-empty text is trimmed, which avoids calling trim on null; null or empty
			// text is passed on unchanged.
			i.putExtra("IN_DATA_STRING",!TextUtils.isEmpty(str)? str.trim():str );
			i.putExtra("IN_DATA_SUBTITLE", HelpActivity.this.getText(R.string.Help));

			startActivity(i);
			
			break;
		}
		
		
	}

	@Override
	public void onConnectionError(Helper transaction, Exception lastException) {
        removeDialogNoThrow(DIALOG_IN_PROGRESS);
		// The error dialog's handlers finish the activity.
		showDialogNoThrow(DIALOG_HELP_ERROR);
	}

	@Override
	public void onConnectionAborted(Helper lastConnection) {
        removeDialogNoThrow(DIALOG_IN_PROGRESS);
    	// An abort leaves the screen open and says so.
    	doInfoDialog(R.string.DIALOG_MESSAGE_OPERATION_ABORTED);
		
	}}

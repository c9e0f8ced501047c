/*
 * Shows the terms of use in a simple text screen, fetching them with a Terms_of_use transaction
 * started from onCreate. The transaction callbacks drive the screen: a please-wait dialog while
 * the request runs, then one of three outcomes. The response text becomes the body, an error shows
 * a critical dialog that closes the activity, or an abort shows an info message.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.Terms_of_use;
import com.galravo.backup.R;

public class TermsOfUseActivity extends SimpleTextualActivity {

	private Handler handler;
	private Terms_of_use terms_of_use;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before the subtitle is set or the request starts.
		if( GProp.low_memory_application_close_indicated() )
			return;
		
		header_subtitle_TextView.setText(R.string.Terms_of_Use);
		
		// The field is assigned before connect is called, because onConnectionEnd reads the
		// response through it.
		terms_of_use = new Terms_of_use(new AbstractTransaction.IConnection()
		{

			@Override
			public void onConnectionStart(final AbstractTransaction t)
			{
				showDialogNoThrow(C.DIALOG_PLEASE_WAIT);
			}

			@Override
			public void onConnectionEnd(final AbstractTransaction t)
			{
				removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
				setBodyText( terms_of_use.getResponceString() );
			}

			@Override
			public void onConnectionError(final AbstractTransaction t, final Exception e)
			{
				removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
				// This dialog closes the activity whether it is clicked or cancelled.
				showDialogNoThrow(C.DIALOG_CRITICAL_CONNECTION_ERROR);
			}

			@Override
			public void onConnectionAborted(final AbstractTransaction t)
			{
				removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
				// An abort leaves the activity open with an info message instead of closing it.
				doInfoDialog(R.string.DIALOG_MESSAGE_OPERATION_ABORTED);
			}
		});

		terms_of_use.connect();
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id){
            // Only the connection error dialog is built here; other ids, including the please-wait
            // dialog, go to the superclass.
            case C.DIALOG_CRITICAL_CONNECTION_ERROR:
                dialog = new BackupDialog(this, BackupDialog.DialogType.CRITICAL, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	finish();
                    }
                });
                ((BackupDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                    	finish();
                    }
                });
                ((BackupDialog)dialog).setMessage(R.string.Procedure_failure);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
	
}

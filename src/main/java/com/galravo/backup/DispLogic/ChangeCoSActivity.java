/*
 * Lets the user pick and sign up for a CoS through a single CosTransaction that reports back to
 * this activity. Selecting an entry and accepting an agreement both reuse and reconnect that same
 * transaction with a new state, so every step shares mCosManagement's state. A please-wait dialog
 * covers each connection, and failures end in dialogs whose buttons finish the activity.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.CoS;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.AbstractTransaction;
import com.galravo.backup.Protocol.CosTransaction;
import com.galravo.backup.R;

import java.util.logging.Level;

public class ChangeCoSActivity extends AbstractActivity implements AbstractTransaction.IConnection<CosTransaction>,ChangeCoSAdapter.IAcceptEvent
{
	private CosTransaction mCosManagement;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Returns before any layout or transaction is set up, leaving mCosManagement null.
		if(GProp.low_memory_application_close_indicated()) return;
		// Any exception from setting the layout, creating the transaction or connecting is logged,
		// and the activity closes instead of staying blank.
		try {
			setContentView(R.layout.expandable_list);
			mCosManagement = new CosTransaction(this);
			mCosManagement.connect();
		} catch (Exception e) {
			BackupLog.log(Level.SEVERE, "Exception upon creation", e);
			finish();
		}
	}
	
	@Override
	public void onConnectionStart(CosTransaction trans) {
		showDialogNoThrow(C.DIALOG_PLEASE_WAIT);
	}

	@Override
	public void onConnectionEnd(final CosTransaction aTrans) {
		removeDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		switch(aTrans.getCurrentState())
		{
		case GET_COS_LIST:
			final ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandableListView);
			TextView emptyView = (TextView) findViewById(R.id.textView_mainListEmpty);
			// With an empty list, the list view keeps its layout visibility and the empty-list
			// text is shown instead.
			if(aTrans.getCosList().size() > 0){  
			listView.setAdapter(new ChangeCoSAdapter(this, this, aTrans.getCosList()));
			listView.setVisibility(View.VISIBLE);
			// Auto-expands only when the provider setting asks for it and there is exactly one
			// entry; two or more entries stay collapsed.
			if(GProp.ProviderSetting.isToExpandFirstViewInCosList() && aTrans.getCosList().size() == 1){
				listView.expandGroup(0);
			}
			
			emptyView.setVisibility(View.GONE);
			}else{
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(R.string.COS_LIST_IS_EMPTY);
			}
			
			break;
		case SIGN_FOR_COS:
		case SIGN_FOR_COS_AND_AGREE:
			// On success the chosen CoS is recorded through authenticatorBinder before the info
			// dialog appears; both its OK button and cancel finish the activity.
			if (aTrans.isServerStatusSuccess()) 
			{
				authenticatorBinder.setCurrentCoS(aTrans.getSelectedCos());
				showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_INFO)
				.setTitleTextViewData(R.string.DIALOG_TITLE_SIGNED_TO_COS)
				.setBodyTextViewData(R.string.DIALOG_MESSAGE_SIGNED_TO_COS)
				.setCancelListener(new DialogInterface.OnCancelListener() {
					@Override	
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.setPositiveButtonData(R.string.OK)
				.setClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}));
			} 
			else 
			{
				// The positive button retries on the same transaction in the agree state, whose
				// result comes back through onConnectionEnd; any other answer only closes the
				// agreement dialog and leaves the activity open.
				if(aTrans.isToShowAgreement())
				{
					doAgreementDialog(aTrans.getAgreementText(), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) 
							{
								aTrans.setCurrentState(CosTransaction.CommandState.SIGN_FOR_COS_AND_AGREE);
								aTrans.connect();
							}
							else
								dismissDialogNoThrow(C.DIALOG_AGREEMENT);
						}
					},new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dismissDialogNoThrow(C.DIALOG_AGREEMENT);
						}
					});
				}
				else
				{
					
					showDialogNoThrow(new BackupDialog.Builder(C.DIALOG_CRITICAL)
					.setCancelable(false)
					.setDialogType(BackupDialog.DialogType.CRITICAL)
					.setTitleTextViewData(R.string.DIALOG_TITLE_SIGNED_TO_COS)
					.setBodyTextViewData(R.string.Procedure_failure)
					.setClickListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}));
				}
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onConnectionError(final CosTransaction trans, final Exception e)
	{
		// The error dialog's cancel and click both finish the activity, so a failed connection in
		// any state ends this screen.
		dismissDialogNoThrow(C.DIALOG_PLEASE_WAIT);
		doCriticalErrorDialog(R.string.Procedure_failure,
		new DialogInterface.OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog) 
			{
				finish();
			}
		},
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
	}

	@Override
	public void onConnectionAborted(CosTransaction trans) {
		dismissDialogNoThrow(C.DIALOG_PLEASE_WAIT);
	}

	@Override
	public void acceptedCos(CoS cos) {
		// Callback from the adapter that received this activity as its IAcceptEvent; state and
		// selection must be set before connect, because the end callback reads both.
		mCosManagement.setCurrentState(CosTransaction.CommandState.SIGN_FOR_COS);
		mCosManagement.setSelectedCos(cos);
		mCosManagement.connect();
	}

}

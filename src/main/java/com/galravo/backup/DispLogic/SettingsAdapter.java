/*
 * Backs a list of profile content items, one row per item with a label and a checkbox, for a
 * settings screen or dialog. The constructor picks the working profile and its visible items for
 * the given backup action. getView binds each row, and its checkbox listener writes each choice
 * straight into the ProfileItem. Row clicks, item clicks and the center key all go through
 * processOnClickItem, which toggles the checkbox and so reaches that same listener. When a dialog
 * reference is set, every change re-evaluates whether its positive button is enabled. For SMS or
 * MMS in restore mode, a handler may take over the change.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppLogic.GProp;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.R;

import java.util.Vector;
import java.util.logging.Level;

// adapter for Settings dialog box
public class SettingsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {                
    private Context context;

    private LayoutInflater lInflater = null;
    /**
     * Working profile the rows edit. For Backup it is a clone, so edits stay off the shared
     * current profile until a caller reads getTmpProfile; for other action types it is the shared
     * profile itself.
     */
    public SyncProfile tmpProfile = null;
   	public boolean isItemListStateChanged = false;
   	
	private BackupDialog mDialog = null;
	private boolean isDialog = false;
	/**
	 * Items shown as rows; stays null if the constructor's setup throws before assigning it.
	 */
	private Vector<ProfileItem> availableContent;
	/**
	 * When true, the first item of availableContent is skipped, so row position p maps to item p +
	 * 1.
	 */
	private boolean hideContacts = false;
	
	
	/**
	 * Called instead of applying an SMS or MMS change in restore mode; when null, that path is
	 * off.
	 */
	private IKitKatSMSHandler mKitKatSMSHandler = null;
	private DBconstans.BackupActionType baType; 
	
	/**
	 * Receives the checkbox whose change needs the default SMS app switched.
	 */
	public static interface IKitKatSMSHandler {
		public void onMessageChecked(CompoundButton buttonView);
	}
	
	
    public SettingsAdapter(Context context, DBconstans.BackupActionType baType, IKitKatSMSHandler kitKatSmsInterface, boolean isDialog) {
    	mKitKatSMSHandler = kitKatSmsInterface;
    	this.isDialog = isDialog;
		try {
			this.context = context;
	    	lInflater = LayoutInflater.from(context);
	    	// creating tmp Profile - as a copy of current when backing up
	    	tmpProfile = (baType == DBconstans.BackupActionType.Backup)  ? GProp.currentSyncProfile.clone() : GProp.currentSyncProfile;
	    	this.baType = baType;
	    	availableContent = tmpProfile.getVisibleItems(baType);
		} catch(Exception e){
			BackupLog.log(Level.SEVERE, "Preparing dialog failed", e);
		}    	
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the holder set in getView, so this works only with views this adapter
		// created.
		SettingsViewHolder tag = (SettingsViewHolder) view.getTag();
		processOnClickItem(tag);
	}

	private void processOnClickItem(SettingsViewHolder tag) {
		// Disabled boxes belong to items without user interaction and are never toggled;
		// setChecked fires the row's change listener, which updates the item.
		if (tag.chBox.isEnabled()) {
			tag.chBox.setChecked(!tag.chBox.isChecked());
		}
	}
    
    public SettingsAdapter(final Context context, final DBconstans.BackupActionType baType, BackupDialog dialogRef, boolean isDialog) {
        // Delegation leaves the SMS handler null, so the default SMS check is off for this
        // constructor.
        this(context, baType, isDialog);
        setDialogRef(dialogRef);
    }
	public SettingsAdapter(final Context context, final DBconstans.BackupActionType baType, boolean isDialog) {
		this(context, baType, (IKitKatSMSHandler)null, isDialog);
	}
	
    public SettingsAdapter(final Context context, final DBconstans.BackupActionType baType, boolean isDialog, boolean hideContacts) {
    	this(context, baType, (IKitKatSMSHandler)null, isDialog);
    	// Set after delegation, so it does not affect which items are loaded, only how positions
    	// map to them.
    	this.hideContacts = hideContacts;
	}

    @Override
    public int getCount() {
    	// With hideContacts and 5 items this returns 4; an empty or null list returns 0 before any
    	// subtraction.
    	return availableContent == null || availableContent.isEmpty() ? 0 : hideContacts ? availableContent.size()-1 : availableContent.size();
    }
    
    public int getSelectCount() {
    	// Counts over all of availableContent, including an item hidden by hideContacts.
    	int c = 0;
    	for (ProfileItem pi : availableContent) {
    		if (pi.isSelected()) c++;
    	}
    	return c;
    }

    @Override
    public Object getItem(int position) {
    	return this.availableContent.get(hideContacts ? position + 1 : position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in availableContent, not the row position.
        return hideContacts ? position + 1 : position;
    }
    
    public boolean isAtLeastOneEditable() {
       	// Like the two checks below, this scans every item, hidden ones included, and stops at the
       	// first match.
       	for (ProfileItem pi : availableContent) {
    		if (pi.isUserInteraction()) {
    			return true;
    		}
    	}
    	return false;
    }
   
    public boolean isAtLeastOneEnabled() {
       	for (ProfileItem pi : availableContent) {
    		if (pi.isEnabled()) {
    			return true;
    		}
    	}
    	return false;
    }

    public boolean isAtLeastOneSelected() {
       	for (ProfileItem pi : availableContent) {
    		if (pi.isSelected()) {
    			return true;
    		}
    	}
    	return false;
    }

  
    // class that include controls of item
public class SettingsViewHolder {
        TextView tView;
        CheckBox chBox;
    }
    
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SettingsViewHolder holder;

        // using view holding idea
        if (convertView == null) {
            if(!isDialog){
            	 convertView = lInflater.inflate(R.layout.settings_record, null);
            }else{
            	 convertView = lInflater.inflate(R.layout.setttings_record_dialog, null);
            }
           
            holder = new SettingsViewHolder();
            
            holder.tView = (TextView)convertView.findViewById(R.id.set_text_view);
            holder.chBox = (CheckBox)convertView.findViewById(R.id.set_check_box);
    
            convertView.setTag(holder);
        } else {
            holder = (SettingsViewHolder) convertView.getTag();
        }
             
        final SettingsViewHolder vHolder = holder;
        final ProfileItem profItem = this.availableContent.get(hideContacts ? position + 1 : position);
        
        holder.tView.setText(context.getText(profItem.getContentType().strRId));
        holder.chBox.setContentDescription(holder.tView.getText().toString());
        holder.chBox.setEnabled(profItem.isUserInteraction());
        // Cleared before setChecked, so binding a recycled row does not fire the old listener and
        // overwrite the selection of the item that row showed before.
        holder.chBox.setOnCheckedChangeListener(null);
        holder.chBox.setChecked(profItem.isSelected());
        
        holder.chBox.setTag(profItem);
        

        holder.chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// A choice that needs the default SMS app changed is undone here; the handler sets
            	// the box again once the change is made.
            	if (checkAndLaunchDefaultSMSChange(buttonView, profItem, isChecked)) {
            		// This setChecked fires the listener again with the opposite value. For
            		// example, checking SMS while another app is default reverts the box to
            		// unchecked; the second pass finds no mismatch and stores false on the item.
            		buttonView.setChecked(!isChecked);
            		return;
            	}
            	profItem.setSelected(isChecked);
            	if(mDialog!=null){
            		// Keeps the positive button enabled only while at least one item is selected.
            		mDialog.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, isAtLeastOneSelected());
            	}
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processOnClickItem(vHolder);
			}
		});
        holder.chBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			       if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
						processOnClickItem(vHolder);
					}
				// Returning false leaves the key event unconsumed.
				return false;
			}

        });

        

        return convertView;
    }

    
    public SyncProfile getTmpProfile() {
		return tmpProfile;
	}
   
    public void setDialogRef(BackupDialog dialogRef){
    	this.mDialog = dialogRef;
    }
    
    // returns true when the default SMS app change was handed to the handler
    private boolean checkAndLaunchDefaultSMSChange(CompoundButton buttonView, ProfileItem profItem, boolean isChecked) {
    	// Applies only with a handler, in Restore mode, on KitKat or later, and for items whose
    	// content type shares a bit with SMS or MMS.
    	if (mKitKatSMSHandler != null && baType == DBconstans.BackupActionType.Restore 
    		&& Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			if ((profItem.getContentType().bitWise & (DBconstans.ContentType.SMS.bitWise | DBconstans.ContentType.MMS.bitWise)) != 0) {
				boolean isDefaultSms = TextUtils.equals(context.getPackageName(), Telephony.Sms.getDefaultSmsPackage(context));
				
				// No switch is needed when checking while this app is already the default SMS app,
				// or unchecking while it is not. The other two combinations go to the handler.
				if (
					(isChecked && isDefaultSms) 
					||
					(!isChecked && !isDefaultSms)
					) {
					return false;
				}
				
				mKitKatSMSHandler.onMessageChecked(buttonView);
				return true;
			}
		}
		return false;
	}
}

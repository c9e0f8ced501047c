/*
 * Lists the entries in BackupLog.records and redraws the list whenever its handler receives a
 * message with what 0; onCreate registers that handler with BackupLog. run writes up to 100 FINE
 * entries, one every 100 ms, which takes about 10 seconds. The options menu opens the settings
 * screen.
 */
package com.galravo.backup.DispLogic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.R;

import java.util.logging.Level;

public class LogAct extends ListActivity implements Runnable,
        android.os.Handler.Callback {
    ArrayAdapter logRecAdapter;
    /**
     * Built with this activity as its Callback on the looper of the thread that creates the
     * activity, so handleMessage runs on that thread.
     */
    Handler      handler = new Handler(this);
    int runtimes = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupLog.setHandler(handler);
        
         logRecAdapter = new ArrayAdapter<>
        (this, R.layout.logrecord, BackupLog.records);
         
        
        setListAdapter(logRecAdapter);
        
    }

    @Override
    public void run() {
        // runtimes is never reset, so a second run on the same instance logs nothing.
        while(runtimes < 100){
            try {
                Thread.sleep(100);
                
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop goes on.
                e.printStackTrace();
            }
            BackupLog.log(Level.FINE, "Test Log");
            runtimes++;
        }
        
    }
    @Override
    public boolean handleMessage(Message message) {
        switch(message.what){
        case 0:
            logRecAdapter.notifyDataSetChanged();
            break;
                default:
                    // Returning false leaves the message for other handling.
                    return false;
        }
        
        return true;
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.log_act, menu);
        return true; 
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the settings screen.
        startActivity(new Intent(this, AppDSettingsActivity.class));
        return true;
    }
}

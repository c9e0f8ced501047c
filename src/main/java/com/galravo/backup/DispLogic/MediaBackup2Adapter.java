/*
 * Feeds a list view with the options in the static menuOptions vector, pairing each one with the
 * subtitle at the same index in a string array the caller supplies. The vector is filled once in a
 * static initializer and shared by all instances. setStrings swaps the subtitles and redraws the
 * list.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.backup.R;

import java.util.Vector;

public class MediaBackup2Adapter extends BaseAdapter {

	public static Vector<MediaBackupMenuOption> menuOptions = new Vector<MediaBackupMenuOption>();


	static {

		MediaBackupMenuOption.composeMenuOptionVector(menuOptions);
	}
	/**
	 * Replaced by the constructor's array, which must hold at least menuOptions.size() entries
	 * because getView indexes it by position.
	 */
	private String[] strings = new String[menuOptions.size()];
	private LayoutInflater mInflater;

	public MediaBackup2Adapter(Context context, String[] sarMediaSelectedNumbers) {
		mInflater = LayoutInflater.from(context);
		this.strings = sarMediaSelectedNumbers;
	}

	@Override
	public int getCount() {
		return menuOptions.size();
	}
	@Override
	public Object getItem(int position) {
		return menuOptions.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, which skips inflation and the view
		// lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.medialistrecord, null);
			holder = new ViewHolder();
			holder.tView = (TextView)convertView.findViewById(R.id.TextView01);
			holder.tViewSubtitle = (TextView)convertView.findViewById(R.id.TextView02);
			holder.iView = (ImageView)convertView.findViewById(R.id.ImageView01);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		} 

		holder.menuOption = menuOptions.get(position);

		AbstractActivity.setText(holder.tView,holder.menuOption.stringResourceId);
		// A null subtitle shows as a single space.
		if(strings[position] == null){
			AbstractActivity.setText(holder.tViewSubtitle, " ");
		}
		else
			AbstractActivity.setText(holder.tViewSubtitle, strings[position]); 
		holder.iView.setImageResource(holder.menuOption.iconResourceId);
		return convertView; 
	}

	static class  ViewHolder{
		protected TextView tView;
		protected TextView tViewSubtitle;
		protected ImageView iView; 
		public MediaBackupMenuOption menuOption;
	}

	public void setStrings(String[] strings){
		this.strings = strings;
		// Notifies the view so the rows redraw with the new subtitles.
		super.notifyDataSetChanged(); 
	}

}

package com.galravo.backup.DispLogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galravo.backup.AppData.SnapShot.SnapItem;
import com.galravo.backup.AppData.SnapShot.SnapItems;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Shows SnapItems' groups (their titles) and items (name, and date once scrolling has stopped
 * flinging). Every row is tagged with its Integer group position for CloudCustomGridView's header.
 */
public class CloudMediaItemsAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater mInflater;
	private final SnapItems<?> mSnapItems;
	private ArrayList<SnapItems.IGroupSpecs> mGroups;
	private ArrayList<Vector<SnapItem>> mChildren;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public CloudMediaItemsAdapter(Context context, SnapItems<?> snapItems) {
		mInflater = LayoutInflater.from(context);
		mSnapItems = snapItems;
		readGroups();
	}

	private void readGroups() {
		mGroups = new ArrayList<SnapItems.IGroupSpecs>(mSnapItems.getItems().keySet());
		mChildren = new ArrayList<Vector<SnapItem>>(mSnapItems.getItems().values());
	}

	/** Re-reads the groups, as SnapItems may have taken more items. */
	@Override
	public void notifyDataSetChanged() {
		readGroups();
		super.notifyDataSetChanged();
	}

	public void setScrollState(int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	/** Null for a position with no group, as the header asks for group 0 of an empty list. */
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition < mGroups.size() ? mGroups.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mGroups.get(groupPosition).getTitle());
		convertView.setTag(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SnapItem item = (SnapItem) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
		// Dates are left out while flinging; the view refreshes when the fling ends.
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				? "" : DateFormat.getDateTimeInstance().format(item.getLastModified()));
		convertView.setTag(groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

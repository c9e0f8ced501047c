/*
 * Backs an expandable list of the given CoS list, where each group and its one child stand for the
 * same CoS. Pressing the child's accept button passes that CoS to the IAcceptEvent callback. The
 * list is kept by reference, so the adapter reads it anew on each call.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galravo.backup.AppData.CoS;
import com.galravo.backup.R;

import java.util.List;

/**
 * One group per CoS (name and price); its single child shows the details and an accept button.
 */
public class ChangeCoSAdapter extends BaseExpandableListAdapter {

	public interface IAcceptEvent {
		void acceptedCos(CoS cos);
	}

	private final Context context;
	private final IAcceptEvent acceptEvent;
	private final List<CoS> cosList;

	public ChangeCoSAdapter(Context context, IAcceptEvent acceptEvent, List<CoS> cosList) {
		this.context = context;
		this.acceptEvent = acceptEvent;
		this.cosList = cosList;
	}

	@Override
	public int getGroupCount() { return cosList.size(); }

	@Override
	public int getChildrenCount(int groupPosition) { return 1; }

	@Override
	public CoS getGroup(int groupPosition) { return cosList.get(groupPosition); }

	/**
	 * Ignores childPosition because getChildrenCount always returns 1, so the only child of a
	 * group is that group's own CoS.
	 */
	@Override
	public CoS getChild(int groupPosition, int childPosition) { return cosList.get(groupPosition); }

	@Override
	public long getGroupId(int groupPosition) { return groupPosition; }

	/**
	 * Always returns 0 because there is one child per group, so child IDs are unique only within a
	 * group; hasStableIds returning false matches this.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is inflated only when the list passes none, and both texts are set again
		// below, so a reused row never keeps the previous CoS's name or price.
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		CoS cos = getGroup(groupPosition);
		((TextView) v.findViewById(android.R.id.text1)).setText(cos.getName());
		((TextView) v.findViewById(android.R.id.text2)).setText(context.getString(R.string.cos_price, cos.getPrice()));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.cos_record, parent, false);
		// Held in a final local so the click listener below captures the CoS this row shows now.
		final CoS cos = getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.cos_tv_description)).setText(cos.getDescription());
		((TextView) v.findViewById(R.id.cos_tv_quota)).setText(context.getString(R.string.cos_quota, cos.getQuota()));
		// A new listener is set on each bind, replacing any earlier one, so a recycled child view
		// reports the CoS it now displays and not the one it was first built for.
		v.findViewById(R.id.cos_btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptEvent.acceptedCos(cos);
			}
		});
		return v;
	}
}

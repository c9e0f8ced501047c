/*
 * An expandable list that accepts only a CloudMediaItemsAdapter, keeps every group expanded and
 * hides the group indicator. _init installs its own scroll and collapse listeners on the
 * superclass. The overridden setters only store the caller's listeners, which the internal ones
 * call after their own work. While scrolling it passes the scroll state to the adapter, refreshes
 * the adapter once a fling stops, and sets an optional header TextView to the title of the group
 * at the top.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galravo.backup.AppData.SnapShot.SnapItems;

public class CloudCustomGridView extends ExpandableListView {
	private int mLastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private CloudMediaItemsAdapter mAdapter = null;
	private OnScrollListener mOnScrollListener = null;
	private OnGroupCollapseListener mOnGroupCollapseListener = null;
	/**
	 * Difference between the current and previous first visible position; positive while moving
	 * toward later items.
	 */
	private int mScrollingDirection = 1;
	private TextView mHeader = null;
	

	public CloudCustomGridView(Context context) {
		super(context);
		_init();
	}

	public CloudCustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	public CloudCustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}

	public void setHeader(TextView headerView){
		mHeader = headerView;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Always throws after the call to super; only the ExpandableListAdapter overload is
		// accepted.
		throw new RuntimeException("This class extension supports only adapter of type " + CloudMediaItemsAdapter.class);
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if(!(adapter instanceof CloudMediaItemsAdapter))
			throw new RuntimeException("This class extension supports only adapter of type " + CloudMediaItemsAdapter.class);
		mAdapter = ((CloudMediaItemsAdapter)adapter);
		// The header gets group 0's title only if setHeader was called before setAdapter.
		if(mHeader != null && mAdapter.getGroup(0) != null) mHeader.setText(((SnapItems.IGroupSpecs)mAdapter.getGroup(0)).getTitle());
		for(int i = 0; i < adapter.getGroupCount(); i++){
			expandGroup(i);
		}
	}
	
	
	
	private void _init() {
		super.setGroupIndicator(null);
		
		super.setOnScrollListener(new OnScrollListener() {
			
			/**
			 * Last scroll (first) visible item!
			 */
			private int lastVisibleItem = Integer.MAX_VALUE;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mAdapter.setScrollState(scrollState);
				// Refreshes the adapter once on leaving the fling state, for example on FLING
				// followed by IDLE.
				if (mLastScrollState == OnScrollListener.SCROLL_STATE_FLING && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
					mAdapter.notifyDataSetChanged();
				}
				mLastScrollState = scrollState;
				
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mScrollingDirection = firstVisibleItem - lastVisibleItem;
				lastVisibleItem = firstVisibleItem;
				try{
					if(mHeader != null){
						// when someone quickly interact with the system residing in a model 
						// that presents different number of groups than before, exception might be thrown
						mHeader.setText(((SnapItems.IGroupSpecs)mAdapter.getGroup((Integer)view.getChildAt(0).getTag())).getTitle());
					}
				}catch(Exception e){}
				if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
			}
		});
		
		// A collapse is undone at once by re-expanding the group, and only then is the caller's
		// listener told about it.
		super.setOnGroupCollapseListener(new OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				// no group should be collapsed
				expandGroup(groupPosition);
				
				if(mOnGroupCollapseListener != null){
					mOnGroupCollapseListener.onGroupCollapse(groupPosition);
				}
			}
		});
	}		
	        


	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
	
	@Override
	public void setOnGroupCollapseListener(OnGroupCollapseListener onGroupCollapseListener) {
		mOnGroupCollapseListener = onGroupCollapseListener;
	}

}

package com.galravo.backup.DispLogic;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists plain strings, one row each in the given layout, whose root is a TextView.
 */
public class BDArrayAdapter extends ArrayAdapter<String> {

	public BDArrayAdapter(Context context, int layout, List<String> items) {
		super(context, layout, items);
	}
}

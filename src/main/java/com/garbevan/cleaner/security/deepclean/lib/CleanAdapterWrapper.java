package com.garbevan.cleaner.security.deepclean.lib;

import android.widget.ExpandableListAdapter;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * Wraps a list adapter for FloatingGroupExpandableListView. Data-set changes of the wrapped adapter
 * reach the list through it.
 */
public class CleanAdapterWrapper extends WrapperExpandableListAdapter {

	public CleanAdapterWrapper(ExpandableListAdapter adapter) {
		super(adapter);
	}
}

package com.garbevan.cleaner.security.deepclean.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Expandable list whose current group header floats at the top, inflated from layouts under this
 * name. Its adapter must be a CleanAdapterWrapper.
 */
public class FloatingGroupExpandableListView extends com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView {

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

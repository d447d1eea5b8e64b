/*
 * Overrides only isFocused, which TextView checks to decide whether the marquee scrolls;
 * ellipsizing as a marquee still has to be set in the layout.
 */
package cn.obvanex.m.imusicshare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title whose marquee always runs, as if it always had the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

/*
 * A plain view; it only stores animList.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner view, which can't be had here: it is inflated from a
 * layout, keeps the animation list it is given and shows no ad.
 */
public class DomobAdView extends View {

	private int[] animList;

	public DomobAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimList(int[] animList) {
		this.animList = animList;
	}
}

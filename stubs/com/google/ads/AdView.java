// Stand-in for the ad network's banner: a plain view of its AdSize in one solid colour; loadAd fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize mSize;

	/**
	 * adUnitId is ignored.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mSize = size;
		setBackgroundColor(Color.rgb(255, 160, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (mSize.width * density), widthMeasureSpec),
				resolveSize((int) (mSize.height * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Does nothing here; the real banner releases its resources.
	 */
	public void destroy() {
	}
}

// Stand-in for the ad service's banner view: an empty view placed by the layouts that shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GoogleAdView extends View {

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoRefreshSeconds(int autoRefreshSeconds) {
	}

	public void showAds(AdSenseSpec adSenseSpec) {
	}
}

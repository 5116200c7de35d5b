package com.bk.OnlineModule.feed;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Sizes one ad entry to the list width and then loads it.
 */
class StatusFragment$1 implements Runnable {
	StatusFragment fragment;
	int position;

	public void run() {
		// Pixels over density give dp, e.g. 1080 px at 3.0 becomes 360 dp.
		float scale = fragment.l().getDisplayMetrics().density;
		NativeExpressAdView adView = (NativeExpressAdView) fragment.adapter.getItem(position);
		// Set the ad size and ad unit ID for the Native Express ad at this
		// position.
		adView.setAdSize(new AdSize((int) (fragment.recyclerView
				.getWidth() / scale), 165));
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		fragment.loadNativeAd(position);
	}
}

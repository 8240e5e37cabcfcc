/*
 * Supplies AdMob with a Nend banner wrapped in a LinearLayout, configured from a "key,spotId"
 * server parameter. createNendApiKey turns the parameter into a NendApiKey or null, and
 * requestBannerAd reports failure on null. Otherwise it reports success right away with the
 * wrapper view. Nend's own load callbacks are only passed to l.b and never reach AdMob.
 */
package net.galnorio.janetter.android.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.ads.b;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.j.l;
import net.galnorio.janetter.android.j.n;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class NendBannerAd implements CustomEventBanner {
	
	static final String TAG = NendBannerAd.class.getSimpleName();
	
	public void destroy() {
		
	}
	
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, b size, 
			MediationAdRequest request, Object customEventExtra) {
		
		l.c(TAG, "Chase: Nend request banner");
		
		NendApiKey apiKey = createNendApiKey(serverParameter);
		
		if (apiKey == null) {
			listener.onFailedToReceiveAd();
		}
		else {
			View adView = createNendAdView(activity, apiKey);
			// Success is reported before Nend has loaded anything.
			listener.onReceivedAd(adView);
		}
		
	}
	
	private View createNendAdView(Activity activity, NendApiKey apiKey) {
		
		LinearLayout ll = new LinearLayout(activity);
		
		NendAdView naview = new NendAdView(activity, apiKey.spotId, apiKey.apiKey);
        naview.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Neither callback calls the AdMob listener, so a later Nend failure does not change the
        // result already reported.
        naview.setListener(new NendAdListener() {

			@Override
			public void onReceiveAd(NendAdView arg0) {
				l.b(TAG, "Nend: onReceiveAd");
			}

			@Override
			public void onFailedToReceiveAd(NendAdView arg0) {
				l.b(TAG, "Nend: onFailedToReceiveAd");
			}
        	
        });
		// The height is 50 scaled by JanetterApplication.b_3 and truncated to an int: with b_3 at
		// 1.5 it is 75.
		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, (int) (50 * JanetterApplication.b_3));
		ll.addView(naview, lp);
		return ll;
	}
	
	/**
	 * Yields null when n.c is true for s, when there are fewer than two fields, or when the spot
	 * id is not an integer. The exception is swallowed, so "key,x" becomes null. Extra fields are
	 * ignored, so "key,123,z" gives apiKey "key" and spotId 123.
	 */
	private NendApiKey createNendApiKey(String s) {
		NendApiKey apiKey = null;
		if (!n.c(s)) {
			String[] array = s.split(",");
			if (array.length >= 2) {
				String key = array[0];
				int spotId = 0;
				try {
					spotId = Integer.valueOf(array[1]);
					apiKey = new NendApiKey(key, spotId);	
				} catch (Exception e) {
				}
			}
		}
		
		return apiKey;
	}
	
	
	/**
	 * Immutable pair of the parsed key and spot id, which NendAdView receives in the order spot
	 * id, then key.
	 */
	class NendApiKey {
		
		public final String apiKey;
		public final int spotId;
		
		public NendApiKey(String apiKey, int spotId) {
			this.apiKey = apiKey;
			this.spotId = spotId;
		}
	}
	
}

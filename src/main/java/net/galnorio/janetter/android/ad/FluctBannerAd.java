/*
 * Supplies AdMob with a banner built from a group id. The id is taken from the server parameter or
 * from a fixed string. Success is reported synchronously, as soon as the view is constructed.
 */
package net.galnorio.janetter.android.ad;

import android.app.Activity;

import com.google.ads.b;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.a.a.a.a.d_2;

import net.galnorio.janetter.android.j.l;
import net.galnorio.janetter.android.j.n;

public class FluctBannerAd implements CustomEventBanner {

	private static final String TAG = FluctBannerAd.class.getSimpleName();
	
	public void destroy() {
		
	}
	
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, b size, MediationAdRequest request, Object customEventExtra) {

		l.c(TAG, "Chase: Fluct request banner");
		String groupId = null;
		// When n.c is true for the parameter, the fixed string is used; otherwise the whole
		// parameter is the group id.
		if (n.c(serverParameter)) {
			groupId = "YOUR_FLUCT_GROUP_ID";
		}
		else {
			groupId = serverParameter;
		}
		
		d_2 adView = new d_2(activity, groupId);
		// No load result is awaited; the request counts as received even if the view later shows
		// nothing.
		listener.onReceivedAd(adView);

	}
	
}

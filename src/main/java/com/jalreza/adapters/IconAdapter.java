/*
 * Builds an IconView for the adapter base from the owning AdstirView's app id and spot number. Its
 * interval and layout template come from the "interval" and "slot" parameters, and its callbacks
 * go on to the recived and failed hooks. Null is returned when there is no AdstirView, no app id
 * or a zero spot.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.view.View;

import com.jalreza.AdapterBase;
import com.jalreza.AdstirView;
import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.icon.IconView;

import java.util.Map;

public class IconAdapter extends AdapterBase {

	@Override
	protected View createView(Activity activity,
			Map<String, String> parameters, int width, int height) {
		IconView base = null;
		AdstirView adstirView = getAdstirView();
		if (adstirView != null) {
			String appId = adstirView.getAdstirAppId();
			int spotNo = adstirView.getSpotNo();
			if (appId != null && spotNo != 0) {
				long interval = 0;
				// Kept when "slot" is absent or not an integer, because the parse below then
				// throws and the error is ignored.
				int layout_Template = 4;
				try {
					String sInterval = parameters.get("interval");
					interval = Long.parseLong(sInterval);
				} catch (Throwable ignored) {}
				try {
					String sLayout_Template = parameters.get("slot");
					layout_Template = Integer.parseInt(sLayout_Template);
				} catch (Throwable ignored) {}
				base = new IconView(activity, appId, spotNo, layout_Template);
				base.setInterval(interval);
				base.setListener(new AdListener() {

					@Override
					public void onReceived(BaseAdView adBase) {
						recived();
					}

					@Override
					public void onFailed(BaseAdView adBase) {
						failed();
					}

					@Override
					public void onError(BaseAdView adBase,
							AdErrorCode errorCode) {
						// An error counts as a failure, and the error code is not used.
						failed();
					}

				});
			}
		}
		return base;
	}

	@Override
	protected void destroy(View view) {
	}

}

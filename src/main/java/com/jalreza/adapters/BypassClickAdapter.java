/*
 * Builds a BypassClickView for the adapter base. It takes the app id and spot number from the
 * owning AdstirView and an optional interval from the parameters, and passes the view's callbacks
 * on to the recived and failed hooks.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.view.View;

import com.jalreza.AdapterBase;
import com.jalreza.AdstirView;
import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.bpc.BypassClickView;

import java.util.Map;

/**
 * 中抜け広告ビュー
 */
public class BypassClickAdapter extends AdapterBase {

	@Override
	protected View createView(Activity activity,
			Map<String, String> parameters, int width, int height) {
		BypassClickView base = null;
		AdstirView adstirView = getAdstirView();
		if (adstirView != null) {
			String appId = adstirView.getAdstirAppId();
			int spotNo = adstirView.getSpotNo();
			// Without both an app id and a nonzero spot, no view is built and null is returned.
			if (appId != null && spotNo != 0) {
				long interval = 0;
				try {
					// A missing or non-numeric interval throws here, the error is swallowed, and
					// the interval stays 0.
					interval = Long.parseLong(parameters.get("interval"));
				} catch (Throwable ignored) {}
				base = new BypassClickView(activity, appId, spotNo);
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
						// Errors are reported like failures, and the error code is dropped.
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

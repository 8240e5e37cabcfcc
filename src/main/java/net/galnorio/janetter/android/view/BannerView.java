/*
 * Hosts one banner ad inside the banner_box container. show() picks the provider by device
 * language: Japanese devices get a BannerAdLoader, all others a Mobile Ads AdView. Each creation
 * path empties the box and drops the other provider's object, so at most one of adView and
 * adgBanner is set. loadAd then requests an ad from whichever exists and does nothing if show()
 * has not run. The loader's view is added to the box only after its load callback fires. pause and
 * destroy forward to whichever provider is present.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import net.galnorio.janetter.android.common.DeviceInfo;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.FileLogger;

public class BannerView extends RelativeLayout {

    /**
     * Non-null only between createAdmobView and a later createAdgBanner.
     */
    private AdView adView;

    private ViewGroup adBox;
    private Context context;

    /**
     * Cleared by createAdmobView, so loadAd can tell which provider is active.
     */
    private BannerAdLoader adgBanner;

    /**
     * Set by show and never cleared, including by destroy.
     */
    private boolean initialized = false;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.banner_view, this);

        this.context = context;
        adBox = findViewById(R.id.banner_box);
    }

    private void createAdmobView() {
        // Clearing the box and the loader reference makes loadAd take the AdView branch.
        adBox.removeAllViews();
        if (adgBanner != null) {
            adgBanner = null;
        }

        // Initialises Mobile Ads each time this path runs; the completion callback is ignored.
        MobileAds.initialize(context, initializationStatus -> { });

        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.admob_unit_id));

        adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    FileLogger.error("Chase: AdView Req is error. "
                            + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    FileLogger.info("Chase: AdView Req Loaded.");
                }
            });
        adBox.addView(adView);
    }

    private void createAdgBanner() {
        adBox.removeAllViews();
        if (adView != null) {
            // The old AdView is destroyed before its reference is dropped.
            adView.destroy();
            adView = null;
        }

        // Creating the loader adds nothing to the box; updateAdBox adds its view after a load
        // callback.
        adgBanner = new BannerAdLoader(context, context.getString(R.string.aps_timeline_uuid), null);
    }

    public void show(View.OnClickListener clickListener) {
        adBox.setVisibility(VISIBLE);

        if (DeviceInfo.isJapanese()) {
            createAdgBanner();
        } else {
            createAdmobView();
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void loadAd() {
        // A new AdRequest is built on each call.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else if (adgBanner != null) {
            adgBanner.load(context.getString(R.string.adg_location_id), new BannerAdLoader.AdLoadListener() {
                private void updateAdBox() {
                    // Removes the previous child so only the loader's newest view is shown.
                    if (adBox.getChildCount() > 0) {
                        adBox.removeAllViews();
                    }

                    if (adBox == null) {
                        return;
                    }

                    // If the loader has no view yet, the box stays empty.
                    if (adgBanner.getAdView() == null) {
                        return;
                    }

                    adBox.addView(adgBanner.getAdView());
                }

                @Override
                public void onLoaded() {
                    // Defers the box update through a Handler bound to the calling thread's
                    // Looper.
                    new Handler().post(() -> updateAdBox());
                }

                @Override
                public void onFailed() {
                    // A failed bid still loads a fresh ad view, which replaces the stopped one.
                    new Handler().post(() -> updateAdBox());
                }
            });
        }
    }

    /**
     * Stops the banner's requests while the screen is paused; the next loadAd requests it again.
     */
    public void pause() {
        if (adView != null) {
            adView.pause();
        }

        if (adgBanner != null) {
            adgBanner.release();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (adgBanner != null) {
            adgBanner.release();
        }
    }
}

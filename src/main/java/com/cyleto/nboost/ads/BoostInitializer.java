package com.cyleto.nboost.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.h;

/**
 * The app's one ad facade. It loads a native ad, keeps it once loaded and hands it to the
 * current listener; a failed load reaches the listener as onError.
 */
public class BoostInitializer {
    public static final int NETWORK_FACEBOOK = 1;
    private static final String PLACEMENT_ID = "nboost_native";

    private static BoostInitializer instance;

    private AdListener adListener;
    private h nativeAd;

    public static synchronized BoostInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new BoostInitializer();
        }
        return instance;
    }

    /**
     * Starts loading an ad ahead of the screen that shows it.
     */
    public void init(Context context) {
        if (nativeAd == null) {
            request(context);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Hands an ad already loaded to the listener, or loads one.
     */
    public void loadAd(Context context) {
        if (nativeAd != null) {
            if (adListener != null) {
                adListener.onFacebookAdLoaded(nativeAd);
            }
        } else {
            request(context);
        }
    }

    /**
     * The loaded ad bound into the native-ad layout, or null while no ad is loaded.
     */
    public View getAdView(Context context) {
        if (nativeAd == null) {
            return null;
        }
        return AdViewFactory.createAdView(context, nativeAd);
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        adListener = null;
    }

    private void request(Context context) {
        h ad = new h(context, PLACEMENT_ID);
        ad.setAdListener(new h.Listener() {
            @Override
            public void onAdLoaded(h loaded) {
                nativeAd = loaded;
                if (adListener != null) {
                    adListener.onFacebookAdLoaded(loaded);
                }
            }

            @Override
            public void onError(h failed, int errorCode) {
                if (adListener != null) {
                    adListener.onError(NETWORK_FACEBOOK, errorCode);
                }
            }
        });
        ad.loadAd();
    }
}

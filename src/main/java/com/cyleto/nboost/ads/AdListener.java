package com.cyleto.nboost.ads;

import com.facebook.ads.h;
import com.facebook.ads.k;
import com.google.android.gms.ads.formats.c;
import com.google.android.gms.ads.formats.d;

/**
 * Receives the ads BoostInitializer loads, one callback per ad type, or the network's error.
 */
public interface AdListener {
    void onFacebookAdLoaded(h nativeAd);

    void onFacebookAdsLoaded(k nativeAdsManager);

    void onAdMobAppInstallLoaded(c nativeAppInstallAd);

    void onAdMobContentLoaded(d nativeContentAd);

    void onError(int network, int errorCode);
}

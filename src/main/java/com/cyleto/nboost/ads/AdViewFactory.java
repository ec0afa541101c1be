/*
 * Turns each kind of native ad into the same card view: each overload picks four text fields from
 * its ad and hands them to one private binder, which inflates the card layout and fills its four
 * text views in a fixed order.
 */
package com.cyleto.nboost.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.h;
import com.google.android.gms.ads.formats.c;
import com.google.android.gms.ads.formats.d;
import com.stranger.twoboost.R;

/**
 * Binds a native ad's parts into the native-ad layout.
 */
public class AdViewFactory {

    public static View createAdView(Context context, h nativeAd) {
        return bind(context, nativeAd.getAdTitle(), nativeAd.getAdSocialContext(), nativeAd.getAdBody(),
                nativeAd.getAdCallToAction());
    }

    /**
     * The app-install ad's store name fills the second slot, the one the Facebook ad fills with
     * its social context.
     */
    public static View createAdView(Context context, c nativeAppInstallAd) {
        return bind(context, nativeAppInstallAd.getHeadline(), nativeAppInstallAd.getStore(),
                nativeAppInstallAd.getBody(), nativeAppInstallAd.getCallToAction());
    }

    /**
     * The content ad's advertiser fills that same second slot.
     */
    public static View createAdView(Context context, d nativeContentAd) {
        return bind(context, nativeContentAd.getHeadline(), nativeContentAd.getAdvertiser(),
                nativeContentAd.getBody(), nativeContentAd.getCallToAction());
    }

    private static View bind(Context context, CharSequence title, CharSequence socialContext, CharSequence body,
                             CharSequence callToAction) {
        // Inflated with no parent, so the view comes back unattached and the caller decides where
        // it goes.
        View adView = LayoutInflater.from(context).inflate(R.layout.native_ad_card, null);
        ((TextView) adView.findViewById(R.id.native_ad_title)).setText(title);
        ((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(socialContext);
        ((TextView) adView.findViewById(R.id.native_ad_body)).setText(body);
        ((TextView) adView.findViewById(R.id.native_ad_call_to_action)).setText(callToAction);
        return adView;
    }
}

// Stand-in for the Facebook Audience Network native ad (NativeAd, obfuscated as
// com.facebook.ads.h). No network: a load always answers "no fill" through the listener's error
// callback, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    public static final int NO_FILL = 1001;

    public interface Listener {
        void onAdLoaded(h ad);

        void onError(h ad, int errorCode);
    }

    private Listener listener;

    public h(Context context, String placementId) {
    }

    public void setAdListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(h.this, NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void destroy() {
        listener = null;
    }
}

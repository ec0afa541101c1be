// Stand-in for the Facebook Audience Network multi-ad manager (NativeAdsManager, obfuscated as
// com.facebook.ads.k). Only its type is used, by the ad listeners; it loads nothing.
package com.facebook.ads;

public class k {
}

// Stand-in for Google Mobile Ads' native ads (NativeAd, NativeAdOptions): an ad with no content.
package com.google.android.gms.ads.nativead

/**
 * The stub can be constructed directly, while the SDK's NativeAd is abstract.
 */
class NativeAd {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdOptions {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

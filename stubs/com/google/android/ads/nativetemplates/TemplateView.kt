// Stand-in for Google's native ad template view: an empty frame that holds the ad handed to it.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var ad: NativeAd? = null
        private set

    fun setNativeAd(nativeAd: NativeAd) {
        // The stub only stores the ad, while Google's template fills its headline, icon and media
        // views from it.
        ad = nativeAd
    }
}

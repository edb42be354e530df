// Stand-in for Clever Ads Solutions (MediationManager, AdCallback): no ad network; every rewarded ad is reported
// watched to the end.
package com.cleversolutions.ads

import android.app.Activity

interface AdCallback {
    fun onComplete() {}
}

class MediationManager {
    fun showRewardedAd(activity: Activity, callback: AdCallback) {
        // The callback fires before showRewardedAd returns and the activity is ignored, whereas in
        // CAS it comes after the ad is shown.
        callback.onComplete()
    }
}

// Stand-in for the ad SDK's banner view, which is not served here: a plain view that fetches nothing
// and answers each load as loaded, keeping the request it shows.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null
    var request: AdRequest? = null

    /**
     * Calls onAdLoaded at once, inside loadAd, whereas the SDK's banner fetches over the network
     * and reports later, possibly as a failure.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
        adListener?.onAdLoaded()
    }
}

// Stand-in for the ad SDK's MobileAds, which is not served here: there is no ad service to start.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Calls the listener at once with no status, unlike the SDK's asynchronous callback.
     */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

// Stand-in for the ad SDK's AdRequest, which is not served here: a request carries nothing.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

// Stand-in for the ad SDK's LoadAdError, which is not served here.
package com.google.android.gms.ads

/**
 * Carries no code or message, unlike the SDK's LoadAdError.
 */
class LoadAdError

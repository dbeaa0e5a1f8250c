// Stand-in for AdMob, an ad service that no registry serves: it serves no ads, so an interstitial never
// loads and isLoaded stays false.
package com.google.android.gms.ads

import android.content.Context

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}

// Plain stand-in for AdMob (com.google.android.gms:play-services-ads is not served): only the
// members this app calls. It starts no ad SDK and fetches nothing; loadAd shows a placeholder banner.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationId: String) {
    }
}

class AdRequest private constructor(val testDevices: List<String>) {

    class Builder {
        private val testDevices = mutableListOf<String>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun build(): AdRequest = AdRequest(testDevices.toList())
    }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }
}

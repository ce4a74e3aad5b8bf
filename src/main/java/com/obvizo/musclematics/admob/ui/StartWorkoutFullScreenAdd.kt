/*
 * Shows a full-screen interstitial ad as soon as it has loaded, then finishes. The ad unit id is
 * read from a string resource. The activity returns RESULT_OK whether the ad was closed or failed
 * to load, so the caller cannot tell the two cases apart.
 */
package com.obvizo.musclematics.admob.ui

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.obvizo.musclematics.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class StartWorkoutFullScreenAdd: AppCompatActivity(){

    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_full_screen_add)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = resources.getString(R.string.startWorkoutAdmobId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // The closed path and the failed-to-load path both end the activity, so the screen never
        // stays open without an ad on it.
        mInterstitialAd.adListener= object : AdListener() {
            override fun onAdLoaded() {
               mInterstitialAd.show()
            }
            override fun onAdFailedToLoad(errorCode: Int) {
                setResult(Activity.RESULT_OK)
                finish()

            }
            override fun onAdOpened() {
            }
            override fun onAdLeftApplication() {
            }
            override fun onAdClosed() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

    }


    interface onAdClosed{
        fun adClosed()
    }
}

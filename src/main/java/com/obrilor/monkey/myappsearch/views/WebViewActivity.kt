/*
 * Shows one web page in a WebView with a banner ad below it. createIntent puts the URL under
 * URL_TAG, and onCreate reads it back, loads it and requests the ad. The back key steps through
 * the page history before it leaves the activity.
 */
package com.obrilor.monkey.myappsearch.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obrilor.monkey.myappsearch.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra key shared by createIntent and onCreate.
         */
        val URL_TAG = "load_url"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, WebViewActivity::class.java).putExtra(URL_TAG, url)
        }
    }

    private var load_url: String = ""
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // Reads the URL that createIntent stored.
        load_url = intent.getStringExtra(URL_TAG)

        initWebView()
        initAdmob()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = findViewById(R.id.web_view)

        webView.loadUrl(load_url)

        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // A plain WebViewClient makes followed links load inside this WebView instead of opening
        // an external browser.
        webView.webViewClient = WebViewClient()
        webView.settings.builtInZoomControls = true     //ズームできるようにする
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back is consumed while history remains; on the first page it falls through to the
            // default handling, which closes the activity.
            KeyEvent.KEYCODE_BACK -> if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initAdmob() {
        val adRequest = AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build()
        val adView: AdView = findViewById(R.id.adView)
        adView.loadAd(adRequest)
    }
}

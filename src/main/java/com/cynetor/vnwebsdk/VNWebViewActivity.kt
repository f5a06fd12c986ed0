/*
 * Activity hosting a WebViewFragment declared in its layout. onCreate finds the fragment and
 * records the window's screen brightness. A back press notifies each registered navigation
 * listener, then goes back in the web view instead of finishing the activity. The companion holds
 * the intent extra keys.
 */
package com.cynetor.vnwebsdk

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cynetor.vnwebsdk.view.WebViewFragment

class VNWebViewActivity : AppCompatActivity() {

    private var cachedBrightness: Float = 0f

    private lateinit var mWebViewFragment: WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vn_activity_webview)

        // The cast throws if the layout lacks this fragment or holds another type. The lateinit
        // field must be set here before any back press.
        mWebViewFragment = supportFragmentManager.findFragmentById(R.id.webviewFragment) as WebViewFragment

        //remember the current screen brightness
        cachedBrightness = window.attributes.screenBrightness
    }

    override fun onBackPressed() {
        // A null listener collection skips notification, and super.onBackPressed is never called.
        VNNavigationController.getNavigationListeners()?.forEach { it.vnFinish() }

        mWebViewFragment.goBack()
    }

    companion object {
        const val paramExtraId = "WEBVIEW_EXTRA_ID"
        const val paramExtraOriginContext = "WEBVIEW_EXTRA_ORIGIN_CONTEXT"
    }
}

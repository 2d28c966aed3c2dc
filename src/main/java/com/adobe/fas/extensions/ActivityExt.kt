package com.adobe.fas.extensions

import android.app.Activity
import android.content.Intent
import com.adobe.fas.R
import com.adobe.fas.webview.WebViewActivity

/**
 * @param url the address to be loaded into our WebView
 * @param title the name of the page to load
 */
fun Activity.startWebView(url: String, title: String) {
    val intent = Intent(this, WebViewActivity::class.java).apply {
        // The extra keys are plain strings and must match what WebViewActivity reads.
        putExtra("url", url)
        putExtra("title", title)
        putExtra("enterAnim", R.anim.in_from_left)
        putExtra("exitAnim", R.anim.out_to_right)
    }
    startActivity(intent)
    // Must follow startActivity directly to apply these animations to this transition.
    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
}

fun Activity.activityIsAlive() = !isFinishing && !isDestroyed

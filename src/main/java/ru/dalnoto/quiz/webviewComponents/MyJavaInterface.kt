package ru.dalnoto.quiz.webviewComponents

import android.webkit.JavascriptInterface

import ru.dalnoto.quiz.MainActivity

/**
 * The page's bridge `jsi`: its calls come on the WebView's own thread and are handed on to the
 * activity on its UI thread.
 */
class MyJavaInterface(private val activity: MainActivity) {
    @JavascriptInterface
    fun exec(args: String) {
        activity.runOnUiThread { activity.exec(args) }
    }

    @JavascriptInterface
    fun showAds(pagename: String) {
        activity.runOnUiThread { activity.showAds(pagename) }
    }
}

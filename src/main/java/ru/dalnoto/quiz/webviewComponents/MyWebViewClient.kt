/*
 * A WebViewClient subclass that keeps every default WebView callback.
 */
package ru.dalnoto.quiz.webviewComponents

import android.webkit.WebViewClient

class MyWebViewClient : WebViewClient()

/*
 * A WebChromeClient subclass that adds no behaviour of its own.
 */
package ru.dalnoto.quiz.webviewComponents

import android.webkit.WebChromeClient

class MyWebChromeClient : WebChromeClient()

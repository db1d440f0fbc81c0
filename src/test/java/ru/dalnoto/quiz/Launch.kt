package ru.dalnoto.quiz

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import ru.dalnoto.quiz.webviewComponents.MyJavaInterface
import java.net.InetSocketAddress
import kotlin.concurrent.thread

/** MainActivity built from the launch intent of the manifest, as the launcher starts it (App first). */
fun launcherActivity(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
    return Robolectric.buildActivity(MainActivity::class.java, intent)
}

/** Calls the bridge object that the page gets, from another thread as the page does, then runs the main looper. */
fun MainActivity.fromPage(calls: MyJavaInterface.() -> Unit) {
    val jsi = shadowOf(webView).getJavascriptInterface("jsi") as MyJavaInterface
    // join waits for the call, which only posts to the UI thread; idle then runs what it posted.
    thread { jsi.calls() }.join()
    shadowOf(Looper.getMainLooper()).idle()
}

fun MainActivity.pageCalls(vararg args: String) = fromPage { args.forEach { exec(it) } }

/** Keeps every URL and script loaded into a WebView, in order (set in robolectric.properties). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loaded = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String) {
        loaded.add(url)
        super.loadUrl(url)
    }
}

/** The URLs and scripts the activity has loaded into the page, in order. */
fun MainActivity.sentToPage(): MutableList<String> = Shadow.extract<RecordingWebView>(webView).loaded

/** Runs the main looper until the condition holds, 10 s at most: Volley answers from its own threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The pause gives Volley's threads time to answer; at 20 ms a round, the 10 s limit allows
        // about 500 rounds.
        Thread.sleep(20)
    }
    // One more run, for work posted as the condition became true.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Serves an ad config on this machine at the address of R.string.serverConfig. */
class ConfigServer(body: String) : AutoCloseable {
    private val url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.serverConfig))
    /**
     * Takes the port of R.string.serverConfig, so that address must be on localhost with a port
     * free during the test; backlog 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", url.port), 0).apply {
        createContext(url.path) { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * stop(0) ends at once without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

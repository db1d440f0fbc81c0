package ru.dalnoto.quiz

import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetSocketAddress

/** MainActivity built from the launch intent of the manifest, as the launcher starts it (App first). */
fun launcherActivity(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
    return Robolectric.buildActivity(MainActivity::class.java, intent)
}

/** Runs the main looper until the condition holds, 10 s at most: Volley answers from its own threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Serves an ad config on this machine at the address of R.string.serverConfig. */
class ConfigServer(body: String) : AutoCloseable {
    private val url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.serverConfig))
    private val server = HttpServer.create(InetSocketAddress("localhost", url.port), 0).apply {
        createContext(url.path) { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    override fun close() = server.stop(0)
}

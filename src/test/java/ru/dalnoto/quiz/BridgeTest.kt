package ru.dalnoto.quiz

import android.content.Intent
import android.os.Looper
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalnoto.quiz.webviewComponents.MyJavaInterface
import kotlin.concurrent.thread

/** The page's calls, made on the bridge object the page gets, from another thread as the page makes them. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val activity = launcherActivity().setup().get()

    private fun pageCalls(vararg args: String) {
        val jsi = shadowOf(activity.webView).getJavascriptInterface("jsi") as MyJavaInterface
        thread { args.forEach { jsi.exec(it) } }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sentToPage() = shadowOf(activity.webView).lastLoadedUrl

    private fun startedChooser(): Intent {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser
    }

    @Test
    fun getInappSendsTheProductsOfTheAssetsFile() {
        activity.webView.loadUrl("about:blank")
        pageCalls("getInapp")
        val products = JSONArray(activity.assets.open(activity.getString(R.string.jsonPurchases)).reader().readText())
        assertEquals("javascript:app.renderInAppBox('$products')", sentToPage())
    }

    @Test
    fun shareOpensChooserWithPackageName() {
        pageCalls("share")
        val chooser = startedChooser()
        assertEquals(activity.getString(R.string.shareTitle), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.shareSubj), share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.shareMessage).replace("{package_name}", "ru.dalnoto.quiz"),
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun emailGoesToSupport() {
        pageCalls("email")
        val chooser = startedChooser()
        assertEquals(activity.getString(R.string.mailTitle), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf(activity.getString(R.string.support)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(activity.getString(R.string.mailSubject), email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.mailText), email.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backOnInnerPageGoesBackInThePageAndOnIndexCloses() {
        pageCalls("page=index", "page=shop")
        activity.onBackPressed()
        assertEquals("javascript:app.goBack()", sentToPage())
        assertFalse(activity.isFinishing)
        pageCalls("page=index")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

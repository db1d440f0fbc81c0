/*
 * Robolectric tests of the commands the page sends through jsi.exec (getInapp, share, email,
 * page=) and of back handling. Each test method runs on a new BridgeTest instance, so each gets a
 * freshly launched activity.
 */
package ru.dalnoto.quiz

import android.content.Intent
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * JUnit creates a new instance per test, so this setup runs once for every test.
     */
    private val activity = launcherActivity().setup().get()

    /** The intent inside the chooser the activity started, once the chooser's action and title are checked. */
    private fun startedChooser(title: Int): Intent {
        // nextStartedActivity takes the oldest intent started and not yet checked.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE))
        // EXTRA_INTENT holds the intent that createChooser wrapped.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun getInappSendsTheProductsOfTheAssetsFile() {
        activity.sentToPage().clear()
        activity.pageCalls("getInapp")
        val products = JSONArray(activity.assets.open(activity.getString(R.string.jsonPurchases)).reader().readText())
        // The expected script embeds the assets file reparsed as a JSONArray and printed again, so
        // formatting differences in the file do not matter.
        assertEquals(listOf("javascript:app.renderInAppBox('$products')"), activity.sentToPage())
    }

    @Test
    fun shareOpensChooserWithPackageName() {
        activity.pageCalls("share")
        val share = startedChooser(R.string.shareTitle)
        assertEquals(activity.getString(R.string.shareSubj), share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The {package_name} placeholder in the message is expected to be filled with the app's
        // package.
        assertEquals(activity.getString(R.string.shareMessage).replace("{package_name}", "ru.dalnoto.quiz"),
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun emailGoesToSupport() {
        activity.pageCalls("email")
        val email = startedChooser(R.string.mailTitle)
        assertArrayEquals(arrayOf(activity.getString(R.string.support)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(activity.getString(R.string.mailSubject), email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.mailText), email.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backOnInnerPageGoesBackInThePageAndOnIndexCloses() {
        // The page reports shop as the current page, so back is passed to the page as goBack and
        // the activity stays open. Once index is reported, back finishes the activity.
        activity.pageCalls("page=index", "page=shop")
        activity.onBackPressed()
        assertEquals("javascript:app.goBack()", activity.sentToPage().last())
        assertFalse(activity.isFinishing)
        activity.pageCalls("page=index")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backBeforeThePageReportsAPageCloses() {
        // Before any page= report, back finishes the activity straight away.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

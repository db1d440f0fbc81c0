/*
 * A single Robolectric test that checks the state right after onCreate of a launcher-started
 * MainActivity: App as the application, index.html as the only page loaded, the jsi bridge,
 * JavaScript, fullscreen, no action bar, ads and billing.
 */
package ru.dalnoto.quiz

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsFullscreenPageWithBridgeAdsAndBilling() {
        // Only create() runs before the checks. The rest of the lifecycle runs at the end and must
        // not throw.
        val controller = launcherActivity().create()
        val activity = controller.get()
        assertTrue(activity.application is App)
        assertEquals(listOf("file:///android_asset/index.html"), activity.sentToPage())
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("jsi"))
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertNull(activity.supportActionBar)
        assertNotNull(activity.adm)
        assertNotNull(activity.mBillingClient)
        controller.start().resume().visible()
    }
}

package ru.dalnoto.quiz

import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: launches App and MainActivity as the launcher does, with the ad config served
 * at R.string.serverConfig, and prints what the screen then holds. Run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launcherActivity().setup().get()
        // If the config never loads, the wait ends after 10 s and the run still prints what it
        // has.
        idleUntil { activity.adm?.isInitialised == true }
        println("ad config loaded: " + activity.adm?.isInitialised)
        activity.sentToPage().forEach { println("loaded into the WebView: $it") }
        val ads: ViewGroup = activity.adContainer
        for (i in 0 until ads.childCount) {
            val view = ads.getChildAt(i)
            println("ad view: " + view.javaClass.name + (if (view.visibility == View.VISIBLE) " visible" else " hidden"))
        }
    }
}

package com.evvelia.shop

import com.evvelia.shop.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.mockwebserver.MockResponse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (the README's start command; not a test): Robolectric creates the Application that
 * the manifest names; this starts its launcher activity, grants the permissions that it asks for, lets
 * it check the version against a server on this machine, and prints the screens that it reached.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val host = Host()
        host.server.enqueue(MockResponse().setBody("{\"status\":\"0\",\"data\":{\"version_name\":\"1.0\"}}"))
        val splash = host.launch()
        println("started " + splash.javaClass.simpleName)
        host.answerPermissions(splash, true)
        host.waitUntil { splash.isFinishing || ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null) println("dialog " + host.text(dialog, R.id.alertTitle))
        if (splash.isFinishing) {
            val main = host.follow() as MainActivity
            println("then " + main.javaClass.simpleName + ", loading " + shadowOf(main.main_webView).lastLoadedUrl)
        }
        host.server.shutdown()
    }
}

package com.evvelia.shop

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Plays the parts of Android and the network for the app under Robolectric: a server on this machine
 * in place of the shop's host (reached through the client that MyApp gave OkHttpUtils, as a hosts
 * entry would), the user's answers to permission requests, and activities started from intents.
 */
class Host {
    val app = RuntimeEnvironment.getApplication() as MyApp
    val server = MockWebServer()

    init {
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port))
        OkHttpUtils.initClient(OkHttpUtils.getInstance().okHttpClient.newBuilder().proxy(proxy).build())
    }

    /** Creates the activity that an intent names, as Android does. */
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Starts the activity that the app asked Android to start last. */
    fun follow() = start(shadowOf(app).nextStartedActivity)

    /** Answers the activity's open permission request as the user would. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(app).clearNextStartedActivities() // the request stands there too
        val names = request.getStringArrayExtra(NAMES)!!
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                Intent().putExtra(NAMES, names).putExtra(RESULTS, IntArray(names.size) { result }))
    }

    /** Runs the main looper until condition holds, while okhttp3's threads answer. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    fun press(button: View) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses and releases the back key on an activity or dialog, then runs what it posted. */
    fun pressBack(target: Window.Callback) {
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of a dialog's view, such as a v7 AlertDialog's title (alertTitle) or message. */
    fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    companion object {
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}

/*
 * Drives the app's push handling under Robolectric by broadcasting the push SDK's actions with a
 * JSON extra, then checking which activity the app starts, if any. An opened notification must
 * start MainActivity in a new task on the extra's url. When MainActivity is already open, the url
 * must reach it through onNewIntent. Malformed JSON and other actions must start nothing. The tag
 * and alias callbacks are checked through the log lines that ShadowLog records.
 */
package com.evvelia.shop.push

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.evvelia.shop.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Sends the push SDK's broadcast to the receivers that the manifest registers. */
    private fun push(action: String, extra: String): Intent? {
        app.sendBroadcast(Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra))
        // The receivers run on the main looper, so the looper must be idled before the started
        // activity can be read; a null result means nothing was started.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun openedNotificationShowsItsUrlInMainAlsoWhenMainIsOpen() {
        val first = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"http://shop.example/p/1\"}")!!
        assertEquals(MainActivity::class.java.name, first.component!!.className)
        // The start comes from a receiver's context rather than from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, first.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val main = Robolectric.buildActivity(MainActivity::class.java, first).setup()
        assertEquals("http://shop.example/p/1", shadowOf(main.get().main_webView).lastLoadedUrl)
        // A second opened notification sent to the live controller must replace the loaded page
        // instead of building another activity.
        main.newIntent(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"http://shop.example/p/2\"}"))
        assertEquals("http://shop.example/p/2", shadowOf(main.get().main_webView).lastLoadedUrl)
    }

    @Test
    fun badJsonOrOtherActionsStartNothing() {
        // This JSON stops right after its key, so parsing fails and no activity may start.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":"))
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"url\":\"http://shop.example/p/1\"}"))
    }

    @Test
    fun tagAndAliasResultsAreLogged() {
        val receiver = MyJPushMessageReceiver()
        // One message feeds all three callbacks, so each log line can differ only in its operation
        // label and in whether it prints the tags or the alias.
        val message = JPushMessage().apply { sequence = 7; errorCode = 6002; tags = setOf("vip"); alias = "u1" }
        receiver.onTagOperatorResult(app, message)
        receiver.onCheckTagOperatorResult(app, message)
        receiver.onAliasOperatorResult(app, message)
        assertEquals(listOf("tag result: sequence=7, errorCode=6002, tag=[vip]",
                "check tag result: sequence=7, errorCode=6002, check tag=[vip]",
                "alias result: sequence=7, errorCode=6002, alias=u1"),
                ShadowLog.getLogsForTag("TagAliasOperatorHelper").map { it.msg })
    }
}

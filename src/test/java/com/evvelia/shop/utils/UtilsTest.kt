/*
 * Checks MyToast and VibrateTool against Robolectric's shadows. MyToast is tried both with toasts
 * that have a view, through the ToastWithView shadow, and with Robolectric's plain text toasts.
 */
package com.evvelia.shop.utils

import android.os.Vibrator
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.evvelia.shop.utils.scaner.VibrateTool
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    @Config(shadows = [ToastWithView::class])
    fun myToastShowsEachMessageInOneCentredToast() {
        // With ToastWithView, the toast's view is a LinearLayout holding a TextView, so the
        // centred gravity and the text size of 16 can be read.
        MyToast.init(app)
        MyToast.showMsg("已加入购物车")
        val toast = ShadowToast.getLatestToast()
        assertEquals(Gravity.CENTER, toast.gravity)
        assertEquals(16f, ((toast.view as LinearLayout).getChildAt(0) as TextView).textSize)
        // A null message reuses the same toast and shows the fallback text instead.
        MyToast.showMsg(null)
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("异常信息", ShadowToast.getTextOfLatestToast())
        // An empty string is shown as given and is not replaced by the fallback text.
        MyToast.showMsg("")
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myToastShowsItsFirstMessageWhereTextToastsHaveNoView() {
        MyToast.init(app)
        // Without the view shadow, the first message must still reach the toast's text.
        MyToast.showMsg("已加入购物车")
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vibrateOnceVibratesForTheGivenTime() {
        // The shadow Vibrator must report that it is vibrating for exactly the given duration.
        VibrateTool.vibrateOnce(app, 300)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        assertEquals(300, vibrator.milliseconds)
    }
}

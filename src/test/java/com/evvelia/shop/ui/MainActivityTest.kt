/*
 * Checks MainActivity under Robolectric by building it from an intent with a "url" extra, then
 * calling its WebView clients, broadcasts and back key directly. The tests cover page loading and
 * progress together with the network toasts, link routing in shouldOverrideUrlLoading, the file
 * chooser's result, and the back key's choice between going back and showing the exit dialog. Each
 * test gets a fresh Host, which routes OkHttpUtils through its MockWebServer, and stop shuts that
 * server down afterwards.
 */
package com.evvelia.shop.ui

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.State.CONNECTED
import android.net.NetworkInfo.State.DISCONNECTED
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import com.evvelia.shop.Host
import com.evvelia.shop.R
import com.evvelia.shop.constant.Constant
import com.evvelia.shop.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = Host()
    private val app = host.app

    @After
    fun stop() = host.server.shutdown()

    private fun open(url: String?) =
            Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("url", url)).setup()

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loadsItsUrlShowsProgressAndListensToTheNetwork() {
        assertEquals(Constant.URL, shadowOf(open("shop.example/goods/1").get().main_webView).lastLoadedUrl)
        val controller = open("http://shop.example/goods/1")
        val main = controller.get()
        val web = shadowOf(main.main_webView)
        assertEquals("http://shop.example/goods/1", web.lastLoadedUrl)
        assertTrue(main.main_webView.settings.javaScriptEnabled)
        // The progress callback is called by hand: below 100 the bar shows the value, and at 100
        // it is hidden.
        web.webChromeClient.onProgressChanged(main.main_webView, 40)
        assertEquals(View.VISIBLE, main.mProgressBar!!.visibility)
        assertEquals(40, main.mProgressBar!!.progress)
        web.webChromeClient.onProgressChanged(main.main_webView, 100)
        assertEquals(View.GONE, main.mProgressBar!!.visibility)
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Builds an active network of the given type and state. A disconnected WiFi network and no
        // network at all must both give the same no-network toast.
        fun net(type: Int, state: NetworkInfo.State) = ShadowNetworkInfo.newInstance(null, type, 0, true, state)
        val none = "当前没有网络连接,请确保你已开启网络"
        val states = mapOf(net(ConnectivityManager.TYPE_MOBILE, CONNECTED) to "移动网络可用",
                net(ConnectivityManager.TYPE_WIFI, CONNECTED) to "WiFi可用",
                net(ConnectivityManager.TYPE_ETHERNET, CONNECTED) to "无法识别当前网络类型",
                net(ConnectivityManager.TYPE_WIFI, DISCONNECTED) to none, null to none)
        // For each state, the test sets it, sends the connectivity broadcast and idles the looper
        // so the registered receiver runs. Toasts are reset first, so an earlier toast cannot make
        // a later check pass.
        for ((state, toast) in states) {
            ShadowToast.reset()
            network.setActiveNetworkInfo(state)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // After destroy, the network receiver must no longer be registered.
        controller.destroy()
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === main.myNetworkConnectChange })
    }

    @Test
    fun linksGoToAlipayOrWeixinOrLoadWithTheShopAsReferer() {
        val main = open(null).get()
        val view = main.main_webView
        val client = shadowOf(view).webViewClient
        // Both overloads of shouldOverrideUrlLoading go through the same steps, so the String form
        // and the request form must route every link alike.
        val forms = listOf<(String) -> Boolean>({ client.shouldOverrideUrlLoading(view, it) },
                { client.shouldOverrideUrlLoading(view, request(it)) })
        for (follow in forms) {
            assertTrue(follow("https://shop.example/alipay/pay"))
            assertEquals("https://shop.example/alipay/pay", shadowOf(view).lastLoadedUrl)
            // An alipays: link is handled without loading anything, so the last loaded url stays
            // the previous one.
            assertTrue(follow("alipays://platformapi/startApp"))
            assertEquals("https://shop.example/alipay/pay", shadowOf(view).lastLoadedUrl)
            // A weixin: link leaves the WebView as an ACTION_VIEW intent that carries the link as
            // its data.
            assertTrue(follow("weixin://wap/pay?prepayid=1"))
            val weixin = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, weixin.action)
            assertEquals("weixin://wap/pay?prepayid=1", weixin.dataString)
            assertTrue(follow("http://shop.example/goods/2"))
            assertEquals("http://shop.example/goods/2", shadowOf(view).lastLoadedUrl)
            // Ordinary links are loaded with a Referer header set to Constant.URL.
            assertEquals(mapOf("Referer" to Constant.URL), shadowOf(view).lastAdditionalHttpHeaders)
        }
    }

    @Test
    fun fileChooserHandsBackThePickedImagesOrNull() {
        val main = open(null).get()
        val picked = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val image = Uri.parse("content://media/1")
        val other = Uri.parse("content://media/2")
        // Three results in turn: a single data Uri, two Uris in ClipData, and a cancel with no
        // intent.
        val results = listOf(Intent().setData(image),
                Intent().apply { clipData = ClipData.newRawUri(null, image).apply { addItem(ClipData.Item(other)) } }, null)
        for (result in results) {
            shadowOf(main.main_webView).webChromeClient
                    .onShowFileChooser(main.main_webView, ValueCallback { picked.add(it?.toList()) }, params)
            val chooser = shadowOf(main).nextStartedActivityForResult
            assertEquals(10000, chooser.requestCode)
            assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
            // A cancel is sent with a null intent, and the callback must then get null rather than
            // an empty list.
            shadowOf(main).receiveResult(chooser.intent, if (result == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
        }
        // The ClipData case keeps the order of its items, and a single data Uri comes back as a
        // one-element list.
        assertEquals(listOf(listOf(image), listOf(image, other), null), picked)
    }

    @Test
    fun backShowsTheExitDialogOnExitPagesOrWithoutHistoryElseGoesBack() {
        val main = open(Constant.URL_USER_INFO).get()
        // There is back history, yet the user-info page must still show the exit dialog instead of
        // going back.
        shadowOf(main.main_webView).setCanGoBack(true)
        host.pressBack(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.exit_title), host.text(dialog, R.id.alertTitle))
        host.press(dialog.getButton(BUTTON_NEGATIVE))
        assertFalse(dialog.isShowing)
        // On another page that has history, back must call goBack once and leave the dialog
        // closed.
        main.main_webView.loadUrl("http://shop.example/goods/3")
        host.pressBack(main)
        assertEquals(1, shadowOf(main.main_webView).goBackInvocations)
        assertFalse(dialog.isShowing)
        // Without history, an ordinary page shows the same dialog again, and its positive button
        // finishes the activity.
        shadowOf(main.main_webView).setCanGoBack(false)
        host.pressBack(main)
        assertTrue(dialog.isShowing)
        host.press(dialog.getButton(BUTTON_POSITIVE))
        assertTrue(main.isFinishing)
    }
}

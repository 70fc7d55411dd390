/*
 * Hosts the shop's web content in a single WebView and bridges it to native features: payment
 * hand-off, image upload and back-key navigation. onCreate builds the view, then load registers
 * the connectivity receiver and opens either an http URL from the intent's "url" extra or
 * Constant.URL. onNewIntent unregisters the receiver before repeating load, so registration stays
 * paired with the unregister in onDestroy. The WebViewClient routes links containing "ali" through
 * PayTask, hands weixin pay links to an external app, and reloads everything else with a Referer
 * header. The WebChromeClient drives the progress bar and stores file-chooser callbacks, which
 * onActivityResult later answers with the picked image URIs.
 */
package com.evvelia.shop.ui.main

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

import cn.jpush.android.api.JPushInterface

import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.evvelia.shop.R
import com.evvelia.shop.base.BaseActivity
import com.evvelia.shop.constant.Constant
import com.evvelia.shop.receiver.NetworkConnectChangeReceiver
import com.evvelia.shop.widget.ProgressWebView

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener {
    var mProgressBar: ProgressBar? = null
    var exitDialog: AlertDialog? = null
    // Callback stored by the openFileChooser variants; onActivityResult answers it once and then
    // clears it.
    private var uploadMessage: ValueCallback<Uri>? = null
    // Callback stored by onShowFileChooser; onActivityResult checks it before uploadMessage and
    // clears it after answering.
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    // Request code that ties the startActivityForResult call in openImageChooserActivity to the
    // check in onActivityResult.
    private val FILE_CHOOSER_RESULT_CODE = 10000
    // The same receiver instance is used for every register and unregister call, so
    // unregisterReceiver matches the object that was registered.
    var myNetworkConnectChange = NetworkConnectChangeReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        load()
        JPushInterface.resumePush(getApplicationContext())
    }

    // Called from onCreate and onNewIntent, and each call registers the receiver again, so no
    // registration may be outstanding when it runs.
    fun load() {
        registerNetwork()
        val url = intent.getStringExtra("url")
        if (url != null && url.length > 0 && url.contains("http")) {
            main_webView.loadUrl(url)
        } else {
            main_webView.loadUrl(Constant.URL)
        }

    }

    private fun registerNetwork() {
        val filter = IntentFilter()
        // The receiver acts only on the connectivity action; the two Wi-Fi actions still reach
        // onReceive but fail its action check.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGE")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        registerReceiver(myNetworkConnectChange, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(myNetworkConnectChange)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Unregistering before load re-registers the same receiver keeps a single registration for
        // onDestroy to remove.
        unregisterReceiver(myNetworkConnectChange)
        load()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // A horizontal bar 10 pixels tall, placed at the WebView's top-left through AbsoluteLayout
        // params; the WebChromeClient below captures this same instance.
        mProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        mProgressBar!!.layoutParams = AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0)
        val drawable = resources.getDrawable(R.drawable.progress_bar_states)
        mProgressBar!!.progressDrawable = drawable
        main_webView.addView(mProgressBar)

        val webSettings = main_webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setBuiltInZoomControls(false)
        main_webView.webViewClient = object : WebViewClient() {
            // Returns false only for a null URL, letting the WebView handle it; every other path
            // returns true, because the method loads, hands off or drops the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return false

                // Any URL containing "ali" as a substring is treated as a payment link and offered
                // to PayTask.payInterceptorWithUrl. When PayTask takes the URL over, the result's
                // returnUrl is loaded back into the page through runOnUiThread, since
                // WebView.loadUrl must run on the UI thread.
                if (url.contains("ali")) {
                    if (url.startsWith("http") || url.startsWith("https")) {


                        val isIntercepted = PayTask(this@MainActivity).payInterceptorWithUrl(url, true, object: H5PayCallback {
                            override fun onPayResult(result: H5PayResultModel) {
                                // 支付结果返回
                                val returnUrl = result.returnUrl
                                if (!TextUtils.isEmpty(returnUrl)) {
                                    runOnUiThread {

                                        if (view != null) {
                                            view.loadUrl(returnUrl)
                                        }
                                    }
                                }
                            }
                        })
                        // If the payment SDK does not take the URL, it is loaded as an ordinary
                        // page.
                        if (!isIntercepted) {
                            if (view != null) {
                                view.loadUrl(url)
                            }
                        }
                    } else {
                        // An "ali" URL that does not start with http is consumed without loading
                        // anything.
                        return true
                    }
                    return true
                } else {
                    // A WebView cannot open this scheme, so an ACTION_VIEW intent passes it to
                    // whichever app handles it.
                    if (url.startsWith("weixin://wap/pay?")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }
                    // Every other URL is reloaded with Referer set to Constant.URL, which is why
                    // true is returned instead of letting the WebView load it unchanged.
                    val header = HashMap<String, String>()
                    header.put("Referer", Constant.URL)
                    if (view != null) {
                        view.loadUrl(url, header)
                    }
                }

                return true
            }


            // Request-based overload. Below Lollipop it returns false and the WebView loads
            // normally; otherwise it applies the same routing as the string overload to
            // request.url.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url = request.url.toString()


                    if (url.contains("ali")) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            val isIntercepted = PayTask(this@MainActivity).payInterceptorWithUrl(url, true) { result ->
                                // 支付结果返回
                                val returnUrl = result.returnUrl
                                if (!TextUtils.isEmpty(returnUrl)) {
                                    runOnUiThread {
                                        view.loadUrl(returnUrl)
                                    }
                                }
                            }
                            if (!isIntercepted) {
                                view.loadUrl(url)
                            }
                        } else {
                            return true
                        }
                    } else {
                        if (url.startsWith("weixin://wap/pay?")) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                            return true
                        }
                        val header = HashMap<String, String>()
                        header.put("Referer", Constant.URL)
                        view.loadUrl(url, header)
                    }
                } else {
                    return false
                }
                return true
            }
        }

        main_webView.setWebChromeClient(object : WebChromeClient() {

            var progressBar: ProgressBar? = null

            // initView assigns mProgressBar before building this client, so the captured reference
            // is non-null, and the !! calls below rely on that.
            init {
                progressBar = mProgressBar
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is hidden. Any lower value shows it and sets its progress; for
                // example, 40 shows the bar at 40 of the default maximum of 100.
                if (newProgress == 100) {
                    progressBar!!.visibility = View.GONE
                } else {
                    if (progressBar!!.visibility != View.VISIBLE) progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = newProgress
                }
            }

            //<input type = file 的实现方法
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                // None of these overloads override anything. All three ignore acceptType and
                // capture, store the callback and open the image chooser.
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                // Returning true commits to calling filePathCallback later; onActivityResultAboveL
                // calls it once, with the picked URIs or null.
                return true
            }


        })
    }

    override fun onClick(v: View?) {

    }

    // Back goes one step back in WebView history, unless the current URL is in Constant.URL_EXITS
    // or there is no history; in those cases the exit dialog opens. The back key is always
    // consumed, and other keys get the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var res = false

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            val isShowExit = Constant.URL_EXITS.contains(main_webView.url)

            if (isShowExit) {
                showExitDialog()
            } else {
                if (main_webView.canGoBack()) main_webView.goBack() else showExitDialog()
            }
            res = true
        } else {
            res = super.onKeyDown(keyCode, event)
        }
        return res
    }

    // The dialog is built once and reused, and the isShowing check avoids calling show on a dialog
    // that is already visible.
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.exit_title))
                    .setPositiveButton("退出") { dialog, which -> finish() }
                    .setNegativeButton("取消") { dialog, which -> exitDialog!!.dismiss() }
                    .create()
            exitDialog!!.setCancelable(true)
            // The back key can cancel the dialog, but a tap outside it cannot.
            exitDialog!!.setCanceledOnTouchOutside(false)
        }
        if (!exitDialog!!.isShowing) exitDialog!!.show()
    }


    // Both callback kinds share this chooser, which offers only openable image content.
    private fun openImageChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, or results that arrive while no callback is pending,
        // are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessage == null && uploadMessageAboveL == null) return
        // The URI is null when the chooser was cancelled or returned no intent.
        var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
        // The Lollipop callback takes priority when both are set; otherwise the other callback
        // receives the single URI and is cleared, so it is answered only once.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data)
        } else if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(result)
            uploadMessage = null
        }

    }

    // Builds the URI array for the Lollipop callback; a result other than RESULT_OK, or a null
    // intent, yields null.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                // Multiple selections arrive through clipData, and each item's URI fills a
                // pre-sized array, so picking three images gives three elements.
                if (clipData != null) {
                    results = Array(clipData.itemCount) { Uri.EMPTY }
                    var i = 0
                    while (i < clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        val uri = item.uri
                        results[i] = uri
                        i++
                    }
                }
                // A non-null dataString then replaces any clip-data array with a one-element array
                // holding that URI.
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }
        // The callback is cleared after it is answered, so a later result cannot reach a callback
        // that has already been used.
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }
}

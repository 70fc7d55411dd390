/*
 * Runs the launch screen, which gets runtime permissions, checks the server for a newer app
 * version and either opens MainActivity or downloads, verifies and installs an update APK. Control
 * runs in order: checkAppPermission, then checkVersion, then showUpDateDialog, download,
 * checkInstallPermission, downLoadApk and installApk, and any failure or refusal along the way
 * goes to openMain. The fields carry state between these asynchronous steps. downLoadUrl is set by
 * the version response and read by the download. apkPath stays empty until the file is saved.
 * requestCount limits how many times permissions are asked again.
 */
package com.evvelia.shop.ui.welcome

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.InstrumentedActivity

import com.evvelia.shop.MyApp
import com.evvelia.shop.R
import com.evvelia.shop.constant.Constant
import com.evvelia.shop.ui.main.MainActivity
import com.evvelia.shop.utils.AppUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject
import org.reactivestreams.Subscription

import java.io.File

class SplashActivity : InstrumentedActivity() {
    private var permissionDialog: AlertDialog? = null
    var progressDialog: ProgressDialog? = null
    var upDateDialog: AlertDialog? = null
    /**
     * Set during construction, so it points to this activity before onCreate runs.
     */
    var mContext: Context = this
    var mTv: TextView? = null
    var rxPermissions: RxPermissions? = null

    var mSubscription: Subscription? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mTv = findViewById<TextView>(R.id.splash_tv)
        rxPermissions = RxPermissions(this)
        progressDialog = ProgressDialog(this)
        checkAppPermission()
    }

    /**
     * Each checkAppPermission call adds one before asking, so the first request runs with a count
     * of 2.
     */
    private var requestCount: Int = 1
    /**
     * Asks again after each denial until the count reaches 6: requests run at counts 2, 3, 4, 5
     * and 6, and a fifth denial opens the settings dialog instead of asking again.
     */
    fun checkAppPermission() {
        requestCount++

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rxPermissions!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                    .subscribe { aBoolean ->
                        if (!aBoolean!!) {
                            if (requestCount >= 6) {
                                showError()
                            } else {
                                checkAppPermission()
                            }
                        }
                        if (aBoolean) {
                            checkVersion()
                        }
                    }
        } else {
            rxPermissions!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                    .subscribe { aBoolean ->
                        if (!aBoolean!!) {
                            if (requestCount >= 6) {
                                showError()
                            } else {
                                checkAppPermission()
                            }
                        }
                        if (aBoolean) {
                            // timer only calls checkVersion, so both branches go on to the same
                            // version check.
                            timer()
                        }
                    }
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls. It cannot be cancelled, so the user
     * must either open settings or quit.
     */
    private fun showError( ) {

        if (permissionDialog == null) {
            permissionDialog = AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("由于没有获取到相应的权限,可能会导致APP无法正常运行,请导系统设置中,打开该应用的权限!")
                    .setPositiveButton("授权") { dialogInterface, i ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        // Request code 1 is handled in onActivityResult, which resets requestCount
                        // and asks again after the user returns from settings.
                        startActivityForResult(intent, 1)
                        permissionDialog!!.dismiss()
                    }
                    .setNegativeButton("退出") { dialogInterface, i ->
                        permissionDialog!!.dismiss()
                        this@SplashActivity.finish()
                    }
                    .create()
            permissionDialog!!.setCanceledOnTouchOutside(false)
            permissionDialog!!.setCancelable(false)
        }
        permissionDialog!!.show()
    }


    var downLoadUrl: String? = null
    /**
     * Any network error opens the main screen, so a failed version check never blocks launch.
     */
    private fun checkVersion() {
        OkHttpUtils
                .get()//
                .url(Constant.API_GET_VERSION)
                .build()//
                .execute(object : StringCallback() {

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        openMain()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        MyApp.log("TAG", "111" + response)
                        val json = JSONObject(response.toString())
                        // Compares against the string "0", so the update path is taken only when
                        // status holds exactly that string value.
                        if (json.get("status") != "0") {
                            openMain()
                        } else {
                            val data = json.getJSONObject("data")
                            val versionName = data.get("version_name")
                            val packageInfo = AppUtils.getVersion(mContext)
                            // Plain string equality, so any difference from the installed
                            // versionName, older or newer, shows the update dialog.
                            if (versionName == packageInfo!!.versionName) {
                                openMain()
                            } else {
                                val detail = data.get("update_content")
                                // Stored for downLoadApk, which reads it with a non-null
                                // assertion. This line must run before an update is started.
                                downLoadUrl = data.get("url") as String
                                showUpDateDialog(detail as String)
                            }
                        }
                    }
                })
    }

    /**
     * Back or cancel, and the ignore button, both continue to the main screen. Only the update
     * button starts download.
     */
    private fun showUpDateDialog(detail: String) {
        if (upDateDialog == null) {
            upDateDialog = AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.update_title))
                    .setMessage(detail)
                    .setPositiveButton("更新") { dialog, which -> download(detail) }
                    .setNegativeButton("忽略") { dialog, which ->
                        upDateDialog!!.dismiss()
                        openMain()
                    }
                    .setOnCancelListener { openMain() }
                    .create()

            upDateDialog!!.setCancelable(true)
            upDateDialog!!.setCanceledOnTouchOutside(false)
        }
        if (!upDateDialog!!.isShowing) {
            upDateDialog!!.show()
        }
    }

    /**
     * Sets up the progress dialog first, then checks install permission, and only then does the
     * download begin.
     */
    fun download(detail: String) {
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setIcon(R.mipmap.ic_launcher)// 设置提示的title的图标，默认是没有的
        progressDialog!!.setTitle("应用更新中")
        progressDialog!!.max = 100
        progressDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, "安装"
        ) { dialog, which -> }
        progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, "取消"
        ) { dialog, which ->
            OkHttpUtils.getInstance().cancelTag(Constant.URL_APP_DOWNLOAD)
            progressDialog!!.dismiss()
            openMain()
        }
        progressDialog!!.setMessage(detail)
        progressDialog!!.show()

        // The listener is replaced after show(), because getButton returns the button only once
        // the dialog exists. The dialog then stays open when the button is pressed before the
        // download finishes.
        progressDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
            if (apkPath.length > 1) {
                installApk()
            } else {
                Toast.makeText(mContext, "更新中,请稍等", Toast.LENGTH_SHORT).show()
            }
        }
        checkInstallPermission()

    }

    /**
     * 检查应用安装权限
     */
    private fun checkInstallPermission() {
        // Only Android O and later have the per-app unknown-sources grant. Every older level
        // downloads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //先判断是否有安装未知来源应用的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    downLoadApk()
                } else { //没有未知来源应用安装权限,请求打开允许此来源
                    val permissions = arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    // The result arrives in onRequestPermissionsResult under 10010.
                    ActivityCompat.requestPermissions(this, permissions, 10010)
                }
            } else {
                downLoadApk()
            }
        } else {
            downLoadApk()
        }
    }

    //下载显示
    private fun downLoadApk() { //进行下载
        // Stored in the shared constant because it also serves as the request tag that the cancel
        // button uses.
        Constant.URL_APP_DOWNLOAD = downLoadUrl!!
        OkHttpUtils.get().url(Constant.URL_APP_DOWNLOAD).tag(Constant.URL_APP_DOWNLOAD).build().execute(object : FileCallBack(Environment.getExternalStorageDirectory().absolutePath, Constant.APP_NAME ) {

            override fun onError(call: Call?, e: Exception?, id: Int) {
                openMain()
            }

            override fun inProgress(progress: Float, total: Long, id: Int) {
                super.inProgress(progress, total, id)
                // progress is a fraction from 0 to 1 and the dialog max is 100, so 0.42 shows as
                // 42.
                progressDialog!!.progress = (100 * progress).toInt()
            }

            override fun onResponse(response: File?, id: Int) {
                apkPath = response!!.absolutePath
                installApk()
            }
        })
    }

    //下载后安装
    var apkPath: String = ""
    fun installApk() {
        // A file that fails the package and signature check is deleted and the path is cleared.
        // The install button then treats the update as not downloaded, and the app goes on to the
        // main screen.
        if (!isSignedLikeThisApp(apkPath)) {
            File(apkPath).delete()
            apkPath = ""
            progressDialog!!.dismiss()
            openMain()
            return
        }
        val intent = AppUtils.installApp(mContext, apkPath)
        startActivity(intent)
    }

    /**
     * Returns true only when the archive parses, has this app's package name, and has a non-empty
     * signature set equal to the installed app's set. Order is ignored because both sides are
     * compared as sets.
     */
    private fun isSignedLikeThisApp(path: String): Boolean {
        val archive = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archive.signatures ?: return false
        val installedSignatures = installed.signatures ?: return false
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
    }

    //检查权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A refusal on O and later opens the unknown-sources settings screen. onActivityResult
            // then repeats the check under 10012.
            10010 -> if (grantResults!![0] == PackageManager.PERMISSION_GRANTED) { //有权限,进行更新
                downLoadApk()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    startActivityForResult(intent, 10012)
                }
            }
            else -> {
            }
        }
    }

    //打开主页
    fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
    fun timer() {
        checkVersion()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                // Resets the retry budget so the user gets another full round of requests after
                // visiting app settings.
                requestCount = 1
                checkAppPermission()
            }
            10012 -> checkInstallPermission()
        }
    }

    //重写不让按返回键退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key, so the user can only leave this screen through the dialogs or
        // openMain.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}

/*
 * Runs the app from its launcher activity through SplashActivity's permission request and version
 * check, answered by the Host's MockWebServer, and checks each outcome. A current version, a
 * failed request or another status finishes the splash and starts MainActivity. Another version
 * offers an update, which downloads the apk behind a progress dialog. The download is installed
 * through the FileProvider only when its signatures match the app's. The install permission,
 * denied permissions and cancel each take their own path.
 */
package com.evvelia.shop.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.evvelia.shop.Host
import com.evvelia.shop.MyApp
import com.evvelia.shop.R
import com.evvelia.shop.constant.Constant
import com.evvelia.shop.ui.main.MainActivity
import com.evvelia.shop.ui.welcome.SplashActivity
import com.zhy.http.okhttp.OkHttpUtils
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val host = Host()
    /**
     * A status 0 reply that names version 2.0, which must offer an update with this content and
     * apk url.
     */
    private val update = "{\"status\":\"0\",\"data\":{\"version_name\":\"2.0\",\"update_content\":\"修复问题\"," +
            "\"url\":\"http://shop.example/app.apk\"}}"
    /**
     * The request line the app must send for the apk. It is matched after the version check's
     * request has been taken.
     */
    private val download = "GET http://shop.example/app.apk HTTP/1.1"
    /**
     * The downloaded apk must land here, Constant.APP_NAME in external storage, and the
     * FileProvider exposes it under download/.
     */
    private val apk = File(Environment.getExternalStorageDirectory(), Constant.APP_NAME)

    @After
    fun stop() = host.server.shutdown()

    /** Launches the app, grants the permissions if it asks, and waits until the version reply is handled. */
    private fun checkVersion(reply: String, asks: Boolean = true): SplashActivity {
        // An empty reply means a server error, so HTTP 500 is served instead of a body.
        host.server.enqueue(if (reply.isEmpty()) MockResponse().setResponseCode(500) else MockResponse().setBody(reply))
        val splash = host.launch() as SplashActivity
        // Pass asks = false on a second launch in the same test, where the permissions are already
        // granted and no request appears.
        if (asks) host.answerPermissions(splash, true)
        // Waits for either outcome of the reply: the splash finishing on its way to MainActivity,
        // or a dialog being shown.
        host.waitUntil { splash.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true }
        return splash
    }

    private fun opensMain(splash: Activity) {
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    /** Reaches the update dialog and presses "更新" with the install permission given or not. */
    private fun pressUpdate(canInstall: Boolean): SplashActivity {
        // Sets whether the package manager lets the app install packages, before the update button
        // is pressed.
        shadowOf(host.app.packageManager).setCanRequestPackageInstalls(canInstall)
        val splash = checkVersion(update)
        host.press((ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE))
        return splash
    }

    @Test
    fun appStartsFromItsLauncherThroughTheVersionCheckToTheShop() {
        // The manifest's Application must be MyApp, which sets its instance and gives OkHttpUtils
        // a client with 10000 ms connect and read timeouts.
        assertSame(host.app, MyApp.instance)
        assertEquals(10000, OkHttpUtils.getInstance().okHttpClient.connectTimeoutMillis())
        assertEquals(10000, OkHttpUtils.getInstance().okHttpClient.readTimeoutMillis())
        val splash = checkVersion("{\"status\":\"0\",\"data\":{\"version_name\":\"1.0\"}}")
        // The version check must be the first request the server sees.
        assertEquals("GET " + Constant.API_GET_VERSION + " HTTP/1.1", host.server.takeRequest().requestLine)
        assertTrue(splash.isFinishing)
        assertEquals(Constant.URL, shadowOf((host.follow() as MainActivity).main_webView).lastLoadedUrl)
    }

    @Test
    fun permissionsDeniedFiveTimesLeadToSettingsOrExit() {
        // While the permission request is open, back must not finish the splash.
        val splash = host.launch()
        host.pressBack(splash)
        assertFalse(splash.isFinishing)
        // Each of the first five denials must ask again without a dialog; only after the fifth
        // does the permission dialog appear.
        repeat(5) {
            assertNull(ShadowDialog.getLatestDialog())
            host.answerPermissions(splash, false)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("权限提示", host.text(dialog, R.id.alertTitle))
        host.press(dialog.getButton(BUTTON_POSITIVE))
        // The positive button opens the app's details settings for result with request code 1.
        // Coming back asks again, and after that denial the negative button finishes the splash.
        val settings = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:com.evvelia.shop", settings.intent.dataString)
        assertEquals(1, settings.requestCode)
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        host.answerPermissions(splash, false)
        host.press(dialog.getButton(BUTTON_NEGATIVE))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedRequestOrOtherStatusOpensMain() {
        // Both a 500 and a status other than 0 skip every dialog and go straight to MainActivity.
        opensMain(checkVersion(""))
        opensMain(checkVersion("{\"status\":\"1\"}", asks = false))
    }

    @Test
    fun anotherVersionOffersTheUpdateAndIgnoreOrBackOpensMain() {
        val splash = checkVersion(update)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.app.getString(R.string.update_title), host.text(dialog, R.id.alertTitle))
        assertEquals("修复问题", host.text(dialog, android.R.id.message))
        // Ignore and back on the update dialog must both lead to MainActivity.
        host.press(dialog.getButton(BUTTON_NEGATIVE))
        opensMain(splash)
        val again = checkVersion(update, asks = false)
        host.pressBack(ShadowDialog.getLatestDialog())
        opensMain(again)
    }

    @Test
    fun updateDownloadsWithProgressThenDropsAnApkNotSignedLikeTheApp() {
        val splash = pressUpdate(true)
        // Twenty thousand bytes move the progress up to 100. The archive's signatures do not match
        // the app's, so the file is deleted and MainActivity opens.
        host.server.enqueue(MockResponse().setBody("x".repeat(20000)))
        host.waitUntil { splash.isFinishing }
        // The first request taken is the version check, so the second must be the apk download.
        host.server.takeRequest()
        assertEquals(download, host.server.takeRequest().requestLine)
        assertEquals(100, splash.progressDialog!!.progress)
        assertFalse(apk.exists())
        opensMain(splash)
    }

    @Test
    fun updateInstallsAnApkSignedLikeTheApp() {
        // Gives the installed app and the archive at the apk path the same signatures, so the
        // download counts as signed like the app.
        val signatures = arrayOf(Signature("0123abcd"))
        val packages = shadowOf(host.app.packageManager)
        packages.getInternalMutablePackageInfo(host.app.packageName).signatures = signatures
        packages.setPackageArchiveInfo(apk.path, PackageInfo().also { it.packageName = host.app.packageName; it.signatures = signatures })
        val splash = pressUpdate(true)
        host.server.enqueue(MockResponse().setBody("apk"))
        // Waits for the install intent rather than for the splash to finish, because the splash
        // stays open after handing the apk to the installer.
        host.waitUntil { shadowOf(host.app).peekNextStartedActivity() != null }
        val install = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent carries a content Uri under the FileProvider authority, not a file
        // path.
        assertEquals("content://com.evvelia.shop.fileprovider/download/" + Constant.APP_NAME, install.dataString)
        assertEquals("apk", apk.readText())
        assertFalse(splash.isFinishing)
    }

    @Test
    fun withoutInstallPermissionAsksThenSendsToUnknownSources() {
        val splash = pressUpdate(false)
        // Without install permission, the update button requests REQUEST_INSTALL_PACKAGES with
        // code 10010. A denial then opens the unknown-sources settings for result with code 10012.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(10010, request.requestCode)
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, request.requestedPermissions.single())
        splash.onRequestPermissionsResult(10010, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals(10012, settings.requestCode)
        // The permission is granted while the user is in settings, so returning from there starts
        // the download, even with a cancel result.
        shadowOf(host.app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        host.server.takeRequest()
        assertEquals(download, host.server.takeRequest().requestLine)
    }

    @Test
    fun installWaitsForTheDownloadAndCancelStopsIt() {
        val splash = pressUpdate(true)
        // Pressing install before the download ends only shows a wait toast.
        host.press(splash.progressDialog!!.getButton(BUTTON_POSITIVE))
        assertEquals("更新中,请稍等", ShadowToast.getTextOfLatestToast())
        val calls = OkHttpUtils.getInstance().okHttpClient.dispatcher()
        // Waits until the download call is running so that cancel has a call to stop. Once the
        // count drops to zero, the splash must go to MainActivity and start no install.
        host.waitUntil { calls.runningCallsCount() == 1 }
        host.press(splash.progressDialog!!.getButton(BUTTON_NEGATIVE))
        host.waitUntil { calls.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        opensMain(splash)
        assertNull(shadowOf(host.app).nextStartedActivity)
    }
}

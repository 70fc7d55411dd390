/*
 * Sets up process-wide state at startup: it keeps the Application for global lookup through
 * instance, starts the JPush SDK, and gives OkHttpUtils a client with 10-second connect and read
 * timeouts.
 */
package com.evvelia.shop

import android.app.Application
import android.content.Context
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.zhy.http.okhttp.OkHttpUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class MyApp : Application() {
    companion object {
        private var mInstance: MyApp? = null
        private var isDebug: Boolean = true
        /**
         * Null until onCreate has run.
         */
        val instance: Context?
            get() = mInstance


        /**
         * Logs at error level whenever isDebug is set, and onCreate sets it to true.
         */
        fun log(tag: String, text: String) {
            if (isDebug) {
                Log.e(tag, text)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        isDebug = true
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)


        var client = OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS).build()
        OkHttpUtils.initClient(client)
    }
}

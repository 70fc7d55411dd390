/*
 * Handles JPush broadcasts but acts only when a notification is opened: if the notification's JSON
 * extras mention url, it launches MainActivity in a new task with that value as the url extra. All
 * other actions are matched and ignored.
 */
package com.evvelia.shop.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.jpush.android.api.JPushInterface

import com.evvelia.shop.MyApp
import com.evvelia.shop.ui.main.MainActivity

import org.json.JSONObject

/**
 * 自定义接收器
 */
class PushReceiver : BroadcastReceiver() {
    val TAG = "PushReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Requires a non-null intent, because the !! throws otherwise.
        val bundle = intent!!.extras
        when (intent.action) {

            //上报推送信息的 Action
            JPushInterface.ACTION_REGISTRATION_ID -> {
            }

            //自定义消息 Action
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {

            }


            //通知到达的 Action
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {

            }

            //通知打开的 Action
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {

                //打开自定义的Activity
                val extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA)

                // 用户点击打开了通知
                if (extrasStr != null && extrasStr.isNotEmpty() && extrasStr.contains("url")) {

                    // The contains check is only a substring test. Invalid JSON, or text that
                    // mentions url without having that key, makes JSONObject or get throw, and the
                    // catch swallows the error so nothing opens.
                    try {
                        val jo = JSONObject(extrasStr)
                        val url = jo.get("url")

                        val i = Intent(context, MainActivity::class.java)  //自定义打开的界面
                        // Concatenation turns the value, whatever its JSON type, into a String
                        // extra.
                        i.putExtra("url", "" + url)
                        // Needed because startActivity is called from a receiver context, not from
                        // an Activity.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context!!.startActivity(i)

                        MyApp.log(TAG, "-------------"+url)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                MyApp.log(TAG, "111"+extrasStr)
            }


            //点击 Action
            JPushInterface.ACTION_RICHPUSH_CALLBACK -> {

            }

            //长连接状态的 Action
            JPushInterface.ACTION_CONNECTION_CHANGE -> {
            }

            else -> {
            }
        }
    }
}

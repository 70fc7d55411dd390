/*
 * Listens for connectivity broadcasts and reports the active network's state with a log line and a
 * short toast. Null intents and any action other than CONNECTIVITY_ACTION are ignored. A connected
 * mobile or Wi-Fi network gets its own message, and any other connected type gets a generic
 * message. A network that is disconnected or absent gets a no-connection message.
 */
package com.evvelia.shop.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast

import com.evvelia.shop.MyApp

class NetworkConnectChangeReceiver : BroadcastReceiver() {
    val TAG = "NetworkConnectChangeReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action

        if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            // The context is force-unwrapped, so a null context on a connectivity broadcast throws
            // here.
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo
            if (activeNetInfo != null) {
                if (activeNetInfo.isConnected) {
                    when (activeNetInfo.type) {
                        ConnectivityManager.TYPE_MOBILE -> {
                            MyApp.log(TAG, "移动网络可用")
                            Toast.makeText(context, "移动网络可用", Toast.LENGTH_SHORT).show()
                        }
                        ConnectivityManager.TYPE_WIFI -> {
                            MyApp.log(TAG, "WiFi可用")
                            Toast.makeText(context, "WiFi可用", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            MyApp.log(TAG, "无法识别当前网络类型")
                            Toast.makeText(context, "无法识别当前网络类型", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The logged text ends in 1 or 2 so the two no-connection branches can be told
                    // apart in logs, while the toast text is the same for both.
                    MyApp.log(TAG, "当前没有网络连接,请确保你已开启网络1")
                    Toast.makeText(context, "当前没有网络连接,请确保你已开启网络", Toast.LENGTH_SHORT).show()
                }
            } else {
                MyApp.log(TAG, " 当前没有网络连接,请确保你已开启网络2")
                Toast.makeText(context, "当前没有网络连接,请确保你已开启网络", Toast.LENGTH_SHORT).show()
            }
        }
    }


}

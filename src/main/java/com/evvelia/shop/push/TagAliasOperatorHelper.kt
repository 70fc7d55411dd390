/*
 * Turns the push SDK's tag, check-tag and alias results into one log line each, through MyApp.log
 * under TAG. A single eagerly created instance is shared through getInstance. The three result
 * methods differ only in their operation label and in the message field they print, and none of
 * them uses the context.
 */
package com.evvelia.shop.push

import android.content.Context

import cn.jpush.android.api.JPushMessage

import com.evvelia.shop.MyApp

/**
 * Receives the push SDK's tag and alias results from MyJPushMessageReceiver and logs them.
 */
class TagAliasOperatorHelper private constructor() {
    val TAG = "TagAliasOperatorHelper"

    companion object {
        private val mInstance = TagAliasOperatorHelper()

        fun getInstance(): TagAliasOperatorHelper = mInstance
    }

    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        log("tag", jPushMessage, jPushMessage.tags)
    }

    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        log("check tag", jPushMessage, jPushMessage.tags)
    }

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        log("alias", jPushMessage, jPushMessage.alias)
    }

    /**
     * For "alias" with sequence 7, error code 0 and alias u1, this logs "alias result: sequence=7,
     * errorCode=0, alias=u1".
     */
    private fun log(operation: String, jPushMessage: JPushMessage, value: Any?) {
        MyApp.log(TAG, operation + " result: sequence=" + jPushMessage.sequence +
                ", errorCode=" + jPushMessage.errorCode + ", " + operation + "=" + value)
    }
}

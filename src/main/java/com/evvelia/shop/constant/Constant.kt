/*
 * Central table of the server base address and the endpoint URLs built from it.
 */
package com.evvelia.shop.constant

object Constant {
    var APP_NAME = "jph90.apk"
    /**
     * The derived URLs below are concatenated once, when the object initializes, so reassigning
     * URL later leaves them unchanged.
     */
    var URL: String = "http://shop.example"
    //主要这个地址！！
    val URL_LOGIN = URL + "/mobile.php/login"
    val URL_USER_INFO = URL + "/mobile.php/member/userinfo"
    val URL_NOTICE_LIST = URL + "/mobile.php/index/notice_list/noticeList"//公告
    var URL_EXITS = arrayOf(
            URL_LOGIN,
            URL_USER_INFO,
            URL_NOTICE_LIST)
    var URL_APP_DOWNLOAD = ""

    val API_GET_VERSION = URL + "/api.php/index/index/version_android"
}

package com.evvelia.shop.constant

object Constant {
    var APP_NAME = "jph90.apk"
    var URL: String = "http://shop.example"
    //主要这个地址！！
    val URL_A = URL + "/mobile.php/login"
    val URL_B = URL + "/mobile.php/member/userinfo"
    val URL_C = URL + "/mobile.php/index/notice_list/noticeList"//公告
    var URL_EIXTS = arrayOf(
            URL_A,
            URL_B,
            URL_C)
    var URL_APP_DOWNLOAD = ""

    val API_GET_VERSION = URL + "/api.php/index/index/version_android"
}

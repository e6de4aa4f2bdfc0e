/*
 * Pairs a message with an error image for each empty or error view state, and maps network status
 * codes to those states.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.R

enum class ViewStatusEnum(val msg: String, val resId: Int) {
    NO_DATA("暂无内容", R.mipmap.ico_error_zwnr),
    NO_NETWORD("网络异常，请检查网络后重试", R.mipmap.ico_error_wlyc),
    NO_FAIL("数据加载失败", R.mipmap.ico_error_jzsb),
    NO_404("抱歉，您访问的页面不存在", R.mipmap.ico_error_404),
    NO_500("无法连接到服务器，请稍后重试", R.mipmap.ico_error_500),
    NO_JSON_PARSE_EXCEPTION("解析json出错，请稍后重试", R.mipmap.ico_error_500),
    NO_PERMISSION("没有访问权限", R.mipmap.ico_error_fwqx),
    VIEW_STATUS("", 1);


    /**
     * An instance method, so it needs any constant to call it on; unknown codes fall back to
     * NO_DATA, and no code maps to NO_JSON_PARSE_EXCEPTION.
     */
    fun getViewStatus(code: Int): ViewStatusEnum {
        return when (code) {
            Constants.NET_NO_DATA -> NO_DATA
            Constants.NET_NO_NETWORD -> NO_NETWORD
            Constants.NET_NO_FAIL -> NO_FAIL
            Constants.NET_NO_404 -> NO_404
            Constants.NET_NO_500 -> NO_500
            Constants.NET_NO_PERMISSION -> NO_PERMISSION
            else -> NO_DATA
        }
    }
}

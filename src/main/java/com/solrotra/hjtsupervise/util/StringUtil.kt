package com.solrotra.hjtsupervise.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.security.MessageDigest

class StringUtil {
    companion object {
        //11位大陆手机号
        private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

        fun isEmpty(s: String?): Boolean = s == null || s.isEmpty()

        fun isNotEmpty(s: String?): Boolean = !isEmpty(s)

        /**
         * Lower-case hex of the MD5 of the UTF-8 bytes.
         */
        fun md5ToHex(s: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
        }

        /**
         * 密码须同时含数字和英文字母；长度由调用方检查
         */
        fun checkPWD(pwd: String): Boolean =
                pwd.any { it in '0'..'9' } && pwd.any { it in 'a'..'z' || it in 'A'..'Z' }

        fun isPhone(s: String): Boolean = PHONE_REGEX.matches(s)

        /**
         * Colours every occurrence of keyword (ignoring case) in text with colorHex. The search
         * runs from start to end; an end not after start means to the end of the text.
         */
        fun highlight(context: Context, text: String?, keyword: String, colorHex: String, start: Int, end: Int): CharSequence {
            val content = text ?: ""
            val span = SpannableString(content)
            if (keyword.isEmpty()) return span
            val to = if (end > start) Math.min(end, content.length) else content.length
            var index = content.indexOf(keyword, Math.max(start, 0), true)
            while (index >= 0 && index + keyword.length <= to) {
                span.setSpan(ForegroundColorSpan(Color.parseColor(colorHex)), index, index + keyword.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = content.indexOf(keyword, index + keyword.length, true)
            }
            return span
        }
    }
}

/*
 * Builds a SpannableString of the text with coloured spans over the keyword matches; a null text
 * gives an empty result.
 */
package com.solrotra.hjtsupervise.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

class KeywordUtil {
    companion object {
        /**
         * Colours every occurrence of each keyword (ignoring case) in text.
         */
        fun matcherSearchTitle(color: Int, text: String?, keywords: Array<String>): CharSequence {
            val content = text ?: ""
            val span = SpannableString(content)
            for (keyword in keywords) {
                // An empty keyword would match at the same index forever without the search moving
                // on, so it is skipped.
                if (keyword.isEmpty()) continue
                var index = content.indexOf(keyword, 0, true)
                while (index >= 0) {
                    span.setSpan(ForegroundColorSpan(color), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The search resumes after each match, so overlapping matches are not
                    // coloured: "aaa" with keyword "aa" colours only the range 0 to 2.
                    index = content.indexOf(keyword, index + keyword.length, true)
                }
            }
            return span
        }
    }
}

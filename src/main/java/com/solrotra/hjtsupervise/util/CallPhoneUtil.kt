package com.solrotra.hjtsupervise.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the dialer with the number filled in; the user places the call, so no call permission is
 * needed.
 */
class CallPhoneUtil {
    fun call(context: Context, phone: String?) {
        if (StringUtil.isEmpty(phone)) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        context.startActivity(intent)
    }
}

package com.solrotra.hjtsupervise

import android.os.Looper
import com.solrotra.backend.Backend
import org.robolectric.Shadows.shadowOf

/** Test helpers: the backend stand-in where the app's client points, and waiting for answers. */
object TestSupport {
    private var backend: Backend? = null

    /** A backend on 127.0.0.1:8765 with its seed data loaded afresh. */
    fun freshBackend(): Backend {
        backend?.stop()
        return Backend.start(8765).also { backend = it }
    }

    /** Runs the main looper until [done] holds: calls answer on an io thread, then on main. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}

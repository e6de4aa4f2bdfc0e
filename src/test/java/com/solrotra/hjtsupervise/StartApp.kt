package com.solrotra.hjtsupervise

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.solrotra.hjtsupervise.guide.GuideActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command (README): runs the app as a phone would, under Robolectric. It starts the backend
 * stand-in on 127.0.0.1:8765, launches the launcher activity, lets its countdown hand over to the next
 * screen and writes a PNG of each screen it reaches into target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.freshBackend()
        var activity: Activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        screenshot(activity)
        var next: Intent? = null
        TestSupport.waitFor(10000) { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        activity = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
        TestSupport.waitFor { true }
        screenshot(activity)
    }

    private fun screenshot(activity: Activity) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}

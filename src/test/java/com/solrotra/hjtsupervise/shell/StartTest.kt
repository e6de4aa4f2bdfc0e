/*
 * Drives the launch screen twice under Robolectric. When logged out, the guide screen hands over
 * to the login screen by itself. With a token saved, tapping its skip button starts the main
 * screen, which then shows the home fragment as its only visible fragment.
 */
package com.solrotra.hjtsupervise.shell

import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.guide.GuideActivity
import com.solrotra.hjtsupervise.home.HomeFragment
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.util.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun guideHandsOverToLoginWhenLoggedOutAndToMainWhenLoggedIn() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The start of the login screen is polled for, not read once, so it may come some time
        // after setup returns.
        TestSupport.waitFor { shadowOf(guide).nextStartedActivity?.component?.className == LoginActivity::class.java.name }

        LoginUtil.saveToken(token = "any")
        val again = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        again.findViewById<android.view.View>(R.id.btnBreak)!!.performClick()
        val next = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // The main screen is built from the very intent the guide started, so any extras the guide
        // put on it reach MainActivity as they would on a phone.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // single fails unless exactly one fragment is visible, so a second visible tab would fail
        // here as well.
        val home = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is HomeFragment)
    }
}

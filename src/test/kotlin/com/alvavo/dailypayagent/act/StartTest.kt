/*
 * Checks that a launch with no stored login goes from the splash screen to the login screen.
 */
package com.alvavo.dailypayagent.act

import com.alvavo.dailypayagent.Run
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Run.fresh()

    @Test
    fun launcherWithoutStoredLoginReachesLogin() {
        val app = RuntimeEnvironment.getApplication()
        val splash = Run.show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(splash is SplashActivity)
        // Run.next returns whatever the splash started, created and shown.
        val next = Run.next()!!
        assertEquals(LoginActivity::class.java, next.javaClass)
        assertTrue("登录" in Run.texts(next))
    }
}

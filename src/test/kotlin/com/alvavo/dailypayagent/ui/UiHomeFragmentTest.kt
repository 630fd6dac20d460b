package com.alvavo.dailypayagent.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.bean.json.LoginData
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.ui.fragment.HomeFragment
import com.alvavo.dailypayagent.util.UserProperties
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J26: the help-centre and feedback entries of the ui Home tab only say they are not open yet. */
@RunWith(RobolectricTestRunner::class)
class UiHomeFragmentTest {
    @Before
    fun setUp() = Run.fresh()

    @Test
    fun helpCentreAndFeedbackShowTheNotOpenToast() {
        // a ui session as the ui login leaves it: the ui tabs read the user's id and role
        UserProperties.getInstance().saveUserInfo(LoginData("13800000000", "agent01", "代理商", "1", 1))
        val main = Run.start(MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

        for (id in listOf(R.id.tv_help_center, R.id.tv_feedback)) {
            ShadowToast.reset()
            val entry = home.requireView().findViewById<View>(id)
            entry.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("暂未开放，敬请期待！", latestToastText())
        }
    }

    /** utilcodex's ToastUtils shows its text in a view of its own rather than as the toast's text. */
    private fun latestToastText(): String? =
        ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString("") }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

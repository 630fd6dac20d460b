package com.alvavo.dailypayagent.ui

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.bean.json.LoginData
import com.alvavo.dailypayagent.bean.json.Merchant
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.home.pass
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.ui.act.common.LoginActivity
import com.alvavo.dailypayagent.ui.act.common.SplashActivity
import com.alvavo.dailypayagent.ui.act.data.OrderDetailSuccesActivity
import com.alvavo.dailypayagent.ui.act.data.SalsmanCountDetailActivity
import com.alvavo.dailypayagent.ui.act.data.TransitionListActivity
import com.alvavo.dailypayagent.ui.act.home.MerchantSearchActivity
import com.alvavo.dailypayagent.ui.act.mine.SalsmanManagerActivity
import com.alvavo.dailypayagent.ui.act.mine.VersionActivity
import com.alvavo.dailypayagent.ui.fragment.DataFragment
import com.alvavo.dailypayagent.ui.fragment.HomeFragment
import com.alvavo.dailypayagent.util.UpdateManager
import com.alvavo.dailypayagent.util.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The ui version's tabs, in a session as the ui login leaves it (the ui screens read the user's id and role). */
@RunWith(RobolectricTestRunner::class)
class UiTabsTest {
    @Before
    fun setUp() {
        Run.fresh()
        UserProperties.getInstance().saveUserInfo(LoginData("13800000001", "alvavo01", "每日付示范代理有限公司", "1001", 1))
    }

    /** J26: the help-centre and feedback entries of the ui Home tab are shown and only say they are not open yet. */
    @Test
    fun helpCentreAndFeedbackShowTheNotOpenToast() {
        val home = Run.start(MainActivity::class.java).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

        for (id in listOf(R.id.tv_help_center, R.id.tv_feedback)) {
            ShadowToast.reset()
            val entry = home.requireView().findViewById<View>(id)
            assertTrue(entry.isShown)
            entry.performClick()
            Run.settle()
            assertEquals("暂未开放，敬请期待！", Run.toast())
        }
    }

    /** The ui Data tab's merchant stats, transactions and salesman report: a tapped row opens its detail screen. */
    @Test
    fun reportRowsOpenTheirDetailScreens() {
        val data = Run.start(MainActivity::class.java).supportFragmentManager.fragments.filterIsInstance<DataFragment>().single()
        mapOf(
            R.id.tv_merchant_count to TransitionListActivity::class.java,
            R.id.transition_list to OrderDetailSuccesActivity::class.java,
            R.id.salesman_list to SalsmanCountDetailActivity::class.java
        ).forEach { (entry, detail) ->
            data.requireView().findViewById<View>(entry).performClick()
            val list = Run.next()!!.findViewById<RecyclerView>(R.id.recyclerview)
            Drive.tapRow(list, 0)
            assertEquals(detail, Run.next()!!.javaClass)
        }
    }

    /** Start of an OEM build (any agent id but "1" asks for its style) with the server down: the splash still moves on to login. */
    @Test
    fun splashGoesOnToLoginWhenTheStyleRequestFails() {
        UserProperties.getInstance().userId = ""
        val splash = Run.start(SplashActivity::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) continue
        Run.server.failing = 1
        SplashActivity::class.java.getDeclaredMethod("getOEMSetting").apply { isAccessible = true }.invoke(splash)
        Run.settle()
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity?.component?.className)
    }

    /** The update check compares versions segment by segment: 1.0.0 on the server is newer than an installed 0.9.10. */
    @Test
    fun updateCheckOffersANewerVersionWithFewerDigits() {
        val screen = Run.start(VersionActivity::class.java)
        shadowOf(screen.packageManager).getInternalMutablePackageInfo(screen.packageName).versionName = "0.9.10"
        UpdateManager(screen, true).UpdateApk()
        Run.settle()
        assertTrue(ShadowDialog.getLatestDialog() is BaseDialog)
    }

    /** A failed pull to refresh of the salesmen ends the spinner. */
    @Test
    fun aFailedRefreshOfTheSalesmenEndsTheSpinner() {
        val refresh = Run.start(SalsmanManagerActivity::class.java).findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout)
        Run.server.failing = 1
        refresh.autoRefresh()
        pass(3000)
        assertEquals(RefreshState.None, refresh.state)
    }

    /** Later pages of a merchant search follow the search shown, not text typed since without searching. */
    @Test
    fun laterSearchPagesFollowTheShownSearch() {
        val search = Run.start(MerchantSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.et_input)
        input.setText("商贸")
        search.findViewById<View>(R.id.bt_search).performClick()
        Run.settle()
        input.setText("咖啡")
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.scrollToEnd(list)
        val rows = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as Merchant).merchantName }
        assertTrue(rows.size > 10 && rows.all { "商贸" in it })
    }
}

/*
 * Checks the merchant funnel on the main screen's Operation tab and supplies operationTab() to the
 * other operation tests. The funnel's drawn texts are compared with counts worked out from the
 * server tables: onboarded merchants, then distinct merchants with trades over shrinking windows.
 * After the funnel's data is cleared, a pull-to-refresh must draw the same texts again.
 */
package com.alvavo.dailypayagent.operation

import android.view.View
import android.view.ViewGroup
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.common.view.FunnelView
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.fragment.OperationFragment
import com.flyco.tablayout.CommonTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperationTabTest {
    @Before
    fun setUp() = Run.fresh()

    /** J27: the funnel of merchants (all, ever traded, last 30 days, last 7 days, today); pull-to-refresh draws it again. */
    @Test
    fun funnelShowsMerchantCountsAndRefreshes() {
        Run.signIn("alvavo01", "123456")
        val tab = operationTab()
        val today = Drive.today()
        val db = Run.server.db
        // The total counts only onboarded merchants (state 3) under agent 1001's subtree.
        val total = db.merchants.count { it.agentId in db.subtree(db.agent(1001)!!).map { a -> a.id } && it.state == 3 }
        // Counts the distinct merchants with at least one journal line from the given date on.
        fun traded(from: java.time.LocalDate) = Drive.journal(1001, from).map { it.merchantId }.toSet().size
        // Ten years back stands for the whole history. Going back 29 days and 6 days covers 30 and
        // 7 days with today included, unlike the analysis screen, which leaves today out. The
        // double spaces must match the drawn text exactly.
        val expected = listOf("进件成功商户 $total", "历史有交易  ${traded(today.minusYears(10))}",
            "近30日有交易  ${traded(today.minusDays(29))}", "近7日有交易  ${traded(today.minusDays(6))}", "今日有交易  ${traded(today)}")
        val funnel = tab.findViewById<FunnelView>(R.id.funnelview)
        assertEquals(expected, Drive.drawnTexts(funnel))

        // Clearing the funnel means the texts checked afterwards can only come from the data the
        // refresh loads again.
        funnel.setData(arrayListOf())
        tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        Run.settle()
        assertEquals(expected, Drive.drawnTexts(funnel))
    }

    companion object {
        /** Opens the main screen and taps its Operation tab ("运营工具"). */
        fun operationTab(): View {
            val main = Run.start(MainActivity::class.java)
            // The CommonTabLayout's first child holds the tab views, and index 1 is the Operation
            // tab.
            val tabs = main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup
            tabs.getChildAt(1).performClick()
            Run.settle()
            // single() fails unless exactly one OperationFragment is attached.
            return main.supportFragmentManager.fragments.filterIsInstance<OperationFragment>().single().requireView()
        }
    }
}

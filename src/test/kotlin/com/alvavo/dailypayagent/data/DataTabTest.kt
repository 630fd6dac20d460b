/*
 * Checks the Data tab's three figures for today against counts and sums the test works out from
 * the server's data. The companion's dataTab opens the main screen, taps the Data tab and returns
 * the DataFragment's view; figures reads its three numbers in a fixed order.
 */
package com.alvavo.dailypayagent.data

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.fragment.DataFragment
import com.flyco.tablayout.CommonTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Tx
import stubserver.net

@RunWith(RobolectricTestRunner::class)
class DataTabTest {
    @Before
    fun setUp() = Run.fresh()

    /** J34: the Data tab shows today's new merchants, trading merchants and net receipt; pull-to-refresh loads them again. */
    @Test
    fun todayStatsShowAndRefresh() {
        Run.signIn("alvavo01", "123456")
        val tab = dataTab()
        val today = Drive.journal(1001, Drive.today())
        val db = Run.server.db
        // Counts the merchants of agents 1001, 1002 and 1003 with state 3 that were created today.
        val newToday = db.merchants.count { it.agentId in listOf(1001, 1002, 1003) && it.state == 3 && it.created.toLocalDate() == db.today }
        assertEquals(listOf("$newToday", "${today.map { it.merchantId }.toSet().size}", todoublelite(net(today))), figures(tab))

        val receipt = tab.findViewById<TextView>(R.id.tv_receipt)
        // Cleared first, so the assertion can only pass if the refresh writes the receipt again.
        receipt.text = ""
        tab.findViewById<SmartRefreshLayout>(R.id.swipeLayout).autoRefresh()
        Run.settle()
        assertEquals(todoublelite(net(today)), receipt.text.toString())
    }

    /** A salesman's Data tab sums only the merchants he brought in. */
    @Test
    fun salesmanSeesHisOwnMerchantsOnly() {
        Run.signIn("10010001", "123456", sale = true)
        val db = Run.server.db
        // A salesman's merchants are those carrying his account in saleId.
        val his = db.merchants.filter { it.saleId == "10010001" && it.state == 3 }.map { it.id }
        val today: List<Tx> = Drive.lines(his, db.today, db.today)
        // Index 2 is the net receipt.
        assertEquals(todoublelite(net(today)), figures(dataTab())[2])
    }

    companion object {
        /** Opens the main screen and taps its Data tab ("数据统计"). */
        fun dataTab(): View {
            val main = Run.start(MainActivity::class.java)
            val tabs = main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup
            // Child index 2 is the third tab, the Data tab.
            tabs.getChildAt(2).performClick()
            Run.settle()
            // single fails if the main screen holds no DataFragment or more than one.
            return main.supportFragmentManager.fragments.filterIsInstance<DataFragment>().single().requireView()
        }

        fun figures(tab: View) = listOf(R.id.tv_add_merchant, R.id.tv_transaction_merchant, R.id.tv_receipt)
            .map { tab.findViewById<TextView>(it).text.toString() }
    }
}

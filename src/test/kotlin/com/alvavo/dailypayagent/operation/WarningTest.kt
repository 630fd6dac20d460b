/*
 * Checks the three merchant-warning tabs against expectations worked out from the journal: fewer
 * trades this week than the week before, no trades in 3 days, no trades in 7 days. Each tab is
 * clicked, and its WarningFragment is found by mState, which runs one ahead of the tab index. Its
 * list is scrolled to the end and its merchant names are compared without order. Two more tests
 * check paging after a failed page, and a row bound again with null address and time.
 */
package com.alvavo.dailypayagent.operation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.operation.MerchantWarningActivity
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.fragment.WarningFragment
import com.alvavo.dailypayagent.home.api
import com.alvavo.dailypayagent.model.reslut.WarningItem
import com.alvavo.dailypayagent.net.RetrofitClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WarningTest {
    @Before
    fun setUp() = Run.fresh()

    /** J31: declining merchants, then those without trades for 3 and for 7 days, one tab each. */
    @Test
    fun threeWarningTabs() {
        Run.signIn("alvavo01", "123456")
        OperationTabTest.operationTab().findViewById<View>(R.id.tv_merchant_warning).performClick()
        val warning = Run.next() as MerchantWarningActivity
        val today = Drive.today()
        val db = Run.server.db
        val live = db.merchants.filter { it.agentId in db.subtree(db.agent(1001)!!).map { a -> a.id } && it.state == 3 }
        // Counts a merchant's lines from a given number of days back to another. For example,
        // count(id, 7, 1) covers the 7 days before today, and count(id, 14, 8) covers the 7 days
        // before that.
        fun count(id: Int, from: Long, to: Long) = Drive.lines(listOf(id), today.minusDays(from), today.minusDays(to)).size
        // A merchant is declining when it has fewer lines in the last week than in the week
        // before.
        val declining = live.filter { count(it.id, 7, 1) < count(it.id, 14, 8) }.map { it.name }
        // quiet(days) covers today and the days-1 days before it. For example, quiet(3) needs no
        // lines from two days back through today.
        fun quiet(days: Long) = live.filter { count(it.id, days - 1, 0) == 0 }.map { it.name }
        // Guard on the seed data: the first tab must have at least one merchant to compare.
        assertTrue(declining.isNotEmpty())

        val tabs = warning.findViewById<SlidingTabLayout>(R.id.slidetablayout).getChildAt(0) as ViewGroup
        val reminds = listOf("以下商户昨日收款笔数较前日有所下滑，需要多关注变化。", "以下商户交易很不稳定，可能会流失，抓紧时间去维护吧！",
            "以下商户很久无交易了，可能已流失，抓紧去维护召回吧！")
        // Tab indexes 0, 1 and 2 are paired with the declining list, the 3-day list and the 7-day
        // list.
        for ((tab, names) in listOf(declining, quiet(3), quiet(7)).withIndex()) {
            tabs.getChildAt(tab).performClick()
            Run.settle()
            // Only the second and third reminder texts are checked.
            if (tab > 0) assertEquals(reminds[tab], warning.findViewById<TextView>(R.id.tv_warning_remind).text.toString())
            // The fragments use mState 1 to 3 for tab indexes 0 to 2.
            val page = warning.supportFragmentManager.fragments.filterIsInstance<WarningFragment>().single { it.mState == tab + 1 }
            val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
            Drive.scrollToEnd(list)
            @Suppress("UNCHECKED_CAST")
            val rows = (list.adapter as BaseQuickAdapter<WarningItem, *>).data
            assertEquals(names.sorted(), rows.map { "${it.merchantName}" }.sorted())
        }
    }

    @Test
    fun aFailedPageLoadsAgainOnRetry() {
        Run.signIn("alvavo01", "123456")
        val warning = Run.start(MerchantWarningActivity::class.java)
        // Reads one page of size 10 straight from the API, which gives the expected rows
        // independently of the screen.
        fun items(type: Int, p: Int) = api { RetrofitClient.newApiService.getWarning(type, p, 10) }.items
        // Uses the first of types 2 and 3 that has a second page, so that there is a page to fail.
        // first throws if neither type has one.
        val type = (2..3).first { items(it, 2).isNotEmpty() }
        ((warning.findViewById<SlidingTabLayout>(R.id.slidetablayout).getChildAt(0) as ViewGroup).getChildAt(type - 1)).performClick()
        Run.settle()
        val page = warning.supportFragmentManager.fragments.filterIsInstance<WarningFragment>().single { it.mState == type }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        Run.failNextPageThenRetry(list)
        Drive.scrollToEnd(list)
        @Suppress("UNCHECKED_CAST")
        assertEquals((items(type, 1) + items(type, 2)).map { it.merchantName }, (list.adapter as BaseQuickAdapter<WarningItem, *>).data.map { it.merchantName })
    }

    /** A row bound again to a merchant with no address and no trade shows neither the earlier merchant's address nor its date. */
    @Test
    fun aReboundRowKeepsNoEarlierAddressOrDate() {
        Run.signIn("alvavo01", "123456")
        val warning = Run.start(MerchantWarningActivity::class.java)
        (warning.findViewById<SlidingTabLayout>(R.id.slidetablayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        Run.settle()
        val page = warning.supportFragmentManager.fragments.filterIsInstance<WarningFragment>().single { it.mState == 2 }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as BaseQuickAdapter<WarningItem, *>
        // Puts one item into the adapter, then measures and lays out the list so that row 0 gets a
        // bound view holder. It returns that row's address and time texts.
        fun shown(address: String?, time: String?): List<String> {
            adapter.setNewInstance(mutableListOf(WarningItem(contactName = "王五", contactTel = "13800000009", isSubMerchant = false,
                merchantName = "王五小店", recentlyTradeTime = time, tradeCount = "0", address = address, tradeCountCompare = "0")))
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            val row = list.findViewHolderForAdapterPosition(0)!!.itemView
            return listOf(R.id.tv_adress, R.id.tv_time).map { row.findViewById<TextView>(it).text.toString() }
        }
        // The time is shown as its date part only.
        assertEquals(listOf("湖滨路1号", "2024-05-01"), shown("湖滨路1号", "2024-05-01 10:00:00"))
        // The same view holder bound to nulls must show empty texts, not the previous merchant's
        // values.
        assertEquals(listOf("", ""), shown(null, null))
    }
}

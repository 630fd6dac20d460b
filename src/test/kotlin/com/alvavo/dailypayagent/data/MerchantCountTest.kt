/*
 * Checks the merchant statistics screen against agent 1001's transaction journal. The filter is
 * first set to start 29 days before today. The totals, the merchant rows across every page and one
 * tapped merchant's record list are then compared with figures built from Drive.journal and net.
 * Each test signs in after Run.fresh, and lastThirtyDays must run before any figure is read,
 * because the expected values assume the start date it returns. The retry test fails one page load
 * and still expects every merchant of those 30 days once the list is scrolled to the end.
 */
package com.alvavo.dailypayagent.data

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.MerchantCountActivity
import com.alvavo.dailypayagent.act.data.TransitionListActivity
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.MerchantStats
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.net
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MerchantCountTest {
    @Before
    fun setUp() = Run.fresh()

    /** J36: per-merchant stats for the last 30 days (set in the filter), both pages, and a merchant's records on tap. */
    @Test
    fun merchantStatsPageAndDrillDown() {
        Run.signIn("alvavo01", "123456")
        DataTabTest.dataTab().findViewById<View>(R.id.tv_merchant_count).performClick()
        val stats = Run.next() as MerchantCountActivity
        // The start date comes back from lastThirtyDays, so the journal below covers the same days
        // the screen was told to show.
        val from = lastThirtyDays(stats)

        val lines = Drive.journal(1001, from)
        assertEquals(todoublelite(net(lines)), stats.findViewById<TextView>(R.id.tv_realmoney).text.toString())
        assertEquals("${lines.size}", stats.findViewById<TextView>(R.id.tv_count).text.toString())
        val list = stats.findViewById<RecyclerView>(R.id.recyclerview)
        // Rows arrive page by page, so scrolling to the end must load every page before the
        // adapter's data is compared.
        Drive.scrollToEnd(list)
        val byMerchant = lines.groupBy { it.merchantId }
        assertTrue(byMerchant.size > 10)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseQuickAdapter<MerchantStats, *>).data
        // The journal's keys are distinct, so equal sorted lists mean every merchant appears in
        // the list exactly once, in any order.
        assertEquals(byMerchant.keys.sorted(), rows.map { it.merchantId }.sorted())
        val last = rows.last()
        assertTrue(Run.texts(list).containsAll(listOf(last.merchantName, "${todoublelite(net(byMerchant.getValue(last.merchantId)))}元")))

        // Tapping the last row opens TransitionListActivity for that merchant, whose filter button
        // must be hidden and whose totals must match only that merchant's lines.
        Drive.tapRow(list, rows.lastIndex)
        val records = Run.next() as TransitionListActivity
        val his = byMerchant.getValue(last.merchantId)
        assertEquals(View.GONE, records.findViewById<View>(R.id.tv_screen).visibility)
        assertEquals(todoublelite(net(his)), records.findViewById<TextView>(R.id.tv_realmoney).text.toString())
        assertEquals("${his.size}", records.findViewById<TextView>(R.id.tv_count).text.toString())
    }

    @Test
    fun aFailedPageLoadsAgainOnRetry() {
        Run.signIn("alvavo01", "123456")
        val stats = Run.start(MerchantCountActivity::class.java)
        val from = lastThirtyDays(stats)
        val list = stats.findViewById<RecyclerView>(R.id.recyclerview)
        Run.failNextPageThenRetry(list)
        Drive.scrollToEnd(list)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseQuickAdapter<MerchantStats, *>).data
        // Duplicated rows from a retried page, or rows from a lost page, would both make the
        // sorted lists differ.
        assertEquals(Drive.journal(1001, from).map { it.merchantId }.toSet().sorted(), rows.map { it.merchantId }.sorted())
    }

    /** Sets the stats' filter to the last 30 days, as a user does in the filter screen; returns its first day. */
    private fun lastThirtyDays(stats: MerchantCountActivity): LocalDate {
        // Today counts as one of the 30 days, so the start is 29 days back: a today of the 30th
        // gives the 1st.
        val from = Drive.today().minusDays(29)
        stats.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<View>(R.id.rl_start_time).performClick()
        // The date is confirmed with the picker's 完成 button before the filter's own confirm button
        // is pressed.
        Drive.pickDate(from, "完成")
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // The filter's result must reach the stats screen here, since every figure asserted
        // afterwards assumes the new start date.
        Drive.returnResult(stats, filter)
        return from
    }
}

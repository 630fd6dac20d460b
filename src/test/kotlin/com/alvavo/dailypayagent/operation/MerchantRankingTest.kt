/*
 * Checks the merchant ranking screen against agent 1001's journal.
 * rankingFollowsMetricSortAndPeriod changes the metric, sort and period popups in turn, and
 * aFailedPageLoadsAgainOnRetry checks paging. Before each check the list is scrolled to its end so
 * that every page is loaded. assertRanks then compares every onboarded merchant's count and net
 * receipt with the adapter rows, and checks that the rows are ordered by the chosen metric.
 */
package com.alvavo.dailypayagent.operation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.operation.MerchantRankingActivity
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.model.reslut.RankingItem
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.f2
import stubserver.net
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MerchantRankingTest {
    @Before
    fun setUp() = Run.fresh()

    /** J30: yesterday's ranking by trade count over two pages, then by net receipt, ascending, for the last 7 days. */
    @Test
    fun rankingFollowsMetricSortAndPeriod() {
        Run.signIn("alvavo01", "123456")
        OperationTabTest.operationTab().findViewById<View>(R.id.tv_merchant_ranking).performClick()
        val ranking = Run.next() as MerchantRankingActivity
        val list = ranking.findViewById<RecyclerView>(R.id.recyclerview)
        val yesterday = Drive.today().minusDays(1)
        // Scrolling to the end loads the second page, so the whole ranking sits in the adapter
        // before it is compared.
        Drive.scrollToEnd(list)
        assertRanks(list, yesterday, { it.tradeCount.toInt() }, descending = true)
        val last = rows(list).last()
        // The last row must be rendered with the 元 and 笔 suffixes, not only be present in the
        // data.
        assertTrue(Run.texts(list).containsAll(listOf("${last.netReceipt}元", "${last.tradeCount}笔")))

        // The three popups are set in turn: the metric, then the sort direction, then the period.
        // Each choice reloads the list.
        ranking.findViewById<View>(R.id.tv_type_screen).performClick()
        Drive.tap(Drive.popup(), "净收款")
        ranking.findViewById<View>(R.id.tv_sort_screen).performClick()
        Drive.tap(Drive.popup(), "升序")
        ranking.findViewById<View>(R.id.tv_time_screen).performClick()
        Drive.tap(Drive.popup(), "近7日")
        assertTrue("近7日不包含今日数据" in Run.texts(ranking))
        Drive.scrollToEnd(list)
        // The 7-day window runs from 7 days back to yesterday.
        assertRanks(list, Drive.today().minusDays(7), { it.netReceipt.toDouble() }, descending = false)
    }

    /** Every onboarded merchant, once, with its own count and net receipt, ordered by the chosen metric. */
    private fun assertRanks(list: RecyclerView, from: LocalDate, metric: (RankingItem) -> Comparable<*>, descending: Boolean) {
        val db = Run.server.db
        val lines = Drive.journal(1001, from, Drive.today().minusDays(1)).groupBy { it.merchantId }
        // Only onboarded merchants (state 3) under agent 1001's subtree are expected.
        val live = db.merchants.filter { it.agentId in db.subtree(db.agent(1001)!!).map { a -> a.id } && it.state == 3 }
        // A merchant with no lines is still expected, with count 0 and f2 applied to the net of an
        // empty list. Merchants that share a name would collapse into one map key.
        assertEquals(live.associate { it.name to "${lines[it.id].orEmpty().size} ${f2(net(lines[it.id].orEmpty()))}" },
            rows(list).associate { it.merchantName to "${it.tradeCount} ${it.netReceipt}" })
        @Suppress("UNCHECKED_CAST")
        val values = rows(list).map(metric) as List<Comparable<Any>>
        assertEquals(if (descending) values.sortedDescending() else values.sorted(), values)
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<RankingItem, *>).data

    @Test
    fun aFailedPageLoadsAgainOnRetry() {
        Run.signIn("alvavo01", "123456")
        val list = Run.start(MerchantRankingActivity::class.java).findViewById<RecyclerView>(R.id.recyclerview)
        // The next page request fails and is then retried. Scrolling to the end must give the full
        // ranking with no missing or repeated rows.
        Run.failNextPageThenRetry(list)
        Drive.scrollToEnd(list)
        assertRanks(list, Drive.today().minusDays(1), { it.tradeCount.toInt() }, descending = true)
    }
}

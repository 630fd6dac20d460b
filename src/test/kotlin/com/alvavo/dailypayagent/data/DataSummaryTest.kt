/*
 * Checks the data summary screen against totals the test works out from the server's own trade
 * journal for agent 1001. assertShows compares net amount, trade count, per-pay-mode rows and pie
 * slices with the journal lines expected for the chosen period. The filter screen's result is
 * handed back by hand through Drive.returnResult.
 */
package com.alvavo.dailypayagent.data

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.DataSummaryActivity
import com.alvavo.dailypayagent.common.util.getPayType
import com.alvavo.dailypayagent.common.util.todoublelite
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Tx
import stubserver.net

@RunWith(RobolectricTestRunner::class)
class DataSummaryTest {
    @Before
    fun setUp() = Run.fresh()

    /** J35: today's summary by pay mode, then the last 7 days of official (D0) settlement chosen in the filter screen. */
    @Test
    fun summaryByPayModeFollowsTheFilter() {
        Run.signIn("alvavo01", "123456")
        // Reached through the Data tab, as a user does, rather than started directly.
        DataTabTest.dataTab().findViewById<View>(R.id.tv_data_summary).performClick()
        val summary = Run.next() as DataSummaryActivity
        val today = Drive.today()
        assertShows(summary, Drive.journal(1001, today))

        val from = today.minusDays(6)
        summary.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<View>(R.id.rl_start_time).performClick()
        // This picker's submit button reads 完成 rather than the default 确定.
        Drive.pickDate(from, "完成")
        filter.findViewById<RadioButton>(R.id.rb_settlement_office).performClick()
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // Robolectric does not deliver the filter's result by itself, so it is passed back here.
        Drive.returnResult(summary, filter)

        // The header joins both dates with 至; from is six days back, so a week of seven days
        // counts both ends.
        assertEquals("${from}至$today", summary.findViewById<TextView>(R.id.tv_screen).text.toString())
        val d0 = Drive.journal(1001, from).filter { it.settlementMode == 2 }
        assertTrue(d0.isNotEmpty())
        assertShows(summary, d0)
    }

    /** A period without trades shows the empty view and clears the pie. */
    @Test
    fun periodWithoutTradesShowsNoData() {
        Run.signIn("alvavo01", "123456")
        val summary = Run.start(DataSummaryActivity::class.java)
        summary.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<RadioButton>(R.id.rb_settlement_office).performClick()   // nothing settled D0 today
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        Drive.returnResult(summary, filter)
        // Confirms the precondition: no D0 line exists today, so the empty view is expected.
        assertTrue(Drive.journal(1001, Drive.today()).none { it.settlementMode == 2 })
        assertTrue("暂无数据" in Run.texts(summary))
        assertNull(summary.findViewById<PieChart>(R.id.chart).data)
    }

    /** A pay mode without a colour of its own gets one too: every slice has its colour. */
    @Test
    fun everySliceHasItsColour() {
        val db = Run.server.db
        // Added to the seed before sign-in, at the start of today and for a merchant already in
        // agent 1001's journal, so it shows in today's summary.
        db.txs += Tx("T0000001", Drive.journal(1001, db.today).first().merchantId, "", "", db.today.atStartOfDay(), 10.0, 0.0, 3, 1, 1, 1, 1, 10)
        Run.signIn("alvavo01", "123456")
        val slices = Run.start(DataSummaryActivity::class.java).findViewById<PieChart>(R.id.chart).data!!.dataSet
        assertEquals(slices.entries.size, slices.colors.size)
    }

    private fun assertShows(summary: Activity, lines: List<Tx>) {
        assertEquals(todoublelite(net(lines)), summary.findViewById<TextView>(R.id.tv_realmoney).text.toString())
        assertEquals("${lines.size}", summary.findViewById<TextView>(R.id.tv_count).text.toString())
        // Sorted by pay-mode code, the order the rows are expected in.
        val byMode = lines.groupBy { it.payMode }.toSortedMap()
        val rows = byMode.flatMap { (mode, l) -> listOf(getPayType(mode), "${todoublelite(net(l))}元", "${l.size}笔") }
        assertEquals(rows, Run.texts(summary.findViewById<RecyclerView>(R.id.recyclerview)))
        val slices = summary.findViewById<PieChart>(R.id.chart).data!!.dataSet.entries
        // Only modes with a non-zero net get a slice: with nets 30.0 and 0.0 for two modes, both
        // rows show but the pie has one slice.
        assertEquals(byMode.filter { net(it.value) != 0.0 }.keys.map { getPayType(it) }, slices.map { it.label!!.substringBefore(":") })
    }
}

/*
 * Tests the salesman report SalsmanCountListActivity, and the detail screen of one salesman,
 * against figures recomputed from the server's db. assertShows builds the expected net for each of
 * agent 1001's salesmen in a given month, using only their merchants with state 3. It also counts
 * the new merchants created in that month. lines gathers one salesman's transactions over a whole
 * calendar month. The first test checks this month, then last month picked on the tv_screen wheel.
 * The second opens salesman 10010001's detail and its help dialog.
 */
package com.alvavo.dailypayagent.data

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.SalsmanCountDetailActivity
import com.alvavo.dailypayagent.act.data.SalsmanCountListActivity
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.SalesCount
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.Tx
import stubserver.net
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class SalesReportTest {
    @Before
    fun setUp() = Run.fresh()

    /** J41: the salesman report of this month, then of last month picked on the month wheel. */
    @Test
    fun monthlyReportFollowsThePickedMonth() {
        Run.signIn("alvavo01", "123456")
        DataTabTest.dataTab().findViewById<View>(R.id.salesman_list).performClick()
        val report = Run.next() as SalsmanCountListActivity
        val month = YearMonth.from(Drive.today())
        assertShows(report, month)

        report.findViewById<View>(R.id.tv_screen).performClick()
        // Only the year and month of the picked date matter. Afterwards tv_screen must read the
        // month as YearMonth.toString prints it, in year-month form.
        Drive.pickDate(month.minusMonths(1).atDay(1))
        assertEquals("${month.minusMonths(1)}", report.findViewById<TextView>(R.id.tv_screen).text.toString())
        assertShows(report, month.minusMonths(1))
    }

    /** J42: a salesman's month in detail, with the help dialogs beside the figures. */
    @Test
    fun salesmanDetailWithHelp() {
        Run.signIn("alvavo01", "123456")
        val report = Run.start(SalsmanCountListActivity::class.java)
        val list = report.findViewById<RecyclerView>(R.id.recyclerview)
        val row = rows(list).indexOfFirst { it.saleId == "10010001" }
        Drive.tapRow(list, row)
        val detail = Run.next() as SalsmanCountDetailActivity
        val month = YearMonth.from(Drive.today())
        val lines = lines("10010001", month)
        assertEquals("张三", text(detail, R.id.tv_header))
        assertEquals("${net(lines)}元", text(detail, R.id.tv_money))
        assertEquals("${lines.size}笔", text(detail, R.id.tv_count))
        // Merchants used counts the distinct merchant ids among the month's lines, not every
        // merchant assigned to the salesman.
        assertEquals("${lines.map { it.merchantId }.toSet().size}家", text(detail, R.id.tv_merchant_used))

        detail.findViewById<View>(R.id.iv_money_question).performClick()
        assertTrue(Run.texts(Drive.dialog()).containsAll(listOf("商户净收款金额说明", "商户净收款金额=实收款金额-实退金额")))
        Drive.tap(Drive.dialog(), "我明白了")
        // Tapping 我明白了 must dismiss the dialog that was showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun assertShows(report: SalsmanCountListActivity, month: YearMonth) {
        val db = Run.server.db
        val sales = db.sales.filter { it.agentId == 1001 }
        // Every salesman of the agent is a key, including one with no lines in the month.
        val nets = sales.associate { it.saleId to net(lines(it.saleId, month)) }
        // A new merchant has state 3, belongs to one of these salesmen and has a created date
        // within the given month.
        val newly = db.merchants.count { it.saleId in nets.keys && it.state == 3 && YearMonth.from(it.created) == month }
        assertEquals(todoublelite(nets.values.sum()), text(report, R.id.tv_realmoney))
        assertEquals("$newly", text(report, R.id.tv_count))
        val list = report.findViewById<RecyclerView>(R.id.recyclerview)
        // Comparing maps ignores row order, but every salesman and amount must match.
        assertEquals(nets, rows(list).associate { it.saleId to it.tradeAmount })
        val top = rows(list).first()
        assertTrue(Run.texts(list).containsAll(listOf(top.saleName, todoublelite(top.tradeAmount) + "元")))
    }

    private fun lines(saleId: String, month: YearMonth): List<Tx> {
        val merchants = Run.server.db.merchants.filter { it.saleId == saleId && it.state == 3 }.map { it.id }
        // atDay(1) to atEndOfMonth spans the whole calendar month, whether it has 28 or 31 days.
        return Drive.lines(merchants, month.atDay(1), month.atEndOfMonth())
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<SalesCount, *>).data

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}

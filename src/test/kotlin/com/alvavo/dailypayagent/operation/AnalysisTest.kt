/*
 * Checks the analysis and face-pay ranking screens against figures worked out again from the
 * server's journal and merchant tables. Each test starts from Run.fresh() and signs in. It opens
 * AnalysisActivity through the Operation tab, with Run.start, or from a saved Bundle. It then
 * compares text views, MPAndroidChart data, BaseQuickAdapter data and the text that custom views
 * draw. assertShows holds the expectations shared by every period: four summary lines, the trend
 * sums, the WeChat pie label and the face-pay share.
 */
package com.alvavo.dailypayagent.operation

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.operation.AnalysisActivity
import com.alvavo.dailypayagent.act.operation.MerchantFacePayRankingActivity
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.common.view.SemicircleView
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.model.reslut.FacepayItem
import com.alvavo.dailypayagent.model.reslut.TradeType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Tx
import stubserver.f2
import stubserver.net
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    @Before
    fun setUp() = Run.fresh()

    /** J28: yesterday's analysis, then the last 30 days chosen in the period list: figures, trend, pay-mode pie, trade types, face-pay top 5. */
    @Test
    fun analysisFollowsThePeriod() {
        // Agent 1001, used below for every journal and subtree lookup, is the id the stub data
        // gives to this account.
        Run.signIn("alvavo01", "123456")
        OperationTabTest.operationTab().findViewById<View>(R.id.tv_analysis).performClick()
        val analysis = Run.next() as AnalysisActivity
        val yesterday = Drive.today().minusDays(1)
        // The screen opens on yesterday alone, so the period starts and ends on the same day.
        assertShows(analysis, yesterday, Drive.journal(1001, yesterday, yesterday))

        analysis.findViewById<View>(R.id.tv_time_select).performClick()
        Drive.tap(Drive.dialog(), "近30日")
        // The explain label must change before any figures are compared, which shows that the
        // 30-day choice was applied and the screen loaded again.
        assertEquals("(近30日不包含今日数据)", text(analysis, R.id.tv_time_explain))
        // The window runs from 30 days back to yesterday, which is 30 whole days without today. If
        // today is day 100, it covers days 70 to 99.
        val from = Drive.today().minusDays(30)
        val lines = Drive.journal(1001, from, yesterday)
        assertShows(analysis, from, lines)
        // A face-pay trade is a line with payType 6 that is not a refund. The size of each
        // merchant's group is that merchant's face-pay count.
        val faces = lines.filter { it.payType == 6 && !it.isRefund }.groupBy { it.merchantId }
        @Suppress("UNCHECKED_CAST")
        val top = (analysis.findViewById<RecyclerView>(R.id.recyclerview).adapter as BaseQuickAdapter<FacepayItem, *>).data
        // Only the counts are compared: sorted descending and cut to five. Merchants tied on a
        // count may then appear in any order without failing the test.
        assertEquals(faces.values.map { it.size }.sortedDescending().take(5), top.map { it.tradeCount.toInt() })
    }

    /** J29: the full face-pay ranking for the period chosen on the analysis screen. */
    @Test
    fun facePayRankingListsEveryFacePayMerchant() {
        Run.signIn("alvavo01", "123456")
        // This test opens the screen directly and skips the Operation tab, because only the period
        // choice matters here.
        val analysis = Run.start(AnalysisActivity::class.java)
        analysis.findViewById<View>(R.id.tv_time_select).performClick()
        Drive.tap(Drive.dialog(), "近90日")
        analysis.findViewById<View>(R.id.tv_merchant_ranking).performClick()
        val ranking = Run.next() as MerchantFacePayRankingActivity
        val db = Run.server.db
        // The ranking must cover the same 90-day window as the analysis screen: from 90 days back
        // to yesterday, with today left out.
        val faces = Drive.journal(1001, Drive.today().minusDays(90), Drive.today().minusDays(1))
            .filter { it.payType == 6 && !it.isRefund }.groupBy { it.merchantId }
        val list = ranking.findViewById<RecyclerView>(R.id.recyclerview)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseQuickAdapter<FacepayItem, *>).data
        // Merchant ids are mapped to display names and counts are turned into strings, to match
        // the row fields. The assertion therefore needs every face-pay merchant exactly once and
        // no other merchant.
        assertEquals(faces.mapKeys { db.merchant("${it.key}")!!.name }.mapValues { "${it.value.size}" }, rows.associate { it.userName to it.tradeCount })
        // The rows must already be in descending count order. Sorting them again must leave the
        // order unchanged.
        assertEquals(rows.map { it.tradeCount.toInt() }.sortedDescending(), rows.map { it.tradeCount.toInt() })
        // The top row's name and its count with the 笔 suffix must appear in the rendered list, not
        // only in the adapter data.
        assertTrue(Run.texts(list).containsAll(listOf(rows[0].userName, "${rows[0].tradeCount}笔")))
    }

    /** A salesman sees only his merchants; with no trade yesterday the analysis shows its empty blocks. */
    @Test
    fun salesmanWithoutTradesSeesEmptyBlocks() {
        Run.signIn("10010000", "123456", sale = true)
        // A salesman's merchants are those whose saleId equals his login name.
        val his = Run.server.db.merchants.filter { it.saleId == "10010000" }.map { it.id }
        val yesterday = Drive.today().minusDays(1)
        // Guard on the seed data: if this salesman had a trade yesterday, the empty-block checks
        // below would test nothing.
        assertTrue(Drive.lines(his, yesterday, yesterday).isEmpty())
        val analysis = Run.start(AnalysisActivity::class.java)
        assertEquals("交易笔数：0笔", text(analysis, R.id.tv_order_count))
        // isShown is true only when the view and all its ancestors are visible, so these checks
        // also catch a visible block inside a hidden parent.
        for (id in listOf(R.id.ll_empty1, R.id.ll_empty2, R.id.ll_empty3)) assertTrue(analysis.findViewById<View>(id).isShown)
        for (id in listOf(R.id.ll_combinedChart, R.id.ll_chart, R.id.ll_group_view)) assertFalse(analysis.findViewById<View>(id).isShown)
    }

    /** Restored after its process was ended (a saved state, a new ViewModel), the analysis loads its figures again. */
    @Test
    fun analysisRestoredAfterTheProcessEndedLoadsAgain() {
        Run.signIn("alvavo01", "123456")
        // The first activity only supplies the saved state. A second activity built from that
        // Bundle starts with a new ViewModel and keeps nothing else.
        val saved = Bundle().also { Robolectric.buildActivity(AnalysisActivity::class.java).setup().saveInstanceState(it) }
        val analysis = Robolectric.buildActivity(AnalysisActivity::class.java).setup(saved).get()
        // The restored screen has to load its figures again by itself, and settling lets that load
        // finish before the check.
        Run.settle()
        val yesterday = Drive.today().minusDays(1)
        assertShows(analysis, yesterday, Drive.journal(1001, yesterday, yesterday))
    }

    /** The trade-type bars take the height of the types they are given, also when they were laid out before. */
    @Test
    fun tradeTypeBarsTakeTheHeightOfTheirTypes() {
        Run.signIn("alvavo01", "123456")
        // Run.start has already laid the view out, so setData below has to change the height of a
        // view that was measured before.
        val bars = Run.start(AnalysisActivity::class.java).findViewById<SemicircleView>(R.id.semicircleView)
        bars.setData(mutableListOf(TradeType(1.0, 1, "条码支付")))
        // Advancing the main looper by 100 ms runs the layout pass that setData asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The expected height is 38 dp converted to pixels with the current display metrics and
        // cut to an Int by toInt.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, bars.resources.displayMetrics).toInt(), bars.height)
    }

    /**
     * Shared checks for one period: from marks its first day and lines holds agent 1001's journal
     * for the period.
     */
    private fun assertShows(analysis: Activity, from: LocalDate, lines: List<Tx>) {
        val db = Run.server.db
        // New merchants are onboarded ones (state 3) under agent 1001's subtree, created between
        // from and yesterday, both days included.
        val created = db.merchants.count { it.agentId in db.subtree(db.agent(1001)!!).map { a -> a.id } && it.state == 3 &&
            !it.created.toLocalDate().isBefore(from) && it.created.toLocalDate().isBefore(Drive.today()) }
        assertEquals(listOf("净收款：${f2(net(lines))}元", "交易笔数：${lines.size}笔",
            "有交易商户数：${lines.map { it.merchantId }.toSet().size}家", "新增商户数：${created}家"),
            listOf(R.id.receipt_amount, R.id.tv_order_count, R.id.tv_merchant_valid, R.id.tv_merchant_add).map { text(analysis, it) })
        val trend = analysis.findViewById<CombinedChart>(R.id.combinedChart).data!!
        // The bar entries hold floats, so their sum may differ slightly from the net amount. A
        // tolerance of 0.05 absorbs that difference.
        assertEquals(net(lines), trend.barData!!.dataSet.entries.sumOf { it.y.toDouble() }, 0.05)
        // Trade counts are whole numbers, so the line entries must add up to the number of lines
        // exactly.
        assertEquals(lines.size.toDouble(), trend.lineData!!.dataSet.entries.sumOf { it.y.toDouble() }, 0.0)
        val pie = analysis.findViewById<PieChart>(R.id.chart).data!!.dataSet.entries
        val wechat = lines.count { it.payMode == 1 } * 100.0 / lines.size
        assertEquals("微信支付:${todoublelite(wechat)}%", pie.first { it.label!!.startsWith("微信支付") }.label)
        // This share counts refunds as well, unlike the face-pay rankings, which leave refunds
        // out.
        val faceShare = lines.count { it.payType == 6 } * 100.0 / lines.size
        assertTrue("刷脸支付 ${todoublelite(faceShare)}%" in Drive.drawnTexts(analysis.findViewById<SemicircleView>(R.id.semicircleView)))
    }

    /**
     * Returns the shown text of a TextView as a String.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}

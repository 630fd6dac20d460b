/*
 * Checks TransitionListActivity. It loads today's records over several pages, then filters for the
 * wx type, successful payments from 20 to 500 and a start six days back, and finally opens a
 * record's detail. Another test rebinds one row with copies of a record that differ only in
 * payMode, to check that the pay logo is cleared. A retry test expects all of today's orders after
 * a failed page load. rows reads the adapter's current data list.
 */
package com.alvavo.dailypayagent.data

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.OrderDetailSuccesActivity
import com.alvavo.dailypayagent.act.data.TransitionListActivity
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.TransRecord
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.net

@RunWith(RobolectricTestRunner::class)
class TransitionListTest {
    @Before
    fun setUp() = Run.fresh()

    /** J37: today's records over two pages, then WeChat payments of 20-500 yuan in the last 7 days, and a record's detail. */
    @Test
    fun recordsPageFilterAndOpen() {
        Run.signIn("alvavo01", "123456")
        DataTabTest.dataTab().findViewById<View>(R.id.transition_list).performClick()
        val records = Run.next() as TransitionListActivity
        val today = Drive.journal(1001, Drive.today())
        // More than ten records today means the list must load more than one page.
        assertTrue(today.size > 10)
        val list = records.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.scrollToEnd(list)
        assertEquals(today.map { it.orderNo }.sorted(), rows(list).map { it.orderNo }.sorted())
        val last = rows(list).last()
        // A row shows payDate with T replaced by a space, then two spaces and the cashier's name,
        // all in one text.
        assertTrue(last.payDate.replace("T", " ") + "  " + last.cashierName in Run.texts(list))

        // minusDays(6) gives seven days, including today.
        val from = Drive.today().minusDays(6)
        records.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<View>(R.id.rl_start_time).performClick()
        Drive.pickDate(from, "完成")
        filter.findViewById<RadioButton>(R.id.rb_type_wx).performClick()
        filter.findViewById<RadioButton>(R.id.rb_state_sucess).performClick()
        filter.findViewById<EditText>(R.id.et_minmoney).setText("20")
        filter.findViewById<EditText>(R.id.et_maxmoney).setText("500")
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        Drive.returnResult(records, filter)

        // payMode 1, no refunds and amounts from 20 to 500 inclusive mirror the wx, success and
        // amount choices made above.
        val wanted = Drive.journal(1001, from).filter { it.payMode == 1 && !it.isRefund && it.orderAmt in 20.0..500.0 }
        // After filtering, the count title must read 收款笔数(笔).
        assertEquals("收款笔数(笔)", records.findViewById<TextView>(R.id.tv_count_title).text.toString())
        assertEquals("${wanted.size}", records.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals(todoublelite(net(wanted)), records.findViewById<TextView>(R.id.tv_realmoney).text.toString())
        Drive.scrollToEnd(list)
        assertEquals(wanted.map { it.orderNo }.sorted(), rows(list).map { it.orderNo }.sorted())

        Drive.tapRow(list, 0)
        val detail = Run.next() as OrderDetailSuccesActivity
        // The detail screen opened by the first row must show that row's order number.
        assertEquals(rows(list)[0].orderNo, detail.findViewById<TextView>(R.id.tv_mechant_ordernum).text.toString())
    }

    /** A row bound again to a record of a pay mode without a logo shows no logo of the earlier record. */
    @Test
    fun aReboundRowShowsNoEarlierPayLogo() {
        Run.signIn("alvavo01", "123456")
        val list = Run.start(TransitionListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerview)
        // Copies of a record whose transState is not 7 are used, so that only payMode differs
        // between the two bindings.
        val paid = rows(list).first { it.transState != 7 }
        // logo puts a single record in the adapter and measures and lays out the list at 1080 by
        // 4000, so the row's view holder exists. It then reads the drawable of that row's iv_logo.
        fun logo(record: TransRecord): Drawable? {
            (list.adapter as BaseQuickAdapter<TransRecord, *>).setNewInstance(mutableListOf(record))
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            // Header views come before the data rows in adapter positions, so the record sits at
            // headerLayoutCount.
            val position = (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
            return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv_logo).drawable
        }
        assertNotNull(logo(paid.copy(payMode = 1)))
        // Bound right after a row that showed a logo, payMode 3 must leave iv_logo with no
        // drawable at all.
        assertNull(logo(paid.copy(payMode = 3)))
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<TransRecord, *>).data

    @Test
    fun aFailedPageLoadsAgainOnRetry() {
        Run.signIn("alvavo01", "123456")
        val list = Run.start(TransitionListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerview)
        Run.failNextPageThenRetry(list)
        Drive.scrollToEnd(list)
        // After one page fails and is retried, today's orders must appear exactly once each.
        assertEquals(Drive.journal(1001, Drive.today()).map { it.orderNo }.sorted(), rows(list).map { it.orderNo }.sorted())
    }
}

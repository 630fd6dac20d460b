/*
 * Drives the filter screen of TransitionListActivity. The first test picks a merchant of salesman
 * 10010002 that has trades matching every filter field, fills in each field, and checks that the
 * records list holds exactly those orders. It also checks that reopening the filter shows the same
 * choices. The second test feeds invalid amounts and dates and reads the toast each confirm
 * raises. The third signs in as a salesman and expects no salesman selector, and a count of only
 * his merchants' trades today.
 */
package com.alvavo.dailypayagent.data

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.TransitionListActivity
import com.alvavo.dailypayagent.model.reslut.TransRecord
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TransactionScreenTest {
    @Before
    fun setUp() = Run.fresh()

    /** J38: every field of the filter screen reaches the records list, and the screen opens again on the same choices. */
    @Test
    fun everyFieldFiltersTheRecords() {
        Run.signIn("alvavo01", "123456")
        val records = Run.start(TransitionListActivity::class.java)
        val from = Drive.today().minusDays(29)
        val to = Drive.today().minusDays(1)
        val db = Run.server.db
        // Only merchants with state 3 are counted, as in the other record and report checks.
        val hers = db.merchants.filter { it.agentId == 1001 && it.saleId == "10010002" && it.state == 3 }.map { it.id }
        // These conditions are the ones the filter set below is expected to produce:
        // settlementMode 1, payMode 2, payType 2, no refunds, and an order amount from 10 to 800
        // inclusive, matching the typed bounds.
        val candidates = Drive.lines(hers, from, to).filter {
            it.settlementMode == 1 && it.payMode == 2 && !it.isRefund && it.payType == 2 && it.orderAmt in 10.0..800.0
        }
        // The filter matches by merchant name, so only the first candidate's merchant, and its own
        // trades, are wanted.
        val merchant = db.merchant("${candidates.first().merchantId}")!!
        val wanted = candidates.filter { it.merchantId == merchant.id }
        records.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<View>(R.id.rl_start_time).performClick()
        Drive.pickDate(from, "完成")
        filter.findViewById<View>(R.id.rl_end_time).performClick()
        Drive.pickDate(to, "完成")
        // One click selects each radio button; the reopened screen must show all four still
        // checked.
        for (id in listOf(R.id.rb_settlement_bank, R.id.rb_type_ali, R.id.rb_state_sucess, R.id.rb_model_ali))
            filter.findViewById<RadioButton>(id).performClick()
        filter.findViewById<EditText>(R.id.et_merchant_name).setText(merchant.name)
        filter.findViewById<EditText>(R.id.et_agent_name).setText("1001")
        filter.findViewById<EditText>(R.id.et_minmoney).setText("10")
        filter.findViewById<EditText>(R.id.et_maxmoney).setText("800")
        filter.findViewById<View>(R.id.rl_salesman).performClick()
        Drive.tap(Drive.dialog(), "李四")
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // The records screen must receive the filter's result before the list is read.
        Drive.returnResult(records, filter)

        val list = records.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.scrollToEnd(list)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseQuickAdapter<TransRecord, *>).data
        // The sorted comparison demands exactly the wanted orders, with none missing and none
        // extra.
        assertEquals(wanted.map { it.orderNo }.sorted(), rows.map { it.orderNo }.sorted())

        records.findViewById<View>(R.id.tv_screen).performClick()
        val again = Run.next()!!
        // Dates must reappear as LocalDate text, together with every typed value and the picked
        // salesman.
        assertTrue(Run.texts(again).containsAll(listOf("$from", "$to", merchant.name, "1001", "10", "800", "李四")))
        for (id in listOf(R.id.rb_settlement_bank, R.id.rb_type_ali, R.id.rb_state_sucess, R.id.rb_model_ali))
            assertTrue(again.findViewById<RadioButton>(id).isChecked)
    }

    /** The screen refuses a reversed amount range, an amount with no number, an amount over the cap and an end date before the start. */
    @Test
    fun refusesBadAmountsAndDates() {
        Run.signIn("alvavo01", "123456")
        Run.start(TransitionListActivity::class.java).findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        val min = filter.findViewById<EditText>(R.id.et_minmoney)
        val max = filter.findViewById<EditText>(R.id.et_maxmoney)
        // confirm presses the filter's confirm button and lets pending work run through
        // Run.settle. It then returns the latest toast text, which may be null.
        fun confirm(): String? {
            filter.findViewById<View>(R.id.tv_confirm).performClick()
            Run.settle()
            return Run.toast()
        }
        // A lone "." holds no number, and an empty max is left beside it.
        min.setText("."); max.setText("")
        assertEquals("请检查查询金额合法性", confirm())
        // Resetting keeps a toast from an earlier step from satisfying the next check, which
        // expects the same message.
        ShadowToast.reset()
        min.setText("300"); max.setText("200")
        assertEquals("请检查查询金额合法性", confirm())
        // 100001 is above the 99999.99 cap.
        min.setText("100001"); max.setText("")
        assertEquals("最大金额99999.99", confirm())
        ShadowToast.reset()
        // 100000 is the smallest whole amount above the cap.
        min.setText("100000")
        assertEquals("最大金额99999.99", confirm())
        // With no amounts left, only the date check can fail. An end date of yesterday must
        // trigger the date message, so the start held by the screen at this point is later than
        // yesterday.
        min.setText("")
        filter.findViewById<View>(R.id.rl_end_time).performClick()
        Drive.pickDate(Drive.today().minusDays(1), "完成")
        assertEquals("结束时间不能小于开始时间", confirm())
        // A refused confirm keeps the filter screen open.
        assertFalse(filter.isFinishing)
    }

    /** A salesman gets no salesman choice, and his records hold only his merchants' trades. */
    @Test
    fun salesmanHasNoSalesmanChoice() {
        // sale = true signs in as the salesman 10010001 instead of as an agent.
        Run.signIn("10010001", "123456", sale = true)
        val records = Run.start(TransitionListActivity::class.java)
        val his = Run.server.db.merchants.filter { it.saleId == "10010001" && it.state == 3 }.map { it.id }
        // With no filter applied, the expected count covers only today's lines.
        val today = Drive.lines(his, Drive.today(), Drive.today())
        assertEquals("${today.size}", records.findViewById<TextView>(R.id.tv_count).text.toString())
        records.findViewById<View>(R.id.tv_screen).performClick()
        // ll_sales_type, the salesman choice, must be hidden for a salesman.
        assertEquals(View.GONE, Run.next()!!.findViewById<View>(R.id.ll_sales_type).visibility)
    }
}

/*
 * Opens OrderDetailSuccesActivity by order number and compares its labels with a journal entry of
 * agent 1001 from the last 90 days. The payment layout is checked on a transaction with transState
 * 12, and its refund, found under the same order number plus "R", is checked in the refund layout.
 * The discount test follows the help link to DiscountGroupActivity and adds up the amounts listed
 * there. open starts the screen with the orderNo extra, and text reads a TextView's text as a
 * String.
 */
package com.alvavo.dailypayagent.data

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.data.DiscountGroupActivity
import com.alvavo.dailypayagent.act.data.OrderDetailSuccesActivity
import com.alvavo.dailypayagent.common.util.getPayType
import com.alvavo.dailypayagent.common.util.todoublelite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @Before
    fun setUp() = Run.fresh()

    /** J39: a partly refunded payment in the payment layout, and its refund in the refund layout. */
    @Test
    fun paymentAndRefundLayouts() {
        Run.signIn("alvavo01", "123456")
        val pay = Drive.journal(1001, Drive.today().minusDays(90)).first { it.transState == 12 }
        // The received amount is the order amount less the discount; the refundable amount below
        // also subtracts the refund. For example, 100 − 5 gives 95 received, and 95 − 30 leaves 65
        // refundable.
        val received = pay.orderAmt - pay.discountAmt
        val payment = open(pay.orderNo)
        assertEquals("收款成功", text(payment, R.id.tv_top_state))
        assertEquals("${todoublelite(pay.orderAmt)}元", text(payment, R.id.tv_order_money))
        assertEquals("${todoublelite(received)}元", text(payment, R.id.tv_order_realmoney))
        assertEquals("${todoublelite(pay.refundAmt)}元", text(payment, R.id.tv_refund_money))
        assertEquals("${todoublelite(received - pay.refundAmt)}元", text(payment, R.id.tv_canrefund_money))
        assertEquals(getPayType(pay.payMode), text(payment, R.id.tv_pay_type))
        // Tapping the received amount must expand cl_rate_group; isShown is true only when the
        // view and all its parents are visible.
        payment.findViewById<View>(R.id.tv_order_arrivemoney).performClick()
        assertTrue(payment.findViewById<View>(R.id.cl_rate_group).isShown)

        val refund = open(pay.orderNo + "R")
        assertEquals("退款成功", text(refund, R.id.tv_top_state))
        assertEquals("${todoublelite(pay.refundAmt)}元", text(refund, R.id.tv_order_money))
        // In the refund layout, tv_refund_money holds the original order number rather than an
        // amount.
        assertEquals(pay.orderNo, text(refund, R.id.tv_refund_money))
        assertTrue(refund.findViewById<View>(R.id.tv_refund_acount).isShown)
        // The refund layout must hide the received-amount row that opens the rate group in the
        // payment layout.
        assertTrue(!refund.findViewById<View>(R.id.tv_order_arrivemoney).isShown)
    }

    /** J40: an order with a discount opens its breakdown, whose parts add up to the discount. */
    @Test
    fun discountBreakdown() {
        Run.signIn("alvavo01", "123456")
        val pay = Drive.journal(1001, Drive.today().minusDays(90)).first { it.discountAmt > 0 && !it.isRefund }
        val detail = open(pay.orderNo)
        assertEquals("${todoublelite(pay.discountAmt)}元", text(detail, R.id.tv_order_salemoney))
        detail.findViewById<View>(R.id.tv_tv_order_salemoney_remind).performClick()
        val breakdown = Run.next() as DiscountGroupActivity
        val texts = Run.texts(breakdown.findViewById<RecyclerView>(R.id.recyclerview))
        // Only texts ending in 元 are read as amounts. The remaining texts are the headers and
        // labels that the next check counts.
        val parts = texts.filter { it.endsWith("元") }.map { BigDecimal(it.removeSuffix("元")) }
        assertTrue(texts.size > parts.size * 2)   // a header above each category's rows
        assertEquals(BigDecimal(todoublelite(pay.discountAmt)), parts.fold(BigDecimal.ZERO, BigDecimal::add))
    }

    private fun open(orderNo: String): Activity = Run.start(OrderDetailSuccesActivity::class.java, mapOf("orderNo" to orderNo))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}

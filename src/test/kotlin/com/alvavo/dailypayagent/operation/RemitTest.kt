/*
 * Checks the remittance list and detail screens against the server's remittance table for agent
 * 1001's merchants. Each check compares sorted ids, so the list order is not tested. The list is
 * narrowed by day (date picker), by state (popup) and by submitted search. Paging is checked three
 * ways: a failed page, an expired token and unsubmitted search text. remitScreenOn signs in and
 * picks the day, remitsOn works out the expected remittances, and the two ids overloads turn both
 * sides into comparable sorted lists.
 */
package com.alvavo.dailypayagent.operation

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.operation.RemitDetailActivity
import com.alvavo.dailypayagent.act.operation.RemitListActivity
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.model.reslut.RemitsListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Remit
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RemitTest {
    @Before
    fun setUp() = Run.fresh()

    /** J32: today's remittances, a day picked on the calendar (two pages), then its successful ones, then one merchant's. */
    @Test
    fun remitsFollowDateStateAndSearch() {
        Run.signIn("alvavo01", "123456")
        OperationTabTest.operationTab().findViewById<View>(R.id.tv_remit_list).performClick()
        val remits = Run.next() as RemitListActivity
        val list = remits.findViewById<RecyclerView>(R.id.recyclerview)
        // With no date chosen, the list shows today's remittances.
        assertEquals(ids(remitsOn(Drive.today())), ids(rows(list)))

        val day = Drive.today().minusDays(4)
        remits.findViewById<View>(R.id.tv_time_screen).performClick()
        Drive.pickDate(day, "确认")
        Drive.scrollToEnd(list)
        // Guard on the seed data: the chosen day needs more than 10 remittances, so the list runs
        // past its first page.
        assertTrue(remitsOn(day).size > 10)
        assertEquals(ids(remitsOn(day)), ids(rows(list)))
        val last = rows(list).last()
        // The last row's time and amount must appear in the rendered list.
        assertTrue(Run.texts(list).containsAll(listOf(last.remitTime, last.remitAmount)))

        remits.findViewById<View>(R.id.tv_state_screen).performClick()
        Drive.tap(Drive.popup(), "打款成功")
        Drive.scrollToEnd(list)
        // The success state chosen in the popup matches status "1" in the server table.
        val done = remitsOn(day).filter { it.status == "1" }
        assertEquals(ids(done), ids(rows(list)))

        val name = Run.server.db.merchant("${done[0].merchantId}")!!.name
        remits.findViewById<View>(R.id.tv_search).performClick()
        // Setting the text does not search on its own. The search runs only when the IME search
        // action is sent.
        remits.findViewById<EditText>(R.id.et_serch).apply { setText(name); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        Run.settle()
        // The search keeps the date and the state: only that day's successful remittances of one
        // merchant remain.
        assertEquals(ids(done.filter { it.merchantId == done[0].merchantId }), ids(rows(list)))
    }

    /** A search text edited but not submitted leaves the next page to the shown list's query. */
    @Test
    fun theNextPageFollowsTheShownListNotAnUnsubmittedSearchText() {
        val day = Drive.today().minusDays(4)
        val remits = remitScreenOn(day)
        val name = Run.server.db.merchant("${remitsOn(day)[0].merchantId}")!!.name
        remits.findViewById<View>(R.id.tv_search).performClick()
        // The text is typed but no search action is sent, so the shown list's query is still the
        // date alone.
        remits.findViewById<EditText>(R.id.et_serch).setText(name)
        val list = remits.findViewById<RecyclerView>(R.id.recyclerview)
        // The next page must therefore bring the rest of that day's remittances, not the searched
        // merchant's.
        Drive.scrollToEnd(list)
        assertEquals(ids(remitsOn(day)), ids(rows(list)))
    }

    /** J33: a failed remittance in detail, with its reason. */
    @Test
    fun failedRemitDetail() {
        val day = Drive.today().minusDays(3)
        val remits = remitScreenOn(day)
        // Status "2" marks a failed remittance. first throws if the day has none.
        val failed = remitsOn(day).first { it.status == "2" }
        val list = remits.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.tapRow(list, 1 + rows(list).indexOfFirst { it.remitId == failed.id })   // row 0 is the list's header
        val detail = Run.next() as RemitDetailActivity
        // The amount is shown with two decimals, and the reason, account name, order number and
        // remark are shown as stored.
        assertEquals(listOf("打款失败", failed.reason, String.format("%.2f", failed.amount), failed.acntName, failed.orderNo, failed.remark),
            listOf(R.id.tv_state, R.id.tv_failreson, R.id.tv_money, R.id.tv_acount_name, R.id.tv_ordernum, R.id.tv_remark).map { text(detail, it) })
        assertTrue(detail.findViewById<View>(R.id.tv_failreson).isShown)
        assertEquals(Run.server.db.merchant("${failed.merchantId}")!!.name, text(detail, R.id.tv_merchant_name))
    }

    @Test
    fun aFailedPageLoadsAgainOnRetry() {
        val list = remitScreenOn(Drive.today().minusDays(4)).findViewById<RecyclerView>(R.id.recyclerview)
        // The next page request fails and is then retried. After scrolling, the list must equal
        // the whole day with nothing lost or repeated.
        Run.failNextPageThenRetry(list)
        Drive.scrollToEnd(list)
        assertEquals(ids(remitsOn(Drive.today().minusDays(4))), ids(rows(list)))
    }

    /** A page asked for with an expired token is asked for again after the refresh, not skipped. */
    @Test
    fun aPageAskedWithAnExpiredTokenIsNotSkipped() {
        val list = remitScreenOn(Drive.today().minusDays(4)).findViewById<RecyclerView>(R.id.recyclerview)
        // All access tokens expire before the second page is asked for, so that request first
        // meets an expired token.
        Run.server.expireAccessTokens()
        Drive.scrollToEnd(list)
        assertEquals(ids(remitsOn(Drive.today().minusDays(4))), ids(rows(list)))
    }

    /** Signs in and opens the remittance list on [day], its first page shown. */
    private fun remitScreenOn(day: LocalDate): RemitListActivity {
        Run.signIn("alvavo01", "123456")
        val remits = Run.start(RemitListActivity::class.java)
        remits.findViewById<View>(R.id.tv_time_screen).performClick()
        Drive.pickDate(day, "确认")
        return remits
    }

    /** The stand-in's remittances of the merchants agent 1001 sees, on one day. */
    private fun remitsOn(day: LocalDate): List<Remit> {
        val db = Run.server.db
        val agents = db.subtree(db.agent(1001)!!).map { it.id }
        // A remittance belongs to the agent when its merchant's agentId lies in the subtree. !!
        // requires every remittance to have a known merchant.
        return db.remits.filter { r -> db.merchant("${r.merchantId}")!!.agentId in agents && r.time.toLocalDate() == day }
    }

    private fun ids(remits: List<Remit>) = remits.map { it.id }.sorted()

    /**
     * Both overloads take a List and so erase to the same JVM signature. The JvmName keeps them
     * apart.
     */
    @JvmName("rowIds")
    private fun ids(rows: List<RemitsListBean>) = rows.map { it.remitId }.sorted()

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<RemitsListBean, *>).data

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

}

/*
 * Tests merchant management reached from Home: the MerchantManageActivity list with its state,
 * salesman and keyword filters, the read-only list opened from a sub-agent's detail,
 * MerchantDetailActivity with its entries, the merchant's login account, and changing the
 * merchant's salesman. merchants builds the expected list from pages 1 and 2 of
 * getSuccessMerchantlist, called with the agent, salesman and type the screen is expected to send.
 * names keeps the text before the first space of each row. detailOf20001 opens merchant 20001's
 * detail directly, and pickSalesman saves a salesman change, leaving the resulting toast for the
 * caller to check.
 */
package com.alvavo.dailypayagent.home

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.act.home.AgentDetailActivity
import com.alvavo.dailypayagent.act.home.CashManagerActivity
import com.alvavo.dailypayagent.act.home.MerchantAccountActivity
import com.alvavo.dailypayagent.act.home.MerchantDetailActivity
import com.alvavo.dailypayagent.act.home.MerchantManageActivity
import com.alvavo.dailypayagent.act.home.MerchantRateDetailActivity
import com.alvavo.dailypayagent.act.home.MerchantSalesmanActivity
import com.alvavo.dailypayagent.act.home.MerchantSalesmanEditActivity
import com.alvavo.dailypayagent.act.home.StoreManagerActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.fragment.HomeFragment
import com.alvavo.dailypayagent.model.reslut.MerchantManagerBean
import com.alvavo.dailypayagent.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16-J19: merchant management: the list, a merchant's detail, its login account and its salesman. */
@RunWith(RobolectricTestRunner::class)
class MerchantManageTest {
    @Before
    fun setUp() = Run.fresh()

    /**
     * substringBefore keeps the whole text when a row has no space.
     */
    private fun names(screen: MerchantManageActivity) = screen.list().items().map { it.substringBefore(' ') }

    /** Both pages of the merchant list as the stand-in answers them. */
    private fun merchants(agentId: String?, saleId: String, type: Int): List<MerchantManagerBean> = (1..2).flatMap { page ->
        api { RetrofitClient.newApiService.getSuccessMerchantlist(agentId, "", saleId, type, page) }.items
    }

    private fun detailOf20001(): MerchantDetailActivity {
        Run.signIn("alvavo01", "123456")
        // The detail screen is started with the MerchantId and merchantName extras, skipping the
        // list.
        return Run.start(MerchantDetailActivity::class.java, mapOf("MerchantId" to "20001", "merchantName" to "杭州味道小馆商贸有限公司"))
    }

    @Test
    fun j16MerchantListFiltersSearchesAndPages() {
        Run.signIn("alvavo01", "123456")
        val main = Run.start(MainActivity::class.java)
        pass()
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
            .findViewById<View>(R.id.tv_merchant_manage).performClick()
        pass()
        val screen = Run.next() as MerchantManageActivity
        val all = merchants(null, "", 0)
        // More than ten merchants means the unfiltered list needs a second page.
        assertTrue(all.size > 10)
        screen.list().scrollToEnd()
        assertEquals(all.map { it.userName }, names(screen))

        screen.tap(R.id.tv_state_screen)
        // 直属商户 in the state popup must turn into the type 1 request that merchants repeats.
        popupList().tapRow("直属商户")
        screen.list().scrollToEnd()
        assertEquals(merchants(null, "", 1).map { it.userName }, names(screen))

        screen.tap(R.id.tv_salse_screen)
        popupList().tapRow("张三")
        // The salesman filter adds to the state filter already chosen. There is no scroll here, so
        // the whole filtered result must appear without loading another page.
        assertEquals(merchants(null, "10010001", 1).map { it.userName }, names(screen))

        screen.tap(R.id.tv_search)
        screen.type(R.id.et_serch, "咖啡")
        // The search runs on the keyboard's search action; no button is pressed.
        screen.findViewById<EditText>(R.id.et_serch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pass()
        assertEquals(listOf("杭州花间咖啡商贸有限公司"), names(screen))
    }

    @Test
    fun aSubAgentsMerchantsOpenReadOnlyFromItsDetail() {
        Run.signIn("alvavo01", "123456")
        // AgentDetailActivity is opened for agent 1002 through the AgentID and AgentName extras.
        val agent = Run.start(AgentDetailActivity::class.java, mapOf("AgentID" to "1002", "AgentName" to "杭州滨江子代理"))
        agent.tap(R.id.tv_merchant)
        val screen = Run.next() as MerchantManageActivity
        // Opened from an agent, the list hides its filter bar ll_top_screen.
        assertFalse(screen.findViewById<View>(R.id.ll_top_screen).isShown)
        val theirs = merchants("1002", "", 0)
        // Every merchant listed must belong to agent 1002, and the list must not be empty.
        assertTrue(theirs.isNotEmpty() && theirs.all { it.agentID == 1002 })
        assertEquals(theirs.map { it.userName }, names(screen))
        screen.list().tapRow(theirs.first().userName)
        // In this read-only list, tapping a row starts no screen.
        assertNull(Run.next())
    }

    @Test
    fun j17MerchantDetailAndItsSixEntries() {
        Run.signIn("alvavo01", "123456")
        val list = Run.start(MerchantManageActivity::class.java).list()
        list.scrollToEnd()
        list.tapRow("杭州味道小馆商贸有限公司")
        val detail = Run.next() as MerchantDetailActivity
        val d = api { RetrofitClient.newApiService.getMerchantDetail("20001") }
        // The detail labels are compared in order: the name, the agent as 1001/ followed by
        // agentName, the id, the salesman, and the wx and ali merchant ids from getMerchantDetail.
        assertEquals(listOf("杭州味道小馆商贸有限公司", "1001/${d.agentName}", "20001", "张三", d.wxMchId, d.aliMchId),
            listOf(R.id.tv_header, R.id.tv_agent, R.id.tv_merchant_id, R.id.tv_salesman, R.id.tv_wx_mchId, R.id.tv_ali_mchId)
                .map { detail.text(it) })

        detail.tap(R.id.tv_merchant_detail)
        val web = Run.next() as BoseWebActivity
        assertEquals("http://bankagent.example?isApp=1&time=T&currentUserId=1001&currentUserRole=1#/merchantInfo?type=3&userId=20001&merchantType=3",
            web.webUrl())
        for ((entry, screen) in listOf(R.id.tv_merchant_acount to MerchantAccountActivity::class.java,
                R.id.tv_salesman to MerchantSalesmanActivity::class.java, R.id.tv_store to StoreManagerActivity::class.java,
                R.id.tv_cash to CashManagerActivity::class.java, R.id.tv_rate to MerchantRateDetailActivity::class.java)) {
            detail.tap(entry)
            // Each entry must start exactly the paired activity class, checked one entry at a
            // time.
            assertEquals(screen, Run.next()!!.javaClass)
        }
    }

    @Test
    fun j18MerchantLoginAccount() {
        val detail = detailOf20001()
        detail.tap(R.id.tv_merchant_acount)
        val account = Run.next() as MerchantAccountActivity
        val d = api { RetrofitClient.newApiService.getMerchantDetail("20001") }
        assertEquals("m20001", d.loginName)
        // The account screen shows 老板 as the account type, with loginName and passWord exactly as
        // getMerchantDetail returns them.
        assertEquals(listOf("商户账号", "老板", d.loginName, d.passWord),
            listOf(R.id.tv_header, R.id.tv_account_type, R.id.tv_login_name, R.id.tv_login_pwd).map { account.text(it) })
    }

    /** From the merchant's detail to the salesman edit screen, a new salesman picked from the list, saved. */
    private fun pickSalesman(detail: MerchantDetailActivity, name: String): Pair<MerchantSalesmanActivity, MerchantSalesmanEditActivity> {
        detail.tap(R.id.tv_salesman)
        val salesman = Run.next() as MerchantSalesmanActivity
        salesman.tap(R.id.tv_more)
        val edit = Run.next() as MerchantSalesmanEditActivity
        edit.tap(R.id.tv_salesman_new)
        // The new salesman is picked by name from the list in the dialog that tv_salesman_new
        // opens.
        dialog().findViewById<RecyclerView>(R.id.recyclerview).tapRow(name)
        // The picked name must show on the edit screen before bt_save is pressed.
        assertEquals(name, edit.text(R.id.tv_salesman_new))
        edit.tap(R.id.bt_save)
        // Both screens are returned, so the caller can check whether each closes after the save.
        return salesman to edit
    }

    @Test
    fun j19ChangeTheMerchantsSalesmanAndTheDetailShowsIt() {
        val detail = detailOf20001()
        assertEquals("张三", detail.text(R.id.tv_salesman))
        val (salesman, edit) = pickSalesman(detail, "李四")
        // The salesman screen still shows the old salesman while the edit screen is open above it.
        assertEquals(listOf("所属业务员", "张三", "修改业务员"), listOf(R.id.tv_header, R.id.tv_salesman, R.id.tv_more).map { salesman.text(it) })
        assertEquals("张三", edit.text(R.id.tv_salesman_old))
        assertEquals("修改成功", Run.toast())
        pass(1800)
        // After pass(1800), a successful save must have closed both the edit and salesman screens.
        assertTrue(edit.isFinishing && salesman.isFinishing)
        // Back on the detail screen, the new salesman must be shown.
        assertEquals("李四", detail.text(R.id.tv_salesman))
    }

    @Test
    fun aStoppedSalesmanIsRefusedWithTheServersMessage() {
        val detail = detailOf20001()
        // This salesman is expected to make the server refuse the save.
        val (_, edit) = pickSalesman(detail, "王五")
        // The toast shows the server's refusal message.
        assertEquals("该业务员已停用", Run.toast())
        pass(1800)
        // On refusal, the edit screen stays open and the detail keeps the old salesman.
        assertFalse(edit.isFinishing)
        assertEquals("张三", detail.text(R.id.tv_salesman))
    }

    @Test
    fun j16AFailedPageLoadsAgainOnRetry() {
        Run.signIn("alvavo01", "123456")
        val screen = Run.start(MerchantManageActivity::class.java)
        Run.failNextPageThenRetry(screen.list())
        screen.list().scrollToEnd()
        // After the retry, both pages must be in order, with no row missing or repeated.
        assertEquals(merchants(null, "", 0).map { it.userName }, names(screen))
    }
}

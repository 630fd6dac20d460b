/*
 * Covers sub-agents: the list with sorting, search and paging, the detail screens, the add and
 * edit forms, and the refusals for users without the right to use them. Expected lists are read
 * from the API with the same sort arguments, and rows are compared by the name before the first
 * space. fillNewAgent drives the full add form: text fields, a region picker dialog, and a
 * separate validity screen whose result is passed back by hand. Each test starts fresh, and paging
 * tests scroll the list to load the second page before comparing.
 */
package com.alvavo.dailypayagent.home

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.view.ViewGroup
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.act.home.AgentDataEditActivity
import com.alvavo.dailypayagent.act.home.AgentDetailActivity
import com.alvavo.dailypayagent.act.home.AgentDetailDataActivity
import com.alvavo.dailypayagent.act.home.AgentManageActivity
import com.alvavo.dailypayagent.act.home.AgentUseTimeEditActivity
import com.alvavo.dailypayagent.fragment.HomeFragment
import com.alvavo.dailypayagent.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J13-J15: sub-agents: the list with sort, search and paging, the detail, adding and editing. */
@RunWith(RobolectricTestRunner::class)
class SubAgentTest {
    @Before
    fun setUp() = Run.fresh()

    /**
     * Opens the sub-agent screen from the home tab, as a user would. single() fails unless exactly
     * one HomeFragment is attached, and the pass after starting lets the fragment lay out before
     * its view is used.
     */
    private fun agentsFromHome(name: String, sale: Boolean = false): View {
        Run.signIn(name, "123456", sale)
        val main = Run.start(MainActivity::class.java)
        pass()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        home.findViewById<View>(R.id.tv_agent_child).performClick()
        pass()
        return home
    }

    /**
     * Keeps each row's text up to the first space. A name that contains a space would therefore be
     * cut short.
     */
    private fun names(agents: AgentManageActivity) = agents.list().items().map { it.substringBefore(' ') }

    /** Both pages of the sub-agents, newest first, as the stand-in answers them. */
    private fun newestFirst() = api { RetrofitClient.newApiService.getAgentChildlist("", -1, -1, 1) }.items +
        api { RetrofitClient.newApiService.getAgentChildlist("", -1, -1, 2) }.items

    @Test
    fun j13SubAgentsListSortSearchAndPage() {
        agentsFromHome("alvavo01")
        val agents = Run.next() as AgentManageActivity
        val newestFirst = newestFirst()
        // There are 11 sub-agents but the first page holds 10. Only scrolling to the end loads the
        // 11th.
        assertEquals(11, newestFirst.size)
        assertEquals(10, names(agents).size)
        agents.list().scrollToEnd()
        assertEquals(newestFirst.map { it.agentName }, names(agents))

        agents.tap(R.id.tv_time_screen)
        popupList().tapRow("子商户数")
        agents.tap(R.id.tv_state_screen)
        popupList().tapRow("升序")
        // The expected order after picking the sort field and the ascending order is read from the
        // API, passing 2 and 1 as its sort arguments, over both pages.
        val fewestMerchantsFirst = api { RetrofitClient.newApiService.getAgentChildlist("", 2, 1, 1) }.items +
            api { RetrofitClient.newApiService.getAgentChildlist("", 2, 1, 2) }.items
        agents.list().scrollToEnd()
        assertEquals(fewestMerchantsFirst.map { it.agentName }, names(agents))

        agents.tap(R.id.tv_search)
        agents.type(R.id.et_serch, "滨江")
        // The search runs only when the keyboard's search action is sent, and it narrows the list
        // to one agent.
        agents.findViewById<EditText>(R.id.et_serch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pass()
        assertEquals(listOf("杭州滨江子代理"), names(agents))
    }

    @Test
    fun theNextPageFollowsTheShownListNotAnUnsubmittedSearchText() {
        agentsFromHome("alvavo01")
        val agents = Run.next() as AgentManageActivity
        val newestFirst = newestFirst()
        agents.tap(R.id.tv_search)
        agents.type(R.id.et_serch, "滨江")
        agents.list().scrollToEnd()
        assertEquals(newestFirst.map { it.agentName }, names(agents))
    }

    @Test
    fun aSalesmanIsRefusedTheSubAgentScreen() {
        // Signing in with the sales flag makes the home entry show a refusal toast, and no screen
        // opens.
        agentsFromHome("10010001", sale = true)
        assertEquals("暂无权限", Run.toast())
        assertNull(Run.next())
    }

    @Test
    fun j14SubAgentDetailAndItsData() {
        Run.signIn("alvavo01", "123456")
        val agents = Run.start(AgentManageActivity::class.java)
        agents.list().tapRow("杭州滨江子代理")
        val detail = Run.next() as AgentDetailActivity
        assertEquals("杭州滨江子代理", detail.text(R.id.tv_header))
        assertEquals("1002", detail.text(R.id.tv_agent_id))

        detail.tap(R.id.tv_agent_data)
        val data = Run.next() as AgentDetailDataActivity
        val a = api { RetrofitClient.newApiService.getAgentDetail("1002") }
        val region = regionName(a.regionCodes!!)
        // The WeChat rate is shown as the stored value times 100 with two decimals. For example,
        // 0.003 shows as "0.30".
        assertEquals(listOf(a.company, a.contact, a.phone, region, a.address, a.loginName, a.password, "%.2f".format(a.wxRate * 100)),
            listOf(R.id.et_company_name, R.id.et_contacts, R.id.et_contacts_phone, R.id.et_region_code, R.id.et_adress_detail,
                R.id.et_login_account, R.id.et_login_pwd, R.id.et_wx_rate).map { data.text(it) })
        assertEquals("浙江省杭州市滨江区", region)
        // The validity period shows the first 10 characters of the start and end values joined by
        // the separator text.
        assertEquals("${a.startTime.take(10)}至${a.endTime.take(10)}", data.text(R.id.tv_use_time))
        assertEquals("有", data.text(R.id.tv_child_permission))
        assertEquals("使用中", data.text(R.id.tv_state))
    }

    /** The region's names, province first, as the address server gives them. */
    private fun regionName(code: String) = kotlinx.coroutines.runBlocking {
        // Reverses the address server's list so the province comes first, then joins the names
        // with no separator.
        RetrofitClient.adressApiService.getAdreeNameByCode(code).reversed().joinToString("") { it.areaName }
    }

    /** Fills the add form: texts, the region from the picker and a validity period from the validity screen. */
    private fun fillNewAgent(edit: AgentDataEditActivity, company: String, loginName: String): String {
        // Every rate field is given a number, so save can turn on once the region and validity are
        // set.
        mapOf(R.id.et_company_name to company, R.id.et_contacts to "钱七", R.id.et_contacts_phone to "13811112222",
            R.id.et_adress_detail to "文一西路1号", R.id.et_login_account to loginName, R.id.et_login_pwd to "654321",
            R.id.et_wx_rate to "0.30", R.id.et_ali_rate to "0.30", R.id.et_yl_jie_rate to "0.500", R.id.et_yl_dai_rate to "0.550",
            R.id.et_yun_little_rate to "0.30", R.id.et_yun_big_rate to "0.50").forEach { (id, text) -> edit.type(id, text) }

        edit.tap(R.id.et_region_code)
        // The same picker dialog's list is used for all three region levels, one tap per level.
        val picker = dialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)
        for (name in listOf("浙江省", "杭州市", "西湖区")) picker.tapRow(name)
        assertEquals("浙江省杭州市西湖区", edit.text(R.id.et_region_code))

        edit.tap(R.id.tv_use_time)
        val validity = Run.next() as AgentUseTimeEditActivity
        validity.tap(R.id.tv_end_time)
        val wheels = dialog().window!!.decorView
        // The first NumberPicker in the dialog's view tree is taken as the year wheel. Its value
        // is set to the maximum to move the end date later.
        val year = pickers(wheels).first()
        val from = year.value
        year.value = year.maxValue
        // NumberPicker.setValue does not notify the listener, so the change is reported by hand,
        // as a finger scroll would.
        shadowOf(year).onValueChangeListener.onValueChange(year, from, year.maxValue)
        tapText(wheels, "确认")
        // The period is read from the validity screen before saving, to compare it with what the
        // form shows afterwards.
        val period = "${validity.text(R.id.tv_start_time)}至${validity.text(R.id.tv_end_time)}"
        validity.tap(R.id.bt_save)
        assertTrue(validity.isFinishing)
        val request = shadowOf(edit).nextStartedActivityForResult.intent
        // The validity screen's result is copied by hand to the request the form started, so that
        // the form receives it.
        shadowOf(edit).receiveResult(request, shadowOf(validity).resultCode, shadowOf(validity).resultIntent)
        pass()
        assertEquals(period, edit.text(R.id.tv_use_time))
        return period
    }

    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun j15AddASubAgentWithRegionAndValidity() {
        Run.signIn("alvavo01", "123456")
        val agents = Run.start(AgentManageActivity::class.java)
        agents.tap(R.id.tv_more)
        val edit = Run.next() as AgentDataEditActivity
        assertEquals("新增子代理", edit.text(R.id.tv_header))
        val period = fillNewAgent(edit, "西溪新区代理", "xixi0001")
        assertTrue(edit.findViewById<Button>(R.id.bt_save).isEnabled)
        edit.tap(R.id.bt_save)
        assertEquals("新增成功", Run.toast())
        pass(1800)
        assertTrue(edit.isFinishing)
        // The list is newest first, so the added agent is expected at the top. Its data screen
        // shows the entered values, the chosen period and no add right.
        assertEquals("西溪新区代理", names(agents).first())

        agents.list().tapRow("西溪新区代理")
        (Run.next() as AgentDetailActivity).tap(R.id.tv_agent_data)
        val data = Run.next() as AgentDetailDataActivity
        assertEquals(listOf("钱七", "浙江省杭州市西湖区", "xixi0001", "0.30", period, "无"),
            listOf(R.id.et_contacts, R.id.et_region_code, R.id.et_login_account, R.id.et_wx_rate, R.id.tv_use_time,
                R.id.tv_child_permission).map { data.text(it) })
    }

    @Test
    fun addingWithATakenLoginNameShowsTheServersRefusal() {
        Run.signIn("alvavo01", "123456")
        Run.start(AgentManageActivity::class.java).tap(R.id.tv_more)
        val edit = Run.next() as AgentDataEditActivity
        // Uses a login name the server already holds, so saving shows the server's refusal and the
        // form stays open.
        fillNewAgent(edit, "重名代理", "subagent01")
        edit.tap(R.id.bt_save)
        assertEquals("登录账号已存在", Run.toast())
        pass(1800)
        assertFalse(edit.isFinishing)
    }

    @Test
    fun aRateWithNoNumberKeepsSaveOff() {
        Run.signIn("alvavo01", "123456")
        Run.start(AgentManageActivity::class.java).tap(R.id.tv_more)
        val edit = Run.next() as AgentDataEditActivity
        fillNewAgent(edit, "小数点代理", "dotagent01")
        // Unlike the merchant rate editor, this form keeps save off when a rate has no digits.
        edit.type(R.id.et_wx_rate, ".")
        assertFalse(edit.findViewById<Button>(R.id.bt_save).isEnabled)
    }

    @Test
    fun anAgentWithoutTheAddRightGetsNoAddForm() {
        Run.signIn("subagent02", "123456")
        // This agent lacks the right to add, so tapping add opens no screen.
        Run.start(AgentManageActivity::class.java).tap(R.id.tv_more)
        assertNull(Run.next())
    }

    @Test
    fun j15EditASubAgentAndItsDataShowsTheChange() {
        Run.signIn("alvavo01", "123456")
        val data = Run.start(AgentDetailDataActivity::class.java, mapOf("AgentID" to "1002"))
        data.tap(R.id.tv_more)
        val edit = Run.next() as AgentDataEditActivity
        assertEquals("编辑子代理资料", edit.text(R.id.tv_header))
        assertEquals(listOf("杭州滨江子代理", "王二", "浙江省杭州市滨江区"),
            listOf(R.id.et_company_name, R.id.et_contacts, R.id.et_region_code).map { edit.text(it) })
        edit.type(R.id.et_contacts, "王小二")
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        pass(1800)
        // A successful edit closes both the form and the data screen. A newly opened data screen
        // shows the saved contact.
        assertTrue(edit.isFinishing && data.isFinishing)
        assertEquals("王小二", Run.start(AgentDetailDataActivity::class.java, mapOf("AgentID" to "1002")).text(R.id.et_contacts))
    }

    @Test
    fun aValidityEndingOnItsStartIsRefusedByTheScreen() {
        // An end date equal to the start is refused on the screen itself, with no sign-in needed,
        // and the screen stays open.
        val validity = Run.start(AgentUseTimeEditActivity::class.java, mapOf("startTime" to "2030-01-01", "endTime" to "2030-01-01"))
        validity.tap(R.id.bt_save)
        assertEquals("截止时间不能小于等于起始时间", Run.toast())
        assertFalse(validity.isFinishing)
    }

    @Test
    fun j13AFailedPageLoadsAgainOnRetry() {
        agentsFromHome("alvavo01")
        val agents = Run.next() as AgentManageActivity
        Run.failNextPageThenRetry(agents.list())
        agents.list().scrollToEnd()
        // After one failed page load and its retry, all 11 agents are expected.
        assertEquals(11, names(agents).size)
    }
}

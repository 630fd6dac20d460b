/*
 * Checks a merchant's rate screen and its rate editor against the same API the app calls, so
 * expected rates are read from the API and not written into the tests. Each test signs in, opens
 * the rate screen, and moves through screens with tap, Run.next and pass. The edit button has
 * three outcomes: it opens the editor, it shows a dialog that only informs, or it shows a dialog
 * from which the editor is reached. The editing tests keep the rate screen open under the editor,
 * so they can check what it shows after a save succeeds or is refused.
 */
package com.alvavo.dailypayagent.home

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.home.MerchantDetailActivity
import com.alvavo.dailypayagent.act.home.MerchantRateDetailActivity
import com.alvavo.dailypayagent.act.home.MerchantRateEditActivity
import com.alvavo.dailypayagent.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J24-J25: a merchant's rates, the edit button's branches, and editing a rate. */
@RunWith(RobolectricTestRunner::class)
class MerchantRateTest {
    @Before
    fun setUp() = Run.fresh()

    private val rateViews = listOf(R.id.et_wx_rate, R.id.et_ali_rate, R.id.tv_yl_jie_rate_rate, R.id.tv_yld_rate,
        R.id.et_yun_little_rate, R.id.et_yun_big_rate)

    /**
     * Signs in as the given agent, then opens the rate screen with the merchant id passed in the
     * "UserId" extra.
     */
    private fun rates(agent: String, merchant: String): MerchantRateDetailActivity {
        Run.signIn(agent, "123456")
        return Run.start(MerchantRateDetailActivity::class.java, mapOf("UserId" to merchant))
    }

    @Test
    fun j24MerchantRatesAndTheEditButtonOpensTheEditor() {
        Run.signIn("alvavo01", "123456")
        val detail = Run.start(MerchantDetailActivity::class.java, mapOf("MerchantId" to "20001", "merchantName" to "味道小馆"))
        detail.tap(R.id.tv_rate)
        val screen = Run.next() as MerchantRateDetailActivity
        // The expected values come from the API call the screen's data comes through, so the test
        // holds for whatever rates the server keeps for merchant 20001.
        val r = api { RetrofitClient.newApiService.getMerchantRate("20001") }
        assertEquals(listOf(r.wechatRate, r.aliRate, r.debitCardRate, r.creditCardRate, r.unionRateMin, r.unionRateMax),
            rateViews.map { screen.text(it) })
        assertEquals(listOf("商户费率", "D+1 结算", "修改费率"), listOf(R.id.tv_header, R.id.tv_title1, R.id.tv_more).map { screen.text(it) })
        screen.tap(R.id.tv_more)
        // The !! makes the test fail with an exception if no screen was started.
        assertEquals(MerchantRateEditActivity::class.java, Run.next()!!.javaClass)
    }

    @Test
    fun anOfficialChannelMerchantsRateOnlyATopOemAgentMayEditAfterAReminder() {
        // Merchant 20004 shows a different settlement title. For this agent the dialog has one
        // button, and confirming it must not open the editor.
        val info = rates("alvavo01", "20004")
        assertEquals("D+0 官方结算", info.text(R.id.tv_title1))
        info.tap(R.id.tv_more)
        val notice = dialog()
        assertEquals(listOf("特别提醒", info.getString(R.string.rate_remind), "确定"), Run.texts(notice.window!!.decorView))
        notice.findViewById<View>(R.id.btnConfirm).performClick()
        // Lets posted work and app calls finish before checking that no screen was started.
        pass()
        assertNull(Run.next())

        // For this agent and merchant the dialog has two buttons, and the test expects the button
        // with id btnCancel to lead to the editor.
        val oem = rates("oemagent01", "20302")
        oem.tap(R.id.tv_more)
        val remind = dialog()
        assertEquals(listOf("调整费率提醒", oem.getString(R.string.oem_rate_remind), "继续修改", "暂不修改"),
            Run.texts(remind.window!!.decorView))
        remind.findViewById<View>(R.id.btnCancel).performClick()
        pass()
        assertEquals(MerchantRateEditActivity::class.java, Run.next()!!.javaClass)
    }

    /**
     * Returns the editor together with the rate screen that opened it, so a test can check that
     * screen after the editor closes.
     */
    private fun editor(): Pair<MerchantRateDetailActivity, MerchantRateEditActivity> {
        val screen = rates("alvavo01", "20001")
        screen.tap(R.id.tv_more)
        return screen to Run.next() as MerchantRateEditActivity
    }

    @Test
    fun j25EditTheWechatRateAndTheRatesShowIt() {
        val (screen, edit) = editor()
        assertEquals("修改费率", edit.text(R.id.tv_header))
        // The editor shows the current rates as hints. Here both are 0.38 before any edit.
        assertEquals(listOf("0.38", "0.38"), listOf(R.id.et_wx_rate, R.id.et_ali_rate).map { edit.findViewById<EditText>(it).hint.toString() })
        edit.type(R.id.et_wx_rate, "0.45")
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        // The editor is expected to finish only after 1800 ms of looper time, so the clock is
        // advanced that far before checking isFinishing.
        pass(1800)
        assertTrue(edit.isFinishing)
        // Only the WeChat rate changes from 0.38 to 0.45, and the other shown rates keep their
        // values.
        assertEquals(listOf("0.45", "0.38", "0.38", "0.60"),
            listOf(R.id.et_wx_rate, R.id.et_ali_rate, R.id.et_yun_little_rate, R.id.et_yun_big_rate).map { screen.text(it) })
    }

    @Test
    fun aRateWithNoNumberKeepsTheCurrentRateAndTheOthersAreSaved() {
        val (screen, edit) = editor()
        // "." has no digits. The test expects that field to keep 0.38 while the other field's 0.40
        // is still saved.
        edit.type(R.id.et_wx_rate, ".")
        edit.type(R.id.et_ali_rate, "0.40")
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        pass(1800)
        assertEquals(listOf("0.38", "0.40"), listOf(R.id.et_wx_rate, R.id.et_ali_rate).map { screen.text(it) })
    }

    @Test
    fun aRateBelowTheAgentsIsRefusedWithTheServersMessageAndCanBeRetried() {
        val (screen, edit) = editor()
        edit.type(R.id.et_wx_rate, "0.10")
        edit.tap(R.id.bt_save)
        // The server's refusal is shown as it stands, including the 0.20 floor. Save is enabled
        // again so the user can retry, the editor stays open, and the rate screen keeps 0.38.
        assertEquals("微信费率不能低于代理商签约费率 0.20", Run.toast())
        assertTrue(edit.findViewById<Button>(R.id.bt_save).isEnabled)
        pass(1800)
        assertFalse(edit.isFinishing)
        assertEquals("0.38", screen.text(R.id.et_wx_rate))
    }
}

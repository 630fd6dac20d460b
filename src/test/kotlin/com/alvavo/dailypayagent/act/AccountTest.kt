/*
 * Drives the login screen and the screens it leads to under Robolectric, and checks which screen
 * the app starts next and what UserInfoStore holds afterwards. The two private helpers fill the
 * login form as a user does, in password or phone-code mode and as agent or salesman, and leave
 * the following screen for Run.next to fetch. Other tests first change the server's data (expired
 * access tokens, a reset, a stopped agent, a stored login for a stopped account) and then open a
 * screen to see how the app answers a 401 or a refusal. Every test starts from Run.fresh, so
 * logins and preferences from earlier tests do not carry over.
 */
package com.alvavo.dailypayagent.act

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.Screens.click
import com.alvavo.dailypayagent.act.Screens.type
import com.alvavo.dailypayagent.act.home.MerchantRateDetailActivity
import com.alvavo.dailypayagent.act.home.MerchantRateEditActivity
import com.alvavo.dailypayagent.act.operation.RemitListActivity
import com.alvavo.dailypayagent.act.person.SetttingActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** J1–J7, N2–N4: signing in and out, help, agreements, consent, token and session checks. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Resets the server to its seed and clears utilcodex's SharedPreferences before every test, so
     * a stored login or token from an earlier test cannot satisfy a check here.
     */
    @Before
    fun setUp() = Run.fresh()

    /**
     * Returns the login screen rather than the next one, so a test can keep typing into it after a
     * refused attempt; it asserts nothing about success itself.
     */
    private fun login(name: String, pwd: String, sale: Boolean = false): LoginActivity {
        val login = Run.start(LoginActivity::class.java)
        // The salesman switch is tapped before the fields are filled, in the order a user follows.
        if (sale) login.findViewById<View>(R.id.bt_type_business).performClick()
        type(login, R.id.et_loginname, name)
        type(login, R.id.et_loginpwd, pwd)
        // click settles the looper, so any toast or started screen is already in place when this
        // returns.
        click(login, R.id.tv_login)
        return login
    }

    /** Phone mode: asks for a code, types the one the SMS stand-in issued and logs in. */
    private fun phoneLogin(phone: String, sale: Boolean = false): LoginActivity {
        val login = Run.start(LoginActivity::class.java)
        if (sale) login.findViewById<View>(R.id.bt_type_business).performClick()
        // Phone mode is switched on first, because the same et_loginname field then takes the
        // phone number.
        click(login, R.id.tv_phone_acount)
        type(login, R.id.et_loginname, phone)
        click(login, R.id.tv_send_yzm)
        // The code is read only after tv_send_yzm has settled; when the server issued none for
        // this phone an empty code is typed and the login fails.
        type(login, R.id.et_loginpwd, Run.server.smsCode(phone) ?: "")
        click(login, R.id.tv_login)
        return login
    }

    @Test
    fun j1_passwordLoginAsAgentAndAsSalesmanOpensMain() {
        // Both accounts sign in one after the other without a reset, so the second pass checks
        // that the stored user is then the salesman, with role 2 instead of 1.
        for ((name, sale) in listOf("alvavo01" to false, "10010001" to true)) {
            login(name, "123456", sale)
            val main = Run.next()!!
            assertTrue(main is MainActivity)
            assertEquals(name, UserInfoStore.userInfo!!.userAccount)
            assertEquals(if (sale) 2 else 1, UserInfoStore.userInfo!!.userRole)
            // Tab index 3 is the fourth tab; its texts include the signed-in account name as well
            // as the four tab labels.
            Screens.tab(main, 3)
            assertTrue(Run.texts(main).containsAll(listOf("工作平台", "运营工具", "数据统计", "个人中心", name)))
        }
    }

    @Test
    fun j1_wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() {
        val login = login("alvavo01", "654321")
        assertEquals("用户名或密码错误", Run.toast())
        assertFalse(UserInfoStore.isLogin())
        // The empty-field checks reuse the screen left by the failed attempt, so each toast read
        // is the newest one.
        type(login, R.id.et_loginname, "")
        click(login, R.id.tv_login)
        assertEquals("请输入账号", Run.toast())
        type(login, R.id.et_loginname, "alvavo01")
        type(login, R.id.et_loginpwd, "")
        click(login, R.id.tv_login)
        assertEquals("请输入密码", Run.toast())
        // Run.next drains every started screen, so null means none of the three attempts opened
        // anything.
        assertNull(Run.next())
    }

    @Test
    fun j2_phoneAndSmsCodeLoginOpensMain() {
        phoneLogin("13800000002")
        assertTrue(Run.next() is MainActivity)
        assertEquals("subagent01", UserInfoStore.userInfo!!.userAccount)
    }

    @Test
    fun j2_salesmanWithOnePhoneAccountAndTheCodeChecks() {
        phoneLogin("13900000001", sale = true)       // one salesman account: chosen for him
        assertTrue(Run.next() is MainActivity)
        assertEquals("10010001", UserInfoStore.userInfo!!.userAccount)
        assertEquals(2, UserInfoStore.userInfo!!.userRole)

        // Only the local login is cleared; the server keeps its state for the second half.
        UserInfoStore.clearUserInfo()
        val login = Run.start(LoginActivity::class.java)
        click(login, R.id.tv_phone_acount)
        type(login, R.id.et_loginname, "1380000")       // not a mobile number: no code is asked for
        click(login, R.id.tv_send_yzm)
        assertEquals("请输入正确的手机号码", Run.toast())
        type(login, R.id.et_loginname, "13800000009")   // no agent account on this phone
        click(login, R.id.tv_send_yzm)
        assertEquals("该手机号未绑定代理商账户", Run.toast())
        type(login, R.id.et_loginname, "13800000002")
        click(login, R.id.tv_send_yzm)
        val code = Run.server.smsCode("13800000002")!!
        // Types a code sure to differ from the issued one: if the server issued 000000, 111111 is
        // typed, otherwise 000000.
        type(login, R.id.et_loginpwd, if (code == "000000") "111111" else "000000")
        click(login, R.id.tv_login)
        assertEquals("验证码错误", Run.toast())
        assertFalse(UserInfoStore.isLogin())
    }

    @Test
    fun j3_chooseOneOfSeveralAccounts() {
        // This phone has several accounts, so the app opens the choice screen instead of the main
        // screen.
        phoneLogin("13800000001")
        val chose = Run.next()!!
        assertTrue(chose is LoginChoseActivity)
        assertTrue(Run.texts(chose).containsAll(listOf("alvavo01", "subagent02")))
        val list = chose.findViewById<RecyclerView>(R.id.recyclerview)
        // Finds the row by its texts rather than assuming an order; each view holder must exist,
        // so all rows have to be laid out.
        val i = (0 until list.adapter!!.itemCount).first {
            Run.texts(list.findViewHolderForAdapterPosition(it)!!.itemView).contains("subagent02")
        }
        Screens.row(list, i)
        // Run.settle only runs tasks already due, so the looper clock is moved on 1.8 s to let
        // anything the choice screen posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800))
        assertTrue(Run.next() is MainActivity)
        assertEquals("subagent02", UserInfoStore.userInfo!!.userAccount)
        assertEquals("1003", UserInfoStore.userInfo!!.userId)
    }

    @Test
    fun j4_helpCallsTheHotline() {
        // Granted before the help screen opens, so the call can start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(Run.start(LoginActivity::class.java), R.id.tv_help)
        val help = Run.next()!!
        assertTrue(help is AcountHelperActivity)
        click(help, R.id.tv_callphones)
        assertTrue(Screens.dialogTexts().any { it.contains("400-000-0000") })
        Screens.confirm()
        // Read directly, not through Run.next: an ACTION_CALL intent names no component, which
        // Run.show needs.
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-000-0000", call.dataString)
    }

    @Test
    fun j5_agreementAndPrivacyPagesOpen() {
        val login = Run.start(LoginActivity::class.java)
        for ((id, title, url) in listOf(Triple(R.id.tv_privacy_xy, "用户协议", R.string.tips_xy),
                Triple(R.id.tv_privacy_ys, "隐私政策", R.string.tips_ys))) {
            click(login, id)
            val web = Run.next()!!
            assertTrue(web is BoseWebActivity)
            assertEquals(title, Screens.text(web, R.id.tv_header))
            // The web view must have loaded the URL held in the matching string resource.
            assertEquals(login.getString(url), shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    @Test
    fun j6_privacyConsentShowsOnFirstLaunchOnly() {
        Run.start(LoginActivity::class.java)
        assertTrue(Screens.dialogTexts().any { it.contains("《用户协议》") })
        // Agreeing closes the dialog and writes false under isFirstUse in the file of the same
        // name, checked below.
        click(Screens.dialog()!!.findViewById<View>(R.id.tv_agree))
        assertNull(Screens.dialog())
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Context.MODE_PRIVATE)
        assertFalse(sp.getBoolean("isFirstUse", true))
        Run.start(LoginActivity::class.java)
        assertNull(Screens.dialog())
    }

    @Test
    fun j7_logoutFromSettings() {
        // Signs in through the view model, skipping the login screen, since only logout is under
        // test.
        Run.signIn("alvavo01", "123456")
        val main = Run.start(MainActivity::class.java)
        Screens.tab(main, 3)
        click(main, R.id.tv_setting)
        val setting = Run.next()!!
        assertTrue(setting is SetttingActivity)
        click(setting, R.id.bt_login_out)
        Screens.confirm()
        assertTrue(Run.next() is LoginActivity)
        // Logging out finishes both the main and the settings screen and leaves an empty token.
        assertTrue(main.isFinishing && setting.isFinishing)
        assertFalse(UserInfoStore.isLogin())
        assertEquals("", UserInfoStore.token)
    }

    @Test
    fun n2_expiredTokenIsRefreshedAndAFailedRefreshSendsToLogin() {
        Run.signIn("alvavo01", "123456")
        val before = UserInfoStore.token
        Run.server.expireAccessTokens()
        val remits = Run.start(RemitListActivity::class.java)   // a list screen: its first call answers 401
        // A changed token shows the app refreshed after the 401 and retried; the filled list and
        // hidden reload view show the retry succeeded.
        assertNotEquals(before, UserInfoStore.token)
        assertTrue(remits.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount > 0)
        assertFalse(remits.findViewById<View>(R.id.reloadView).isShown)
        assertNull(Run.next())

        // After the reset no refresh token is known either, so the refresh fails and the app sends
        // the user to login.
        Run.server.reset()                                       // every token and refresh token is gone
        Run.start(RemitListActivity::class.java)
        assertTrue(Run.next() is LoginActivity)
        assertFalse(UserInfoStore.isLogin())
    }

    @Test
    fun n2_aRequestRefusedAfterTheTokenRefreshShowsTheServersMessage() {
        Run.signIn("alvavo01", "123456")
        click(Run.start(MerchantRateDetailActivity::class.java, mapOf("UserId" to "20001")), R.id.tv_more)
        val edit = Run.next() as MerchantRateEditActivity
        // Expired only after the edit screen opened, so the save is the first call to get a 401.
        Run.server.expireAccessTokens()                          // the save answers 401, the retry a refusal
        type(edit, R.id.et_wx_rate, "0.10")
        click(edit, R.id.bt_save)
        assertEquals("微信费率不能低于代理商签约费率 0.20", Run.toast())
        // The save button is enabled again after the refusal, so the user can correct the rate.
        assertTrue(edit.findViewById<View>(R.id.bt_save).isEnabled)
    }

    @Test
    fun n2_aScreenSentToLoginDoesNotSendThereAgainWhenRecreated() {
        Run.signIn("alvavo01", "123456")
        Run.server.db.agent(1001)!!.state = false                // the account is stopped: its next call answers -1001
        // Screens.open keeps the controller so the same screen can be recreated below.
        val screen = Screens.open(RemitListActivity::class.java)
        Run.settle()
        assertTrue(Run.next() is LoginActivity)
        screen.recreate()
        Run.settle()
        // Run.next above drained the first login start, so null means the recreated screen started
        // none.
        assertNull(Run.next())
    }

    @Test
    fun n2_aReleaseBuildWritesNoRequestOrResponseToTheLog() {   // the manifest is not debuggable
        Run.signIn("alvavo01", "123456")
        // Nothing at all may have been logged under the RetrofitClient tag during sign-in.
        assertTrue(ShadowLog.getLogsForTag("RetrofitClient").isEmpty())
    }

    @Test
    fun n3_singleLoginCheckAtSplashAndMain() {
        val app = RuntimeEnvironment.getApplication()
        Run.signIn("alvavo01", "123456")
        // The launcher intent opens the splash screen, which with a valid login goes on to the
        // main screen.
        Run.show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(Run.next() is MainActivity)

        // a login kept on the device for an account that has since been stopped
        UserInfoStore.userInfo = UserInfo(3, "已停用三级代理", 1, "13800000005", "disabled01", "1005", 1, 505)
        Run.show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(Run.next() is LoginActivity)
        assertFalse(UserInfoStore.isLogin())

        // Stored again because the previous check cleared it; this time the main screen's own
        // check must catch it.
        UserInfoStore.userInfo = UserInfo(3, "已停用三级代理", 1, "13800000005", "disabled01", "1005", 1, 505)
        Run.start(MainActivity::class.java)
        assertTrue(Run.next() is LoginActivity)
        assertFalse(UserInfoStore.isLogin())
    }

    @Test
    fun n4_oemStyleSetsTheThemeAndTabIcons() {
        val app = RuntimeEnvironment.getApplication()
        Run.signIn("oemagent01", "123456")
        val splash = Run.show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as SplashActivity
        // Takes the screen the splash started, so the Run.next below sees only what getOEMSetting
        // starts.
        Run.next()
        try {
            splash.mViewModel.getOEMSetting("2")    // as an OEM build of brand 2 does at start
            Run.settle()
            val main = Run.next()!!
            assertTrue(main is MainActivity)
            assertEquals(2, Constant.type)
            assertEquals(R.drawable.main_home_normal2, Constant.homeTrue)
            // The header colour comes from the theme's mainHeader attribute, which brand 2 must
            // set to green.
            val header = main.obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).getColor(0, 0)
            assertEquals(ContextCompat.getColor(main, R.color.green), header)
        } finally {
            // Runs in finally, so setColor(4) is called even when an assertion above fails.
            splash.setColor(4)
        }
    }
}

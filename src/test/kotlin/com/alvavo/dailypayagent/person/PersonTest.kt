/*
 * Runs the Person tab's flows end to end against the stub server: account and avatar, phone
 * change, password change and reset, rates, salesmen, version check and update, and web entries.
 * Most tests sign in, open MainActivity on tab 3 and follow screens through open(), which clicks
 * an entry and takes the next started activity. Results are checked by toasts, dialog texts,
 * rendered texts and a fresh sign-in that reads the server again. Screens that finish after a
 * delay are moved on with pass(), which advances the main looper's clock.
 */
package com.alvavo.dailypayagent.person

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.LoginActivity
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.act.Screens
import com.alvavo.dailypayagent.act.Screens.click
import com.alvavo.dailypayagent.act.Screens.text
import com.alvavo.dailypayagent.act.Screens.type
import com.alvavo.dailypayagent.act.person.AddSalsmanActivity
import com.alvavo.dailypayagent.act.person.ContractDefaultRateActivity
import com.alvavo.dailypayagent.act.person.ContractRateActivity
import com.alvavo.dailypayagent.act.person.NewPwdEditActivity
import com.alvavo.dailypayagent.act.person.PersonalCountActivity
import com.alvavo.dailypayagent.act.person.SalsmanDetailActivity
import com.alvavo.dailypayagent.act.person.SalsmanManagerActivity
import com.alvavo.dailypayagent.act.person.SetttingActivity
import com.alvavo.dailypayagent.act.person.UpdateRateActivity
import com.alvavo.dailypayagent.act.person.VerifyNewPhoneActivity
import com.alvavo.dailypayagent.act.person.VerifyOldPhoneActivity
import com.alvavo.dailypayagent.act.person.VerifyPwdActivity
import com.alvavo.dailypayagent.act.person.VerifyPwdByPhoneActivity
import com.alvavo.dailypayagent.act.person.VersionActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.net.RetrofitClient
import com.flyco.tablayout.SlidingTabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** J43–J58, N1: the Person tab and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class PersonTest {
    @Before
    fun setUp() = Run.fresh()

    /**
     * The Robolectric application, used for permissions, the package manager, popups and started
     * activities.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in and opens the main screen on its Person tab. */
    private fun personTab(name: String = "alvavo01", sale: Boolean = false): MainActivity {
        Run.signIn(name, "123456", sale)
        val main = Run.start(MainActivity::class.java)
        Screens.tab(main, 3)
        return main
    }

    /**
     * Clicks an entry and returns the activity it started. !! fails if nothing was started.
     */
    private fun open(main: Activity, entry: Int): Activity { click(main, entry); return Run.next()!! }

    /**
     * Advances the main looper's clock by ms and runs the delayed tasks that fall due, such as the
     * delayed finish of a screen.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * True only when the view and all its ancestors are visible.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    // ------------------------------------------------------------ account info, avatar, phone

    @Test
    fun j43_accountInfoInTheTabHeaderAndOnTheAccountScreen() {
        val main = personTab()
        // The header shows the account name and the phone masked to 138****0001.
        assertTrue(Run.texts(main).containsAll(listOf("alvavo01", "138****0001")))
        val account = open(main, R.id.iv_person_top_bg)
        assertTrue(account is PersonalCountActivity)
        assertEquals("138****0001", text(account, R.id.tv_news_time))
        assertEquals("更换绑定手机号", text(account, R.id.tv_phone_title))
    }

    /**
     * Native graphics mode makes getPixel return the pixels actually drawn, which the loop below
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j44_avatarTakenWithTheCameraIsUploadedAndShown() {
        // With the camera permission granted, choosing the camera item goes straight to the camera
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val account = open(personTab(), R.id.iv_person_top_bg)
        click(account, R.id.tv_iamge_header)
        val list = (Screens.dialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)     // 拍照
        val camera = shadowOf(account).nextStartedActivityForResult.intent
        val photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The camera answers RESULT_OK with a red 64×64 bitmap in the "data" extra.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        val avatar = account.findViewById<ImageView>(R.id.iv_image)
        // The upload and the image load finish asynchronously, so the check is polled up to 40
        // times. It passes once the centre pixel is almost pure red: red above 0xF0, green and
        // blue below 0x10.
        repeat(40) {
            Run.settle()
            val pixel = (avatar.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }
            if (pixel != null && Color.red(pixel) > 0xF0 && Color.green(pixel) < 0x10 && Color.blue(pixel) < 0x10) return
            Thread.sleep(100)
        }
        throw AssertionError("the uploaded picture was not shown")
    }

    @Test
    fun j44_aPhotoThatComesBackToARecreatedAccountScreenIsStillUploaded() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Run.signIn("alvavo01", "123456")
        val screen = Screens.open(PersonalCountActivity::class.java)
        click(screen.get(), R.id.tv_iamge_header)
        val list = (Screens.dialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)     // 拍照
        val camera = shadowOf(screen.get()).nextStartedActivityForResult.intent
        // The screen is recreated between the camera start and its result. The result therefore
        // reaches a new instance, which must still upload the photo.
        screen.recreate()
        val account = screen.get()
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)))
        Run.settle()
        // The uploaded URL must begin with the server base from the dailypay.server property,
        // followed by /static/uploads/.
        assertTrue(account.mViewModel.mImageUrlResult.value!!.startsWith(System.getProperty("dailypay.server") + "/static/uploads/"))
    }

    @Test
    fun j45_changeThePhoneAndTheNewPhoneShows() {
        Run.signIn("alvavo01", "123456")
        // Screens.open returns a controller, so that the main screen can later be paused and
        // resumed.
        val main = Screens.open(MainActivity::class.java)
        Screens.tab(main.get(), 3)
        val account = open(main.get(), R.id.iv_person_top_bg)
        val old = open(account, R.id.tv_phone_title)
        assertTrue(old is VerifyOldPhoneActivity)
        type(old, R.id.et_oldphone, "13800000001")
        val new = open(old, R.id.bt_next)
        assertTrue(new is VerifyNewPhoneActivity)
        type(new, R.id.et_newphone, "13800000099")
        click(new, R.id.tv_send_yzm)
        // The code is read from the server's record for the new number.
        type(new, R.id.et_code, Run.server.smsCode("13800000099")!!)
        click(new, R.id.bt_next)
        // Both verification screens finish after a delay. Advancing 1800 ms lets that delay run.
        pass(1800)
        assertTrue(new.isFinishing && old.isFinishing)

        main.pause().resume()                             // back on the Person tab
        assertTrue(Run.texts(main.get()).contains("138****0099"))
        // Clearing local user info and signing in again proves the server stored the new phone,
        // not only the local cache.
        UserInfoStore.clearUserInfo()
        Run.signIn("alvavo01", "123456")                  // a later read from the server
        assertEquals("13800000099", UserInfoStore.userInfo!!.phoneNumber)
    }

    @Test
    fun j45_wrongOldPhoneOrCodeIsRefused() {
        Run.signIn("alvavo01", "123456")
        // The old-phone screen is started directly, with its "Phone" extra set to the number on
        // file.
        val old = Run.start(VerifyOldPhoneActivity::class.java, mapOf("Phone" to "13800000001"))
        type(old, R.id.et_oldphone, "13800000002")
        click(old, R.id.bt_next)
        assertEquals("验证失败，旧手机号填写错误", Run.toast())
        // A wrong old phone opens no next screen.
        assertNull(Run.next())
        val new = Run.start(VerifyNewPhoneActivity::class.java, mapOf("Type" to "Change"))
        type(new, R.id.et_newphone, "13800000099")
        click(new, R.id.tv_send_yzm)
        val code = Run.server.smsCode("13800000099")!!
        // The typed code always differs from the real one: "111111" when the real code is
        // "000000", "000000" otherwise.
        type(new, R.id.et_code, if (code == "000000") "111111" else "000000")
        click(new, R.id.bt_next)
        assertEquals("验证码错误", Run.toast())
        // A refused code leaves the stored phone unchanged.
        assertEquals("13800000001", UserInfoStore.userInfo!!.phoneNumber)
    }

    // ------------------------------------------------------------ password

    private fun setNewPassword(edit: Activity, pwd: String) {
        assertTrue(edit is NewPwdEditActivity)
        type(edit, R.id.etNewPwd, pwd)
        type(edit, R.id.etNewPwd1, pwd)
        click(edit, R.id.btnSave)
        pass(2000)
    }

    /** Logs in on the login screen; true when the main screen opened. */
    private fun logsIn(name: String, pwd: String, sale: Boolean = false): Boolean {
        // The loop body is empty: each call removes one queued activity until none is left, so
        // Run.next() below sees only this login's result.
        while (shadowOf(app).nextStartedActivity != null) Unit     // screens started before this login
        val login = Run.start(LoginActivity::class.java)
        // This button switches the login screen to the salesman login.
        if (sale) login.findViewById<View>(R.id.bt_type_business).performClick()
        type(login, R.id.et_loginname, name)
        type(login, R.id.et_loginpwd, pwd)
        click(login, R.id.tv_login)
        return Run.next() is MainActivity
    }

    @Test
    fun j46_changePasswordWithTheOldOne() {
        val setting = open(personTab(), R.id.tv_setting)
        assertTrue(setting is SetttingActivity)
        val verify = open(setting, R.id.tv_update_pwd)
        assertTrue(verify is VerifyPwdActivity)
        type(verify, R.id.etOldPwd, "123456")
        setNewPassword(open(verify, R.id.btnSave), "abc12345")
        // After the change, the app returns to the login screen and is signed out.
        assertTrue(Run.next() is LoginActivity)
        assertFalse(UserInfoStore.isLogin())
        // The old password must fail and the new one must work.
        assertFalse(logsIn("alvavo01", "123456"))
        assertTrue(logsIn("alvavo01", "abc12345"))
    }

    @Test
    fun j46_wrongOldPasswordIsRefusedAndASalesmanChangesHis() {
        Run.signIn("10010001", "123456", sale = true)
        val verify = Run.start(VerifyPwdActivity::class.java)
        type(verify, R.id.etOldPwd, "000000")
        click(verify, R.id.btnSave)
        assertEquals("原密码错误", Run.toast())
        // A wrong old password opens no next screen.
        assertNull(Run.next())
        type(verify, R.id.etOldPwd, "123456")
        setNewPassword(open(verify, R.id.btnSave), "abc12345")
        assertTrue(logsIn("10010001", "abc12345", sale = true))
    }

    @Test
    fun j47_resetPasswordBySmsCode() {
        Run.signIn("alvavo01", "123456")
        val verify = Run.start(VerifyPwdActivity::class.java)
        val byPhone = open(verify, R.id.tvForgetPassword)
        assertTrue(byPhone is VerifyPwdByPhoneActivity)
        // The tips show the bound phone masked as 1380****0001.
        assertTrue(text(byPhone, R.id.tv_tips).contains("1380****0001"))
        click(byPhone, R.id.tv_send_yzm)
        type(byPhone, R.id.et_smscode, Run.server.smsCode("13800000001")!!)
        setNewPassword(open(byPhone, R.id.btnSave), "abc12345")
        // The reset-by-phone screen finishes once the new password is saved.
        assertTrue(byPhone.isFinishing)
        assertTrue(logsIn("alvavo01", "abc12345"))
    }

    @Test
    fun j47_wrongCodeIsRefusedAndAnUnboundAccountIsSentToOperations() {
        Run.signIn("alvavo01", "123456")
        val byPhone = Run.start(VerifyPwdByPhoneActivity::class.java, mapOf("phone" to "13800000001"))
        click(byPhone, R.id.tv_send_yzm)
        val code = Run.server.smsCode("13800000001")!!
        type(byPhone, R.id.et_smscode, if (code == "000000") "111111" else "000000")
        click(byPhone, R.id.btnSave)
        assertEquals("验证码错误", Run.toast())
        assertNull(Run.next())

        Run.signIn("10010000", "123456", sale = true)    // the default salesman has no phone
        click(Run.start(VerifyPwdActivity::class.java), R.id.tvForgetPassword)
        assertNull(Run.next())
        // For an account with no phone, the app shows a dialog and opens no screen.
        assertTrue(Screens.dialogTexts().contains("请联系您所属代理商，找回密码。"))
    }

    // ------------------------------------------------------------ rates

    @Test
    fun j48_contractRatesOnTwoTabs() {
        val rates = open(personTab(), R.id.tv_rate_manager)
        assertTrue(rates is ContractRateActivity)
        // alvavo01's D1 rates in the seed: wx/ali 0.20 %, debit 0.400 %, credit 0.480 %, union 0.20/0.45 %
        assertTrue(Run.texts(rates).containsAll(listOf("D1银行结算", "D0官方结算", "0.20%", "0.400%", "0.480%", "0.45%")))
        // Index 1 of the tab strip is the D0 tab, and the ViewPager must move to page 1 with it.
        click((rates.findViewById<SlidingTabLayout>(R.id.tablayout).getChildAt(0) as ViewGroup).getChildAt(1))
        assertEquals(1, rates.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // its D0 rates: wx/ali 0.22 %, card and union rates left out
        assertTrue(Run.texts(rates).containsAll(listOf("0.22%", "官方结算仅支持微信、支付宝收款，不含银联卡及云闪付费率")))
    }

    @Test
    fun j49_merchantsDefaultRate() {
        val rate = open(personTab(), R.id.tv_default_rate)
        assertTrue(rate is ContractDefaultRateActivity)
        assertEquals("0.38", text(rate, R.id.tv_wx_rate))
        assertEquals("0.38", text(rate, R.id.tv_ali_rate))
        // An agent sees the edit button on the default-rate screen.
        assertTrue(shown(rate, R.id.bt_save))
    }

    @Test
    fun j50_editTheDefaultRateAndItShowsAfterwards() {
        val rate = open(personTab(), R.id.tv_default_rate)
        val edit = open(rate, R.id.bt_save)
        assertTrue(edit is UpdateRateActivity)
        assertEquals("0.38", text(edit, R.id.tv_wx_rate))
        type(edit, R.id.tv_wx_rate, "0.45")
        type(edit, R.id.tv_ali_rate, "0.40")
        click(edit, R.id.bt_save)
        // The rate screen shows the new rates before the edit screen has finished. The edit screen
        // closes only after the 2 s delay.
        assertEquals("0.45", text(rate, R.id.tv_wx_rate))
        assertEquals("0.40", text(rate, R.id.tv_ali_rate))
        pass(2000)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun j50_rateBelowTheContractRateIsRefused() {
        Run.signIn("alvavo01", "123456")
        // The edit screen is started directly, with the current rates passed as extras.
        val edit = Run.start(UpdateRateActivity::class.java, mapOf("mWxRate" to "0.38", "mAliRate" to "0.38"))
        type(edit, R.id.tv_wx_rate, "0.10")
        click(edit, R.id.bt_save)
        assertEquals("微信费率不能低于签约费率 0.20", Run.toast())   // the app drops the % sign
        pass(2000)
        // A refused rate keeps the edit screen open.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun salesmanSeesNoAgentEntriesAndMayNotEditTheDefaultRate() {
        // A salesman does not see the rate, salesman and device-purchase entries.
        val main = personTab("10010001", sale = true)
        assertFalse(shown(main, R.id.tv_rate_manager))
        assertFalse(shown(main, R.id.tv_salsman_manager))
        assertFalse(shown(main, R.id.tv_buy_device))
        val rate = open(main, R.id.tv_default_rate)
        assertEquals("0.38", text(rate, R.id.tv_wx_rate))      // his agent's default rate
        assertFalse(shown(rate, R.id.bt_save))
    }

    // ------------------------------------------------------------ salesmen

    private fun salesmen(): Activity = open(personTab(), R.id.tv_salsman_manager)

    /**
     * Lays the list out at 1080×4000 so that the RecyclerView binds its view holders. Each bound
     * row gives its texts, and any row without a holder is dropped by mapNotNull.
     */
    private fun rows(a: Activity): List<List<String>> {
        val list = a.findViewById<RecyclerView>(R.id.recyclerview)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> Run.texts(v) } }
    }

    /**
     * Returns -1 when no row contains the name.
     */
    private fun rowOf(a: Activity, name: String): Int = rows(a).indexOfFirst { name in it }

    /**
     * Opens the state popup, takes the app's latest PopupWindow and taps the first row whose texts
     * contain the name. first throws if no row matches.
     */
    private fun pickState(a: Activity, name: String) {
        click(a, R.id.tv_state_screen)
        val pop: PopupWindow = shadowOf(app).latestPopupWindow
        val list = pop.contentView.findViewById<RecyclerView>(R.id.recyclerview)
        Screens.row(list, (0 until list.adapter!!.itemCount).first {
            Run.texts(list.findViewHolderForAdapterPosition(it)!!.itemView).contains(name) })
    }

    @Test
    fun j51_salesmanListWithStateFilterAndSearch() {
        val list = salesmen()
        assertTrue(list is SalsmanManagerActivity)
        // The default salesman comes first, followed by the others in server order.
        assertEquals(listOf("默认业务员", "张三", "李四", "王五"), rows(list).map { it[0] })
        assertTrue(rows(list)[1].containsAll(listOf("登录账号: 10010001", "使用中")))
        pickState(list, "冻结")
        assertEquals(listOf("王五"), rows(list).map { it[0] })
        pickState(list, "使用中")
        assertEquals(listOf("默认业务员", "张三", "李四"), rows(list).map { it[0] })
        pickState(list, "全部")
        click(list, R.id.tv_search)
        // The search runs only when the IME search action is sent.
        type(list, R.id.et_serch, "李")
        list.findViewById<EditText>(R.id.et_serch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Run.settle()
        assertEquals(listOf("李四"), rows(list).map { it[0] })
    }

    @Test
    fun j52_salesmanDetailAndTheDefaultSalesmanIsNotOpened() {
        val list = salesmen()
        // Tapping the default salesman shows a toast and opens no detail screen.
        Screens.row(list.findViewById(R.id.recyclerview), rowOf(list, "默认业务员"))
        assertEquals("默认业务员资料不允许编辑", Run.toast())
        Screens.row(list.findViewById(R.id.recyclerview), rowOf(list, "张三"))
        val detail = Run.next()!!
        assertTrue(detail is SalsmanDetailActivity)
        // The detail screen shows the name, phone, login account, password and state.
        assertEquals(listOf("张三", "13900000001", "10010001", "123456", "使用中"),
            listOf(R.id.tv_salsname, R.id.tv_phonenum, R.id.tv_login_account, R.id.tv_login_pwd, R.id.tv_state).map { text(detail, it) })
    }

    @Test
    fun j53_addASalesmanWhoShowsInTheListAndCanLogIn() {
        val list = salesmen()
        val add = open(list, R.id.tv_add_salsman)
        assertTrue(add is AddSalsmanActivity)
        type(add, R.id.et_salsname, "赵六")
        type(add, R.id.et_phone, "13900000066")
        type(add, R.id.et_pwd, "666666")
        click(add, R.id.bt_save)
        // The add screen finishes after the delay, and the list shows the new salesman.
        pass(2000)
        assertTrue(add.isFinishing)
        val row = rows(list)[rowOf(list, "赵六")]
        assertTrue("使用中" in row)
        // The server assigns the login account, which is read back from the row label.
        val account = row.first { it.startsWith("登录账号: ") }.removePrefix("登录账号: ")
        assertTrue(logsIn(account, "666666", sale = true))
    }

    @Test
    fun j53_badPhoneIsRefusedByTheServer() {
        Run.signIn("alvavo01", "123456")
        val add = Run.start(AddSalsmanActivity::class.java)
        type(add, R.id.et_salsname, "赵六")
        // The phone is too short, and the server refuses it with its own message.
        type(add, R.id.et_phone, "1390000")
        type(add, R.id.et_pwd, "666666")
        click(add, R.id.bt_save)
        assertEquals("手机号格式不正确", Run.toast())
        pass(2000)
        assertFalse(add.isFinishing)
    }

    @Test
    fun j54_editASalesmanAndTheListShowsTheChange() {
        val list = salesmen()
        Screens.row(list.findViewById(R.id.recyclerview), rowOf(list, "张三"))
        val detail = Run.next()!!
        val edit = open(detail, R.id.bt_save)
        assertTrue(edit is AddSalsmanActivity)
        assertEquals("张三", text(edit, R.id.et_salsname))
        type(edit, R.id.et_salsname, "张三丰")
        // Advancing 2 s lets both screens finish. The stopped state must then appear in the list.
        edit.findViewById<View>(R.id.switch_state).performClick()     // stop him
        click(edit, R.id.bt_save)
        pass(2000)
        assertTrue(edit.isFinishing && detail.isFinishing)
        assertTrue(rows(list)[rowOf(list, "张三丰")].contains("已停用"))
        // A stopped salesman can no longer log in with his unchanged password.
        assertFalse(logsIn("10010001", "123456", sale = true))
    }

    // ------------------------------------------------------------ version, update, web entries

    @Test
    fun j55_versionScreenAndAnUpToDateCheck() {
        val version = open(open(personTab(), R.id.tv_setting), R.id.tv_version)
        assertTrue(version is VersionActivity)
        assertTrue(Run.texts(version).containsAll(listOf("版本号：1.0.0", "用户协议", "隐私政策")))
        click(version, R.id.tv_check_update)
        // With an up-to-date app, only the toast appears and no dialog is shown.
        assertEquals("已是最新版本！", Run.toast())
        assertNull(Screens.dialog())
    }

    @Test
    fun n1_anOlderAppDownloadsTheNewVersionAndInstallsIt() {
        // An installed version of 0.9.0 makes the server's version newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Run.signIn("alvavo01", "123456")
        val version = Run.start(VersionActivity::class.java)
        click(version, R.id.tv_check_update)
        assertTrue(Screens.dialogTexts().contains("发现新版本，请点击“下载新版”按钮下载最新版本"))
        // Confirming starts the download. When it ends, an install intent with the APK MIME type
        // is started.
        Screens.confirm()
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // Fetches the same update URL through the API, so the saved file can be compared with what
        // the server serves.
        val served = runBlocking {
            RetrofitClient.apiService.downloadFile(RetrofitClient.apiService.checkisUpdata("1").apiData().url).string()
        }
        // The file must be saved as weather.apk in the app's external Downloads directory.
        assertEquals(served, File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "weather.apk").readText())
    }

    @Test
    fun n2_versionsAreComparedPartByPart() {
        // With 1.1.0 on the server and 1.0.10 installed, the second parts 1 and 0 decide the
        // comparison, so an update must be offered.
        Run.server.db.appVersions["default"]!!.version = "1.1.0"
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.10"
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Run.signIn("alvavo01", "123456")
        click(Run.start(VersionActivity::class.java), R.id.tv_check_update)
        assertTrue(Screens.dialogTexts().contains("发现新版本，请点击“下载新版”按钮下载最新版本"))
    }

    /**
     * The last URL loaded into the screen's WebView.
     */
    private fun web(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun j56_merchantSchoolPage() {
        val page = open(personTab(), R.id.tv_merchant_school)
        assertTrue(page is BoseWebActivity)
        assertEquals("每日付商学院", text(page, R.id.tv_header))
        // The page loads the URL taken from the merchant_school string resource.
        assertEquals(app.getString(R.string.merchant_school), web(page))
    }

    @Test
    fun j57_deviceListPageForTheUser() {
        val page = open(personTab(), R.id.tv_three_bind)
        assertTrue(page is BoseWebActivity)
        val url = web(page)!!
        // The URL must carry the user's id, role 1 and phone as query parameters, and end in the
        // device-list route.
        assertTrue(url.startsWith("http://agent-portal.example?") && url.endsWith("#/DeviceList"))
        assertTrue(url.contains("currentUserId=1001&currentUserRole=1&phoneNumber=13800000001"))
    }

    @Test
    fun j58_buyDeviceWithoutTheShopAppShowsTheToast() {
        val main = personTab()
        click(main, R.id.tv_buy_device)
        // Without the shop app installed, only the toast appears and no screen is opened.
        assertEquals("请安装淘宝APP后跳转购买", Run.toast())
        assertNull(Run.next())
    }
}

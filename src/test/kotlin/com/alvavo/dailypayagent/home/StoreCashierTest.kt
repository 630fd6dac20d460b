/*
 * Covers a merchant's stores and cashiers: paged lists, detail screens, and add and edit forms.
 * Expected rows come from the API, reading both pages of 10. Tests open a screen, drive its
 * dialogs with choose, and hand activity results in by hand for the gallery and camera. After a
 * save, the tests advance the clock so the editor can finish, then read the list again or the API
 * to confirm the change. Two tests cover robustness: an activity recreated while a picture pick is
 * pending, and a failed page load that is retried.
 */
package com.alvavo.dailypayagent.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.home.CashDetailActivity
import com.alvavo.dailypayagent.act.home.CashEditActivity
import com.alvavo.dailypayagent.act.home.CashManagerActivity
import com.alvavo.dailypayagent.act.home.MerchantDetailActivity
import com.alvavo.dailypayagent.act.home.StoreDetailActivity
import com.alvavo.dailypayagent.act.home.StoreEditActivity
import com.alvavo.dailypayagent.act.home.StoreManagerActivity
import com.alvavo.dailypayagent.model.reslut.CashLitBean
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** J20-J23: a merchant's stores and cashiers: lists, details, adding and editing. */
@RunWith(RobolectricTestRunner::class)
class StoreCashierTest {
    @Before
    fun setUp() = Run.fresh()

    /**
     * Maps the cashier type codes used by the API to the labels the screens show. A code missing
     * from the map gives null, which fails any assertion it is compared in.
     */
    private val types = mapOf(1 to "收银员", 3 to "店长", 6 to "老板")

    /** The gallery hands [edit] back a small PNG at [uri] for its [pick] request. */
    private fun returnPicture(edit: Activity, pick: Intent, uri: String) {
        // The image bytes are registered for this URI before the result is delivered, because the
        // activity reads the picture when the result arrives.
        val image = Uri.parse(uri)
        // Encodes a 64 by 48 ARGB bitmap as PNG bytes, which the resolver returns as a fresh
        // stream on each open.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(edit.contentResolver).registerInputStreamSupplier(image) { ByteArrayInputStream(png) }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
    }

    /**
     * Reads pages 1 and 2 at 10 per page and joins them, so at most 20 stores. The tests that need
     * more than 10 therefore depend on the second page.
     */
    private fun stores(): List<StoreLitBean> = (1..2).flatMap { api { RetrofitClient.newApiService.getStorelist("20001", it, 10) }.items }

    private fun cashiers(): List<CashLitBean> = (1..2).flatMap { api { RetrofitClient.newApiService.getCashlist("20001", it, 10) }.items }

    /**
     * Reverses the API's list of area names and joins them with no separator, so it matches the
     * region text shown on the screens.
     */
    private fun region(code: String) = runBlocking {
        RetrofitClient.adressApiService.getAdreeNameByCode(code).reversed().joinToString("") { it.areaName }
    }

    /**
     * Always signs in as alvavo01 and passes UserId 20001. The extras are spread after that, so an
     * extra named "UserId" would replace it, because mapOf keeps the last value for a key.
     */
    private fun <T : Activity> signedIn(screen: Class<T>, vararg extras: Pair<String, String>): T {
        Run.signIn("alvavo01", "123456")
        return Run.start(screen, mapOf("UserId" to "20001", *extras))
    }

    /** Picks one of the choices of the dialog a tap opened (the picture source, a store, a cashier type). */
    private fun choose(text: String) {
        // An AlertDialog's choices are found by comparing each adapter item to text. Any other
        // dialog is expected to hold a RecyclerView, whose row is tapped by its text. An absent
        // choice throws from first.
        val d = dialog()
        // The clicked child is taken at the item's index, which matches only while the list shows
        // its items from the top.
        if (d is AlertDialog) d.listView.let { l -> (0 until l.count).first { l.getItemAtPosition(it) == text }.let { l.performItemClick(l.getChildAt(it), it, l.getItemIdAtPosition(it)) } }
        else d.findViewById<RecyclerView>(R.id.recyclerview).tapRow(text)
        pass()
    }

    @Test
    fun j20StoresPageAndAStoresDetail() {
        // The store list is scrolled to its end first, so the second page loads before the rows
        // are compared one to one with the API's order.
        val detail = signedIn(MerchantDetailActivity::class.java, "MerchantId" to "20001", "merchantName" to "味道小馆")
        detail.tap(R.id.tv_store)
        val screen = Run.next() as StoreManagerActivity
        val all = stores()
        assertTrue(all.size > 10)
        screen.list().scrollToEnd()
        val rows = screen.list().items()
        assertEquals(all.size, rows.size)
        // Contact and phone are joined by three spaces in each row.
        all.forEachIndexed { i, s -> assertTrue(s.storesName in rows[i] && "${s.contact}   ${s.tel}" in rows[i]) }

        // The last store lies on the second page, so tapRow has to scroll the list to reach it.
        val s = all.last()
        screen.list().tapRow(s.storesName)
        val store = Run.next() as StoreDetailActivity
        // The shown address is the region's names followed directly by the street address.
        assertEquals(listOf("门店详情", s.storesName, s.contact, s.tel, region(s.regionCode!!) + s.address),
            listOf(R.id.tv_header, R.id.et_storename, R.id.et_contacts, R.id.et_phone, R.id.et_adress_detail).map { store.text(it) })
    }

    @Test
    fun j21AddAStoreWithALogoFromTheGalleryAndARegion() {
        val screen = signedIn(StoreManagerActivity::class.java)
        screen.tap(R.id.tv_more)
        val edit = Run.next() as StoreEditActivity
        assertEquals("新增门店", edit.text(R.id.tv_header))
        edit.type(R.id.et_storename, "味道小馆西溪店")
        edit.type(R.id.et_contacts, "吴婷")
        edit.type(R.id.et_phone, "0571-88886666")
        edit.type(R.id.et_adress_detail, "西溪路8号")
        edit.tap(R.id.et_region_code)
        // Each choose call picks one level of the region, in the order province, city, district.
        // The field then shows the three names joined.
        listOf("浙江省", "杭州市", "西湖区").forEach { choose(it) }
        assertEquals("浙江省杭州市西湖区", edit.text(R.id.et_region_code))

        edit.tap(R.id.tv_logo)
        choose("从相册选择")
        // Takes the gallery request the screen started, which the fake result must answer.
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        returnPicture(edit, pick, "content://media/external/images/media/7")
        pass()

        edit.tap(R.id.bt_save)
        assertEquals("新增成功", Run.toast())
        pass(1800)
        assertTrue(edit.isFinishing)
        screen.list().scrollToEnd()
        // After saving, the new store is expected at the end of the list. It is also checked
        // through the API by its region code and by a logo URL under the server's upload path,
        // which shows that the picture was uploaded.
        assertTrue(screen.list().items().last().startsWith("味道小馆西溪店 吴婷   0571-88886666"))
        val added = stores().last()
        assertEquals(listOf("味道小馆西溪店", "330106"), listOf(added.storesName, added.regionCode))
        assertTrue(added.logo!!.startsWith(System.getProperty("dailypay.server") + "/static/uploads/"))
    }

    @Test
    fun j21EditAStoreAndTheListShowsIt() {
        val screen = signedIn(StoreManagerActivity::class.java)
        screen.list().tapRow("味道小馆2号店")
        val store = Run.next() as StoreDetailActivity
        store.tap(R.id.tv_more)
        val edit = Run.next() as StoreEditActivity
        // The edit form opens prefilled with the store's name and region text.
        assertEquals(listOf("编辑门店", "味道小馆2号店", "浙江省杭州市上城区"),
            listOf(R.id.tv_header, R.id.et_storename, R.id.et_region_code).map { edit.text(it) })
        edit.type(R.id.et_storename, "味道小馆湖滨店")
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        pass(1800)
        // A successful edit closes both the editor and the detail screen under it. The list's
        // second data row then shows the new name.
        assertTrue(edit.isFinishing && store.isFinishing)
        assertTrue(screen.list().items()[1].startsWith("味道小馆湖滨店 "))
    }

    @Test
    fun j22CashiersPageAndACashiersDetail() {
        val detail = signedIn(MerchantDetailActivity::class.java, "MerchantId" to "20001", "merchantName" to "味道小馆")
        detail.tap(R.id.tv_cash)
        val screen = Run.next() as CashManagerActivity
        val all = cashiers()
        assertTrue(all.size > 10)
        screen.list().scrollToEnd()
        val rows = screen.list().items()
        assertEquals(all.size, rows.size)
        // Each row reads "name state id". State 1 gives one label and every other value gives the
        // other.
        all.forEachIndexed { i, c -> assertEquals("${c.cashName} ${if (c.state == 1) "使用中" else "已停用"} ${c.cashID}", rows[i]) }

        // A cashier with refunds on is picked, so that the refund row and refund password are
        // filled.
        val c = all.first { it.isRefund }
        screen.list().tapRow(c.cashID)
        val cashier = Run.next() as CashDetailActivity
        assertEquals(listOf(c.storeName, types[c.cashType], c.cashierName, c.cashierId, c.password, "有", c.refundPassword),
            listOf(R.id.tv_belong_to_store, R.id.tv_account_type, R.id.et_cash_name, R.id.et_cash_id, R.id.et_login_pwd,
                R.id.tv_refund, R.id.et_refund_pwd).map { cashier.text(it) })
    }

    @Test
    fun j23AddACashierWithAnAvatarFromTheCamera() {
        val screen = signedIn(CashManagerActivity::class.java)
        // Camera permission is granted before any tap, so the camera choice reaches the capture
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.tap(R.id.tv_more)
        val edit = Run.next() as CashEditActivity
        assertEquals("新增收银员", edit.text(R.id.tv_header))
        edit.tap(R.id.tv_belong_to_store)
        choose("味道小馆2号店")
        edit.tap(R.id.tv_account_type)
        choose("店长")
        edit.type(R.id.et_cash_name, "新收银小王")
        edit.type(R.id.et_login_pwd, "246813")
        edit.tap(R.id.switch_refund)
        edit.type(R.id.et_refund_pwd, "135790")

        edit.tap(R.id.tv_logo)
        choose("拍照")
        val shot = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The camera result carries a Bitmap in the "data" extra, as a capture without an output
        // URI does.
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
        pass()

        edit.tap(R.id.bt_save)
        assertEquals("新增成功", Run.toast())
        pass(1800)
        assertTrue(edit.isFinishing)
        screen.list().scrollToEnd()
        val added = cashiers().last()
        // The new cashier is checked on the list and through the API: its store, its type, its
        // refund password, and an avatar under the upload path.
        assertEquals("新收银小王 使用中 ${added.cashID}", screen.list().items().last())
        assertEquals(listOf("新收银小王", "味道小馆2号店", "店长", "135790"),
            listOf(added.cashierName, added.storeName, types[added.cashType], added.refundPassword))
        assertTrue(added.avator!!.startsWith(System.getProperty("dailypay.server") + "/static/uploads/"))
    }

    @Test
    fun aNewCashierNeedsALoginPasswordAndARefundPasswordWhenRefundsAreOnAndIsACashierUnlessAnotherTypeIsPicked() {
        val screen = signedIn(CashManagerActivity::class.java)
        screen.tap(R.id.tv_more)
        val edit = Run.next() as CashEditActivity
        edit.tap(R.id.tv_belong_to_store)
        choose("味道小馆")
        edit.type(R.id.et_cash_name, "新收银小李")
        val save = edit.findViewById<Button>(R.id.bt_save)
        // Save stays off until a login password is typed. Turning refunds on turns it off again
        // until a refund password is typed. Turning refunds back off turns it on again.
        assertFalse(save.isEnabled)
        edit.type(R.id.et_login_pwd, "975310")
        assertTrue(save.isEnabled)
        edit.tap(R.id.switch_refund)
        assertFalse(save.isEnabled)
        edit.tap(R.id.switch_refund)
        edit.tap(R.id.bt_save)
        assertEquals("新增成功", Run.toast())
        // No type was picked, so the saved cashier is expected to have the type mapped to the
        // first label, with the typed login password.
        assertEquals(listOf("收银员", "975310"), cashiers().last().let { listOf(types[it.cashType], it.password) })
    }

    @Test
    fun aLogoPickedWhileTheStoreScreenIsRecreatedStillReachesTheStore() {
        Run.signIn("alvavo01", "123456")
        val id = stores().first().storesId
        // The editor is opened on an existing store through its StoreId. The controller is kept,
        // so that the activity can be recreated.
        val screen = Robolectric.buildActivity(StoreEditActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            StoreEditActivity::class.java).putExtra("UserId", "20001").putExtra("StoreId", id)).setup()
        pass()
        screen.get().tap(R.id.tv_logo)
        choose("从相册选择")
        val pick = shadowOf(screen.get()).nextStartedActivityForResult.intent
        // Recreates the activity while the gallery request is still open. The result is then
        // delivered to the new instance from screen.get(), and the picked logo must still be saved
        // to the store.
        screen.recreate()
        pass()
        val edit = screen.get()
        returnPicture(edit, pick, "content://media/external/images/media/8")
        pass()
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        assertTrue(stores().first { it.storesId == id }.logo!!.startsWith(System.getProperty("dailypay.server") + "/static/uploads/"))
    }

    @Test
    fun j23EditACashierAndTheListShowsIt() {
        val screen = signedIn(CashManagerActivity::class.java)
        val c = cashiers().first { it.cashType == 3 }
        screen.list().tapRow(c.cashID)
        val cashier = Run.next() as CashDetailActivity
        cashier.tap(R.id.tv_more)
        val edit = Run.next() as CashEditActivity
        assertEquals(listOf("编辑收银员", c.storeName, "店长", c.cashierName),
            listOf(R.id.tv_header, R.id.tv_belong_to_store, R.id.tv_account_type, R.id.et_cash_name).map { edit.text(it) })
        assertTrue(edit.findViewById<Switch>(R.id.switch_refund).isChecked)
        edit.type(R.id.et_cash_name, "味道收银改")
        edit.tap(R.id.bt_save)
        assertEquals("修改成功", Run.toast())
        pass(1800)
        assertTrue(edit.isFinishing && cashier.isFinishing)
        assertTrue(screen.list().items().any { it.startsWith("味道收银改 ") })
    }

    @Test
    fun j20j22AFailedPageLoadsAgainOnRetry() {
        val detail = signedIn(MerchantDetailActivity::class.java, "MerchantId" to "20001", "merchantName" to "味道小馆")
        detail.tap(R.id.tv_store)
        val stores = (Run.next() as StoreManagerActivity).list()
        // Armed before scrolling, so the page load that the scroll triggers is the one affected.
        // The list is then expected to hold every item the API returns.
        Run.failNextPageThenRetry(stores)
        stores.scrollToEnd()
        assertEquals(stores().size, stores.items().size)

        detail.tap(R.id.tv_cash)
        val cashiers = (Run.next() as CashManagerActivity).list()
        Run.failNextPageThenRetry(cashiers)
        cashiers.scrollToEnd()
        assertEquals(cashiers().size, cashiers.items().size)
    }
}

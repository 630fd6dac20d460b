/*
 * Drives the Home tab of MainActivity: the onboarding state tabs backed by MerchantFragment lists,
 * merchant search, the add-merchant form, activity sign-up and notices. home signs in, starts
 * MainActivity, lets pending work run through pass and returns the single HomeFragment. tab and
 * tap each click, then call pass before any view is read. Expected rows come from api calls to
 * RetrofitClient's services, made with the signed-in user's id and role from UserInfoStore.
 */
package com.alvavo.dailypayagent.home

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.act.MainActivity
import com.alvavo.dailypayagent.act.home.MerchantSearchActivity
import com.alvavo.dailypayagent.act.home.MerchantsportsActivity
import com.alvavo.dailypayagent.act.home.NoticeListActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.fragment.HomeFragment
import com.alvavo.dailypayagent.fragment.MerchantFragment
import com.alvavo.dailypayagent.net.RetrofitClient
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J8-J12: the Home tab's onboarding list, search, add-merchant form, activity sign-up and notices. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @Before
    fun setUp() = Run.fresh()

    /**
     * tab finds a tab by its index in this list, so the order here must match the order of the
     * tabs.
     */
    private val titles = listOf("待提交", "审核中", "待账户验证", "待签约", "待授权", "审核失败", "进件成功")

    private fun home(): HomeFragment {
        Run.signIn("alvavo01", "123456")
        val main = Run.start(MainActivity::class.java)
        pass()
        // single throws if there is no HomeFragment, or more than one.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /** Taps a state tab and returns the list it shows. */
    private fun HomeFragment.tab(title: String): RecyclerView {
        val tabs = requireView().findViewById<SlidingTabLayout>(R.id.slidetablayout)
        (tabs.getTitleView(titles.indexOf(title)).parent as View).performClick()
        pass()
        // Only the resumed MerchantFragment belongs to the visible tab; single fails if none is
        // resumed, or several are.
        return childFragmentManager.fragments.filterIsInstance<MerchantFragment>().single { it.isResumed }
            .requireView().findViewById(R.id.recyclerview)
    }

    private fun HomeFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        pass()
    }

    @Test
    fun j8OnboardingMerchantsOfAStatePageAndOpenTheirWebDetail() {
        val home = home()
        val list = home.tab("进件成功")
        val me = UserInfoStore.userInfo!!
        // The second page is fetched directly, so the rows after the first ten can be compared
        // with it.
        val page2 = api { RetrofitClient.apiService.getmerchantlist(me.userId, me.userRole, "", 3, 2) }.merchantList
        assertEquals(10, list.items().size)
        list.scrollToEnd()
        val rows = list.items()
        assertEquals(10 + page2.size, rows.size)
        // The page-two merchants must follow the first ten rows in the same order, each row
        // containing its merchant's name.
        page2.forEachIndexed { i, m -> assertTrue(m.merchantName in rows[10 + i]) }

        val m = page2.first { !it.isOfficial }
        list.tapRow(m.merchantName)
        val web = Run.next() as BoseWebActivity
        assertEquals("https://agentportal.example?isApp=1&time=T&currentUserId=1001&currentUserRole=1&phoneNumber=13800000001" +
            "#/merchantInfo?type=3&userId=${m.merchantId}&merchantType=${m.merchantType}", web.webUrl())
        // the web screen closes with 40, on which the list loads again from its first page
        web.tap(R.id.iv_back)
        assertEquals(40, shadowOf(web).resultCode)
        val main = home.requireActivity()
        list.row(0)
        // The last activity started for result hands back code 40 to MainActivity. After that, the
        // list must show only its first ten rows again.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, 40, null)
        pass()
        assertEquals(10, list.items().size)
    }

    @Test
    fun eachOnboardingTabListsTheMerchantsOfItsOwnState() {
        val home = home()
        for (title in titles) {
            val rows = home.tab(title).items()
            assertTrue(title, rows.isNotEmpty())
            // Each row must contain the tab's title after a space, so a row of another state fails
            // the check.
            rows.forEach { assertTrue("$title: $it", it.contains(" $title")) }
        }
    }

    @Test
    fun j9SearchMerchantsByKeyword() {
        home().tap(R.id.tv_search)
        val search = Run.next() as MerchantSearchActivity
        search.type(R.id.et_input, "宁波")
        search.tap(R.id.bt_search)
        val me = UserInfoStore.userInfo!!
        val found = api { RetrofitClient.apiService.getmerchantlist(me.userId, me.userRole, "宁波", 7, 1) }.merchantList
        val rows = search.list().items()
        assertTrue(found.isNotEmpty())
        assertEquals(found.size, rows.size)
        // Every found merchant's name must contain the keyword and appear in the row at the same
        // position.
        found.forEachIndexed { i, m -> assertTrue(m.merchantName.contains("宁波") && m.merchantName in rows[i]) }
    }

    @Test
    fun j10AddMerchantOpensTheOnboardingWebForm() {
        home().tap(R.id.tv_add_merchant)
        val web = Run.next() as BoseWebActivity
        assertEquals("https://h5.portal.example?isApp=1&time=T&currentUserId=1001&currentUserRole=1&phoneNumber=13800000001#/Settlement",
            web.webUrl())
    }

    @Test
    fun j11ActivitySignUpEntriesSayTheSignUpIsPaused() {
        home().tap(R.id.tv_activity)
        val sports = Run.next() as MerchantsportsActivity
        assertEquals("活动报名", sports.text(R.id.tv_header))
        for (id in listOf(R.id.tv_parms1, R.id.tv_parms2, R.id.tv_parms3)) {
            // Each toast is cleared before the tap, so every assertion reads the message of its
            // own entry.
            ShadowToast.reset()
            sports.tap(id)
            assertEquals("活动已暂定报名", Run.toast())
        }
    }

    @Test
    fun j12NoticesPageAndOpenANotice() {
        home().tap(R.id.iv_message)
        val notices = Run.next() as NoticeListActivity
        val all = api { RetrofitClient.newApiService.getNoticeslist(1, 10) }.items +
            api { RetrofitClient.newApiService.getNoticeslist(2, 10) }.items
        // With a page size of 10, more than ten notices means the list must load a second page.
        assertTrue(all.size > 10)
        notices.list().scrollToEnd()
        val rows = notices.list().items()
        assertEquals(all.size, rows.size)
        // Each row must hold the first 14 characters of its notice's title, and the notice's
        // releaseTime.
        all.forEachIndexed { i, n -> assertTrue(n.newsTitle.take(14) in rows[i] && n.releaseTime in rows[i]) }

        val n = all.last()
        notices.list().tapRow(n.releaseTime)
        val web = Run.next() as BoseWebActivity
        // The expected address carries the notice id, its title encoded with Uri.encode, its
        // releaseTime and the user id.
        assertEquals("http://notice.example/?time=T#/noticeDetail?newsId=${n.newsId}&newsTitle=${Uri.encode(n.newsTitle)}" +
            "&isRead=true&releaseTime=${n.releaseTime}&targetId=1001", web.webUrl())
        // The web screen's header shows the full title, not the shortened one.
        assertEquals(n.newsTitle, web.text(R.id.tv_header))
    }

    @Test
    fun j8j12AFailedPageLoadsAgainOnRetry() {
        val home = home()
        val list = home.tab("进件成功")
        Run.failNextPageThenRetry(list)
        val me = UserInfoStore.userInfo!!
        // After the failed page is retried, the list holds the ten first-page merchants plus
        // exactly the second page.
        assertEquals(10 + api { RetrofitClient.apiService.getmerchantlist(me.userId, me.userRole, "", 3, 2) }.merchantList.size, list.items().size)

        home.tap(R.id.iv_message)
        val notices = (Run.next() as NoticeListActivity).list()
        Run.failNextPageThenRetry(notices)
        notices.scrollToEnd()
        // Expected size is the total of notices on pages 1 and 2, each requested with a size of
        // 10.
        assertEquals((1..2).sumOf { p -> api { RetrofitClient.newApiService.getNoticeslist(p, 10) }.items.size }, notices.items().size)
    }
}

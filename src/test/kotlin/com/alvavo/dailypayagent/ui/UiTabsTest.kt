package com.alvavo.dailypayagent.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.bean.json.LoginData
import com.alvavo.dailypayagent.bean.json.ResultLogin
import com.alvavo.dailypayagent.data.Drive
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.ui.act.common.LoginActivity
import com.alvavo.dailypayagent.ui.act.common.LoginChoseActivity
import com.alvavo.dailypayagent.ui.act.common.SplashActivity
import com.alvavo.dailypayagent.ui.act.data.DataSummaryActivity
import com.alvavo.dailypayagent.ui.act.data.MerchantCountActivity
import com.alvavo.dailypayagent.ui.act.data.OrderDetailSuccesActivity
import com.alvavo.dailypayagent.ui.act.data.SalsmanCountDetailActivity
import com.alvavo.dailypayagent.ui.act.data.SalsmanCountListActivity
import com.alvavo.dailypayagent.ui.act.data.TransitionListActivity
import com.alvavo.dailypayagent.ui.act.home.MerchantSearchActivity
import com.alvavo.dailypayagent.ui.act.mine.SalsmanManagerActivity
import com.alvavo.dailypayagent.ui.act.mine.VersionActivity
import com.alvavo.dailypayagent.ui.fragment.DataFragment
import com.alvavo.dailypayagent.ui.fragment.HomeFragment
import com.alvavo.dailypayagent.util.UpdateManager
import com.alvavo.dailypayagent.util.UserProperties
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Merchant
import stubserver.StubServer
import stubserver.Tx
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

/** The ui version's tabs, in a session as the ui login leaves it (the ui screens read the user's id and role). */
@RunWith(RobolectricTestRunner::class)
class UiTabsTest {
    @Before
    fun setUp() {
        // Each test starts from a fresh app state, then saves the session the ui login would
        // leave.
        Run.fresh()
        UserProperties.getInstance().saveUserInfo(LoginData("13800000001", "alvavo01", "每日付示范代理有限公司", "1001", 1))
    }

    /** J26: the help-centre and feedback entries of the ui Home tab are shown and only say they are not open yet. */
    @Test
    fun helpCentreAndFeedbackShowTheNotOpenToast() {
        val home = Run.start(MainActivity::class.java).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

        for (id in listOf(R.id.tv_help_center, R.id.tv_feedback)) {
            ShadowToast.reset()
            val entry = home.requireView().findViewById<View>(id)
            assertTrue(entry.isShown)
            entry.performClick()
            Run.settle()
            assertEquals("暂未开放，敬请期待！", Run.toast())
        }
    }

    /** The ui Data tab's merchant stats, transactions and salesman report: a tapped row opens its detail screen. */
    @Test
    fun reportRowsOpenTheirDetailScreens() {
        val data = Run.start(MainActivity::class.java).supportFragmentManager.fragments.filterIsInstance<DataFragment>().single()
        mapOf(
            R.id.tv_merchant_count to TransitionListActivity::class.java,
            R.id.transition_list to OrderDetailSuccesActivity::class.java,
            R.id.salesman_list to SalsmanCountDetailActivity::class.java
        ).forEach { (entry, detail) ->
            data.requireView().findViewById<View>(entry).performClick()
            val list = Run.next()!!.findViewById<RecyclerView>(R.id.recyclerview)
            Drive.tapRow(list, 0)
            assertEquals(detail, Run.next()!!.javaClass)
        }
    }

    /** Start of an OEM build (any agent id but "1" asks for its style) with the server down: the splash still moves on to login. */
    @Test
    fun splashGoesOnToLoginWhenTheStyleRequestFails() {
        // Clears the saved id before the splash starts.
        UserProperties.getInstance().userId = ""
        val splash = Run.start(SplashActivity::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains every start queued so far, so the assertion below sees only what the style
        // request leads to.
        while (app.nextStartedActivity != null) continue
        Run.server.failing = 1
        // The private style request is invoked directly, so it runs again after the failing flag
        // is set rather than only during the splash start.
        SplashActivity::class.java.getDeclaredMethod("getOEMSetting").apply { isAccessible = true }.invoke(splash)
        Run.settle()
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity?.component?.className)
    }

    /** The update check compares versions segment by segment: 1.0.0 on the server is newer than an installed 0.9.10. */
    @Test
    fun updateCheckOffersANewerVersionWithFewerDigits() {
        val screen = Run.start(VersionActivity::class.java)
        // Set after start so the update check reads 0.9.10 as the installed version.
        shadowOf(screen.packageManager).getInternalMutablePackageInfo(screen.packageName).versionName = "0.9.10"
        UpdateManager(screen, true).UpdateApk()
        Run.settle()
        assertTrue(ShadowDialog.getLatestDialog() is BaseDialog)
    }

    /** A failed pull to refresh of the salesmen ends the spinner. */
    @Test
    fun aFailedRefreshOfTheSalesmenEndsTheSpinner() {
        val refresh = Run.start(SalsmanManagerActivity::class.java).findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout)
        Run.server.failing = 1
        refresh.autoRefresh()
        // Advances the main looper by three seconds so the failed request and the end of the
        // spinner can both run.
        pass(3000)
        assertEquals(RefreshState.None, refresh.state)
    }

    /** Later pages of a merchant search follow the search shown, not text typed since without searching. */
    @Test
    fun laterSearchPagesFollowTheShownSearch() {
        val search = Run.start(MerchantSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.et_input)
        input.setText("商贸")
        search.findViewById<View>(R.id.bt_search).performClick()
        Run.settle()
        input.setText("咖啡")
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.scrollToEnd(list)
        // Fully qualified because stubserver.Merchant is imported under the same name.
        val rows = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.alvavo.dailypayagent.bean.json.Merchant).merchantName }
        // Every row, including those loaded by scrolling, must still match the first search term.
        assertTrue(rows.size > 10 && rows.all { "商贸" in it })
    }

    /** The ui data screens report an empty answer or a proxy's error page as unreadable instead of crashing. */
    @Test
    fun dataScreensReportAnUnreadableAnswer() {
        val screens = mapOf(
            DataSummaryActivity::class.java to emptyMap(),
            MerchantCountActivity::class.java to emptyMap(),
            TransitionListActivity::class.java to emptyMap(),
            SalsmanCountListActivity::class.java to emptyMap(),
            OrderDetailSuccesActivity::class.java to mapOf("orderNo" to "P0000001"),
            SalsmanCountDetailActivity::class.java to mapOf("SalesId" to "10010001", "QueryDate" to "2024-01")
        )
        // One body that is empty and one that is HTML, both sent with status 200.
        for (page in listOf("", "<html><body>502 Bad Gateway</body></html>")) withServer(page) {
            val unreported = screens.filter { (screen, extras) ->
                ShadowToast.reset()
                // runCatching keeps a crash in one screen from stopping the checks of the others.
                runCatching { Run.start(screen, extras) } // a crash is an unreported answer
                Run.toast() != "数据解析错误"
            }
            // The message names the body, so a failure shows which answer went unreported.
            assertEquals("answer \"$page\"", emptyList<String>(), unreported.keys.map { it.simpleName })
        }
    }

    /** A pull-to-refresh that cannot reach the server ends instead of spinning on. */
    @Test
    fun pullToRefreshEndsWhenTheServerCannotBeReached() {
        val spinning = listOf(DataSummaryActivity::class.java, MerchantCountActivity::class.java, SalsmanCountListActivity::class.java).filter { screen ->
            val layout = Run.start(screen).findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            // With the port closed, the refresh request cannot connect.
            withServer(null) {
                layout.autoRefresh()
                pass(1000)
                Run.settle()
                pass(1000)
            }
            layout.isRefreshing
        }
        assertEquals(emptyList<String>(), spinning.map { it.simpleName })
    }

    /** A filter that finds no transactions shows zero totals, not the last filter's. */
    @Test
    fun transactionTotalsFollowAFilterThatFindsNothing() {
        val records = Run.start(TransitionListActivity::class.java)
        // The unfiltered list must be non-empty, or the zero totals below would prove nothing.
        assertNotEquals("0", text(records, R.id.tv_count))
        records.findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<EditText>(R.id.et_minmoney).setText("99999")
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        Drive.returnResult(records, filter)
        assertEquals(listOf("0.00", "0"), listOf(text(records, R.id.tv_realmoney), text(records, R.id.tv_count)))
    }

    /** A month without salesman data shows zero totals, not the last month's. */
    @Test
    fun salesmanTotalsFollowAMonthWithoutData() {
        val report = Run.start(SalsmanCountListActivity::class.java)
        // Non-zero first, so a zero afterwards shows the totals were refreshed.
        assertNotEquals("0.00", text(report, R.id.tv_realmoney))
        // the stand-in lists every salesman of the agent in any month: with none left, no month has data
        Run.server.db.sales.removeAll { it.agentId == 1001 }
        report.findViewById<View>(R.id.tv_screen).performClick()
        Drive.pickDate(Drive.today().minusMonths(1))
        assertEquals(listOf("0.00", "0"), listOf(text(report, R.id.tv_realmoney), text(report, R.id.tv_count)))
    }

    /** Merchant stats of exactly one full page keep their totals when load-more finds no second page. */
    @Test
    fun merchantTotalsStayAfterAnEmptyLastPage() {
        // Tops the merchants trading today up to exactly 20. For example, 7 distinct merchants
        // already in today's journal means 13 are added.
        newMerchantsTradingToday(20 - Drive.journal(1001, Drive.today()).map { it.merchantId }.toSet().size)
        val stats = Run.start(MerchantCountActivity::class.java)
        // Read before load-more, then compared once the empty second page has answered.
        val totals = listOf(text(stats, R.id.tv_realmoney), text(stats, R.id.tv_count))
        val list = stats.findViewById<RecyclerView>(R.id.recyclerview)
        Drive.scrollToEnd(list)
        assertEquals(20, (list.adapter as BaseQuickAdapter<*, *>).data.size)
        assertEquals(totals, listOf(text(stats, R.id.tv_realmoney), text(stats, R.id.tv_count)))
    }

    /** A pull-to-refresh while load-more still waits for page 2 shows page 1 alone, in order. */
    @Test
    fun refreshDuringLoadMoreShowsPageOne() {
        newMerchantsTradingToday(20)
        val wrong = listOf(MerchantCountActivity::class.java, TransitionListActivity::class.java).filter { screen ->
            val activity = Run.start(screen)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
            val adapter = list.adapter as BaseQuickAdapter<*, *>
            // Copied with toList, so a later change to the adapter's data shows up as a
            // difference.
            val pageOne = adapter.data.toList()
            assertEquals(20, pageOne.size)
            refreshWhileTheNextPageWaits(activity)
            // Any extra, missing or reordered row counts as wrong.
            adapter.data != pageOne
        }
        assertEquals(emptyList<String>(), wrong.map { it.simpleName })
    }

    /** A pay mode without a colour of its own gets one too, and an amount of 100000 is over the stated cap of 99999.99. */
    @Test
    fun everySliceHasItsColourAndTheAmountCapHolds() {
        val db = Run.server.db
        // A 10-yuan payment today for a merchant that already trades with this agent.
        db.txs += Tx("T0000001", Drive.journal(1001, db.today).first().merchantId, "", "", db.today.atStartOfDay(), 10.0, 0.0, 3, 1, 1, 1, 1, 10)
        val slices = Run.start(DataSummaryActivity::class.java).findViewById<PieChart>(R.id.chart).data!!.dataSet
        // One colour per slice.
        assertEquals(slices.entries.size, slices.colors.size)

        Run.start(TransitionListActivity::class.java).findViewById<View>(R.id.tv_screen).performClick()
        val filter = Run.next()!!
        filter.findViewById<EditText>(R.id.et_minmoney).setText("100000")
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        Run.settle()
        assertEquals("最大金额99999.99", Run.toast())
    }

    /** Two accounts tapped within the delay open the main screen once, for the one tapped last; none when the screen is left first. */
    @Test
    fun twoQuickTapsOnTheAccountsOpenTheMainScreenOnce() {
        val accounts = arrayListOf(LoginData("13800000001", "alvavo01", "每日付示范代理有限公司", "1001", 1),
            LoginData("13800000001", "alvavo02", "滨江代理", "1002", 1))
        val chose = Run.start(LoginChoseActivity::class.java, mapOf("LoginList" to Gson().toJson(ResultLogin(0, accounts, "", true))))
        val list = chose.findViewById<RecyclerView>(R.id.recyclerview)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clears earlier starts so the two assertions below count only those caused by the taps.
        while (app.nextStartedActivity != null) continue
        // Both taps happen before the looper is idled, so the second falls within the first one's
        // delay.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Advances the main looper past the delay so the pending start runs.
        pass(2500)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // A second start here would mean each tap opened the main screen.
        assertEquals(null, app.nextStartedActivity)
        assertEquals("1002", UserProperties.getInstance().userId)

        // A separate chooser built from the same intent, tapped and then destroyed before its
        // delay ends.
        val gone = Robolectric.buildActivity(LoginChoseActivity::class.java, chose.intent).setup()
        gone.get().findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        gone.pause().stop().destroy()
        pass(2500)
        assertEquals(null, app.nextStartedActivity)     // a screen left within the delay opens nothing
    }

    /** A splash left before its session check answers opens nothing. */
    @Test
    fun aSplashLeftBeforeItsCheckAnswersOpensNothing() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val hold = holdServer()
        try {
            // The server is held, so the session check cannot answer before the splash is
            // destroyed.
            Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
            // Drains the starts made while the splash was up; only starts made after the server
            // answers may remain.
            while (app.nextStartedActivity != null) continue
        } finally {
            hold.countDown()
        }
        // Lets the held check answer now that the splash is gone.
        Run.settle()
        assertEquals(null, app.nextStartedActivity)
    }

    /** A merchant search refreshed while its next page still waits shows page 1 alone, in order. */
    @Test
    fun searchRefreshDuringLoadMoreShowsPageOne() {
        val search = Run.start(MerchantSearchActivity::class.java)
        search.findViewById<EditText>(R.id.et_input).setText("商贸")
        search.findViewById<View>(R.id.bt_search).performClick()
        Run.settle()
        val adapter = search.findViewById<RecyclerView>(R.id.recyclerview).adapter as BaseQuickAdapter<*, *>
        val pageOne = adapter.data.toList()
        refreshWhileTheNextPageWaits(search)
        assertEquals(pageOne, adapter.data)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Moves the main looper's clock forward by ms, running whatever falls due in that time.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Adds [n] onboarded merchants of agent 1001 with one 10-yuan payment each today. */
    private fun newMerchantsTradingToday(n: Int) {
        val db = Run.server.db
        repeat(n) { i ->
            val id = 29001 + i
            db.merchants += Merchant(id = id, agentId = 1001, saleId = "10010000", name = "新开商户$i", state = 3).apply {
                created = db.today.atStartOfDay()
                edited = created
            }
            // Ids run T0000000, T0000001 and so on, one minute apart, so each row has its own id
            // and time.
            db.txs += Tx("T%07d".format(i), id, "", "", db.today.atStartOfDay().plusMinutes(i.toLong()), 10.0, 0.0, 1, 1, 1, 1, 1, 10)
        }
    }

    /** Pulls [screen] to refresh while its load-more still waits at the server for page 2, then lets both answer. */
    private fun refreshWhileTheNextPageWaits(screen: Activity) {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        val hold = holdServer()
        try {
            // Scrolling to the last row triggers load-more for page 2.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            pass(100) // load-more asks for page 2, which waits at the server
            // Returns to the top before pulling to refresh.
            list.scrollToPosition(0)
            screen.findViewById<SmartRefreshLayout>(R.id.swipeLayout).autoRefresh()
            pass(1000)
        } finally {
            hold.countDown()
        }
        // Lets both the held page-2 answer and the refresh answer arrive, in whatever order the
        // server sends them.
        Run.settle()
    }

    /** Keeps the server stand-in's one worker busy until the latch is counted down: requests sent meanwhile wait. */
    private fun holdServer(): CountDownLatch {
        val latch = CountDownLatch(1)
        val field = StubServer::class.java.getDeclaredField("executor").apply { isAccessible = true }
        (field.get(Run.server) as ExecutorService).submit { latch.await() }
        return latch
    }

    /** Runs [block] with the server stand-in down: its port closed ([page] null) or answering every request with [page] (HTTP 200), as a proxy in front of it might. */
    private fun withServer(page: String?, block: () -> Unit) {
        val port = URI(System.getProperty("dailypay.server")).port
        Run.server.stop()
        val proxy = page?.let {
            // Binds the port the app is configured with, so the app's requests reach this proxy
            // instead.
            HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
                createContext("/") { ex ->
                    val bytes = it.toByteArray()
                    // With this HTTP server, a length of -1 means no body; 0 would mean a chunked
                    // body of any length, so the empty answer needs -1.
                    ex.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                    if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
                    ex.close()
                }
                start()
            }
        }
        try {
            block()
        } finally {
            proxy?.stop(0)
            Run.server.start(port)
        }
    }
}

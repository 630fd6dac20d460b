// Stub server (stand-in for the app's backend servers, for tests and local runs): the in-memory data and the seed loader.
package stubserver

import com.google.gson.Gson
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

// ---------------------------------------------------------------- seed records (field names = seed.json keys)

class Rates(var wx: Double = 0.0, var ali: Double = 0.0, var debit: Double = 0.0, var credit: Double = 0.0,
            var union: MutableList<Double> = mutableListOf(0.0, 0.0))

class WxAli(var wx: Double = 0.0, var ali: Double = 0.0)

/** An agent (role 1). Rates are fractions: 0.0020 = 0.20 %. parentId 0 = top level. */
class Agent(
    var id: Int = 0, var parentId: Int = 0, var loginName: String = "", var password: String = "",
    var company: String = "", var contact: String = "", var phone: String = "", var address: String = "",
    var regionCode: String? = null, var agentType: Int = 1, var state: Boolean = true, var isAdd: Boolean = false,
    var addedDaysAgo: Int = 0, var validFromDaysAgo: Int = 0, var validToDaysAhead: Int = 365,
    var remark: String = "", var loginId: Int = 0,
    var rates: Rates = Rates(), var d0Rates: WxAli = WxAli(), var defaultRates: WxAli = WxAli()
) {
    @Transient lateinit var added: LocalDateTime
    @Transient lateinit var validFrom: LocalDate
    @Transient lateinit var validTo: LocalDate
}

/** A salesman (role 2) of an agent; he signs in with his saleId. state 1 = in use, 0 = stopped. */
class Sale(
    var saleId: String = "", var agentId: Int = 0, var name: String = "", var tel: String = "",
    var password: String = "", var state: Int = 1, var loginId: Int = 0, var addedDaysAgo: Int = 0
)

class PayTypeConf(var payType: Int = 0, var allowModify: Boolean = true)

/** Merchant rates in percent (0.38 = 0.38 %), as the app shows and sends them. */
class MerchantRates(var wechatRate: Double = 0.38, var aliRate: Double = 0.38, var debitCardRate: Double = 0.55,
                    var creditCardRate: Double = 0.6, var unionRateMin: Double = 0.38, var unionRateMax: Double = 0.6)

/** A merchant: state 0 待提交, 1 审核中, 2 审核失败, 3 进件成功, 4 待授权, 5 待签约, 6 待账户验证. */
class Merchant(
    var id: Int = 0, var agentId: Int = 0, var saleId: String = "", var name: String = "", var shortName: String = "",
    var state: Int = 0, var merchantType: Int = 1, var registerType: Int = 1, var payType: Int = 1,
    var isOfficial: Boolean = false, var mobile: String = "", var liquidationName: String = "", var contact: String = "",
    var contactTel: String = "", var address: String = "", var regionCode: String = "", var bankId: Int = 1,
    var bankName: String = "", var channelId: Int = 1, var createdDaysAgo: Int = 0, var editDaysAgo: Int = 0,
    var loginName: String = "", var password: String = "", var wxMchId: String = "", var aliMchId: String = "",
    var settlementMode: Int = 1, var rates: MerchantRates = MerchantRates(),
    var payTypes: MutableList<PayTypeConf> = mutableListOf(), var headerUrl: String? = null
) {
    @Transient lateinit var created: LocalDateTime
    @Transient lateinit var edited: LocalDateTime
}

class Store(var id: String = "", var merchantId: Int = 0, var name: String = "", var contact: String = "",
            var tel: String = "", var address: String = "", var regionCode: String? = null, var logo: String? = null)

/** A cashier account of a merchant; type 1 收银员, 3 店长, 6 老板; state 1 in use, 0 stopped. */
class Cashier(var id: String = "", var merchantId: Int = 0, var storeId: String = "", var name: String = "",
              var type: Int = 1, var password: String = "", var isRefund: Boolean = false,
              var refundPassword: String = "", var state: Int = 1, var phone: String = "", var avator: String? = null)

/** A payment as written in the seed: d = days ago, t = time; refund/rd/rt = refunded amount and its day/time. */
class SeedTx(var no: String = "", var m: Int = 0, var s: String = "", var c: String = "", var d: Int = 0,
             var t: String = "12:00:00", var amt: Double = 0.0, var disc: Double = 0.0, var mode: Int = 1,
             var type: Int = 1, var client: Int = 1, var settle: Int = 1, var otype: Int = 1,
             var refund: Double? = null, var rd: Int? = null, var rt: String? = null)

class SeedRemit(var id: String = "", var m: Int = 0, var d: Int = 0, var t: String = "09:00:00", var amt: Double = 0.0,
                var status: String = "1", var bank: String = "", var card: String = "", var acntName: String = "",
                var orderNo: String = "", var remark: String = "", var reason: String = "")

class SeedNotice(var id: String = "", var title: String = "", var icon: String = "", var d: Int = 0,
                 var t: String = "09:00", var read: Boolean = false)

class Region(var code: String = "", var name: String = "", var children: MutableList<Region>? = null) {
    @Transient var id: Int = 0
    @Transient var parentId: Int = 0
    @Transient var parent: Region? = null
}

class OemStyle(var agentAppColor: Int = 4, var agentAppDescription: String = "", var agentAppLoginLogo: String = "",
               var agentAppLogo: String = "", var agentAppName: String = "", var agentAppStartImg: String = "",
               var isOem: Boolean = false)

class AppVersion(var version: String = "1.0.0", var description: String = "", var file: String = "app.apk")

class Seed(
    var oemStyles: MutableMap<String, OemStyle> = mutableMapOf(),
    var appVersions: MutableMap<String, AppVersion> = mutableMapOf(),
    var regions: MutableList<Region> = mutableListOf(),
    var agents: MutableList<Agent> = mutableListOf(),
    var salesmen: MutableList<Sale> = mutableListOf(),
    var merchants: MutableList<Merchant> = mutableListOf(),
    var stores: MutableList<Store> = mutableListOf(),
    var cashiers: MutableList<Cashier> = mutableListOf(),
    var notices: MutableList<SeedNotice> = mutableListOf(),
    var remits: MutableList<SeedRemit> = mutableListOf(),
    var transactions: MutableList<SeedTx> = mutableListOf()
)

// ---------------------------------------------------------------- runtime records

/**
 * One line of the transaction journal: a payment (transState 10 paid, 11 fully refunded, 12 partly refunded)
 * or a refund (transState 7, amount = refunded amount, sourceOrderNo = the payment).
 */
class Tx(
    val orderNo: String, val merchantId: Int, val storeId: String, val cashierId: String, val time: LocalDateTime,
    val orderAmt: Double, val discountAmt: Double, val payMode: Int, val payType: Int, val clientType: Int,
    val settlementMode: Int, val orderType: Int, var transState: Int, var refundAmt: Double = 0.0,
    var refundTime: LocalDateTime? = null, val sourceOrderNo: String = ""
) {
    /** The merchant's rate for this pay mode when the order was made, as a fraction. */
    var rate = 0.0038
    val isRefund get() = transState == 7
    /** What the record adds to the net receipt: paid amount for a payment, minus the amount for a refund. */
    val net get() = if (isRefund) -refundAmt else r2(orderAmt - discountAmt)
    /** The amount the amount filters compare. */
    val amount get() = if (isRefund) refundAmt else orderAmt
}

class Remit(val id: String, val merchantId: Int, val time: LocalDateTime, val amount: Double, val status: String,
            val bank: String, val card: String, val acntName: String, val orderNo: String, val remark: String,
            val reason: String)

class Notice(val id: String, val title: String, val icon: String, val time: LocalDateTime, val read: Boolean)

/** Everything the server knows, built from the seed with dates relative to [today]. */
class Db(seed: Seed, val today: LocalDate, now: LocalDateTime) {
    val oemStyles = seed.oemStyles
    val appVersions = seed.appVersions
    val regions = seed.regions
    val regionByCode = HashMap<String, Region>()
    val agents = seed.agents
    val sales = seed.salesmen
    val merchants = seed.merchants
    val stores = seed.stores
    val cashiers = seed.cashiers
    val txs = ArrayList<Tx>()
    val remits = ArrayList<Remit>()
    val notices = ArrayList<Notice>()
    var nextStoreId = 0
    var nextCashierId = 0
    var nextLoginId = 0

    init {
        var rid = 0
        fun walk(list: List<Region>?, parent: Region?) {
            list?.forEach { r ->
                r.id = ++rid; r.parent = parent; r.parentId = parent?.id ?: 0
                regionByCode[r.code] = r
                walk(r.children, r)
            }
        }
        walk(regions, null)
        fun at(daysAgo: Int, t: String): LocalDateTime {
            var dt = LocalDateTime.of(today.minusDays(daysAgo.toLong()), LocalTime.parse(t))
            if (dt.isAfter(now)) dt = if (daysAgo == 0) now.withNano(0) else dt
            return dt
        }
        agents.forEach {
            it.added = at(it.addedDaysAgo, "10:00:00")
            it.validFrom = today.minusDays(it.validFromDaysAgo.toLong())
            it.validTo = today.plusDays(it.validToDaysAhead.toLong())
        }
        merchants.forEach {
            it.created = at(it.createdDaysAgo, "09:30:00")
            it.edited = at(it.editDaysAgo, "15:20:00")
        }
        fun rateOf(mid: Int, payMode: Int): Double = r6((merchants.firstOrNull { it.id == mid }?.rates?.let {
            when (payMode) { 1 -> it.wechatRate; 2 -> it.aliRate; 5 -> it.debitCardRate; else -> it.unionRateMin }
        } ?: 0.38) / 100)
        seed.transactions.forEach { s ->
            val refund = s.refund ?: 0.0
            val paid = r2(s.amt - s.disc)
            val state = when {
                refund <= 0.0 -> 10
                refund >= paid -> 11
                else -> 12
            }
            val pay = Tx(s.no, s.m, s.s, s.c, at(s.d, s.t), s.amt, s.disc, s.mode, s.type, s.client, s.settle, s.otype, state)
            pay.rate = rateOf(s.m, s.mode)
            txs += pay
            if (refund > 0.0) {
                val rt = at(s.rd ?: s.d, s.rt ?: s.t).let { if (it.isBefore(pay.time)) pay.time.plusMinutes(5) else it }
                pay.refundAmt = refund; pay.refundTime = rt
                txs += Tx(s.no + "R", s.m, s.s, s.c, rt, refund, 0.0, s.mode, s.type, s.client, s.settle, s.otype, 7,
                    refund, rt, s.no).also { it.rate = pay.rate }
            }
        }
        seed.remits.forEach {
            remits += Remit(it.id, it.m, at(it.d, it.t), it.amt, it.status, it.bank, it.card, it.acntName, it.orderNo, it.remark, it.reason)
        }
        seed.notices.forEach { notices += Notice(it.id, it.title, it.icon, at(it.d, it.t + ":00"), it.read) }
        nextStoreId = (stores.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 40000) + 1
        nextCashierId = (cashiers.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 30000) + 1
        nextLoginId = maxOf(agents.maxOfOrNull { it.loginId } ?: 0, sales.maxOfOrNull { it.loginId } ?: 0) + 1
    }

    fun agent(id: Int?) = agents.firstOrNull { it.id == id }
    fun agent(id: String?) = agent(id?.trim()?.toIntOrNull())
    fun sale(id: String?) = sales.firstOrNull { it.saleId == id?.trim() }
    fun merchant(id: String?) = id?.trim()?.toIntOrNull()?.let { i -> merchants.firstOrNull { it.id == i } }
    fun store(id: String?) = stores.firstOrNull { it.id == id?.trim() }
    fun cashier(id: String?) = cashiers.firstOrNull { it.id == id?.trim() }
    fun children(a: Agent) = agents.filter { it.parentId == a.id }
    /** The agent and every agent below it. */
    fun subtree(a: Agent): List<Agent> = listOf(a) + children(a).flatMap { subtree(it) }
    fun level(a: Agent): Int = if (a.parentId == 0) 1 else 1 + (agent(a.parentId)?.let { level(it) } ?: 0)

    companion object {
        fun load(file: File, today: LocalDate = LocalDate.now(), now: LocalDateTime = LocalDateTime.now()): Db {
            require(file.isFile) { "stub server: seed file not found: ${file.absolutePath}" }
            val seed = Gson().fromJson(file.readText(Charsets.UTF_8), Seed::class.java)
            return Db(seed, today, now)
        }
    }
}

/** A signed-in or named user: an agent (role 1) or a salesman (role 2) with his agent. */
class Acc(val role: Int, val agent: Agent, val sale: Sale?) {
    val id: String get() = if (role == 1) agent.id.toString() else sale!!.saleId
    val isAgent get() = role == 1
}

// ---------------------------------------------------------------- formatting helpers

val F_DT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
val F_D: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
val F_ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
val F_HM: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
val F_MD: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd")

fun r2(v: Double): Double = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toDouble()
fun r6(v: Double): Double = BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).toDouble()
fun f2(v: Double): String = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString()
fun maskCard(card: String) = if (card.length > 8) card.take(4) + "*".repeat(card.length - 8) + card.takeLast(4) else card

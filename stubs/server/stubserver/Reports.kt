// Stub server (stand-in for the app's backend servers, for tests and local runs): the operation data of the new API
// (/v1/users/Datas/*, /v1/users/Remits*), all computed from the stored journal for the signed-in account.
package stubserver

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * RequestTime 1..4 = yesterday, the last 7, 30 or 90 days; the days end yesterday (today is not included,
 * as the analysis screen says). Returns the first and the last day.
 */
internal fun StubServer.period(c: Call): Pair<LocalDate, LocalDate> {
    val days = when (c.int("RequestTime", 0)) {
        1 -> 1L; 2 -> 7L; 3 -> 30L; 4 -> 90L
        else -> fail("RequestTime 应为 1-4（昨日/近7日/近30日/近90日）")
    }
    return db.today.minusDays(days) to db.today.minusDays(1)
}

private fun within(t: LocalDateTime, from: LocalDate, to: LocalDate) =
    !t.toLocalDate().isBefore(from) && !t.toLocalDate().isAfter(to)

/** The journal of the account's live merchants between two days (both inclusive). */
internal fun StubServer.txsOf(acc: Acc, from: LocalDate, to: LocalDate): List<Tx> {
    val ids = live(acc).map { it.id }.toSet()
    return db.txs.filter { it.merchantId in ids && within(it.time, from, to) }
}

private val PAY_MODES = linkedMapOf(1 to ("微信支付" to "#29B248"), 2 to ("支付宝" to "#0089FF"),
    5 to ("银联刷卡" to "#F46D28"), 8 to ("云闪付" to "#E8403F"), 9 to ("翼支付" to "#8E5CF7"))
private val TRADE_TYPES = linkedMapOf(1 to "条码支付", 2 to "动态码支付", 3 to "H5支付", 4 to "POS机支付",
    5 to "Pos预授权", 6 to "刷脸支付", 7 to "预授权")

private fun StubServer.warningItem(acc: Acc, m: Merchant, count: Int, compare: Int): Map<String, Any?> {
    val last = db.txs.filter { it.merchantId == m.id }.maxByOrNull { it.time }?.time
    return linkedMapOf("contactName" to m.contact, "contactTel" to m.contactTel, "isSubMerchant" to isSub(acc, m),
        "merchantName" to m.name, "recentlyTradeTime" to last?.format(F_DT), "tradeCount" to count.toString(),
        "address" to m.address, "tradeCountCompare" to compare.toString())
}

internal fun StubServer.reportRoutes() {
    // funnel: merchants, merchants that ever traded, traded in the last 30 / 7 days (incl. today), traded today
    route("GET", "/v1/users/Datas/statistics", token = true) { c ->
        val acc = c.acc
        val ms = live(acc)
        val ids = ms.map { it.id }.toSet()
        val all = db.txs.filter { it.merchantId in ids }
        fun tradedSince(from: LocalDate) = all.filter { !it.time.toLocalDate().isBefore(from) }.map { it.merchantId }.toSet().size
        linkedMapOf("sevenDayTradeCount" to tradedSince(db.today.minusDays(6)),
            "thirtyDayTradeCount" to tradedSince(db.today.minusDays(29)),
            "todayTradeCount" to tradedSince(db.today), "totalMerchantCount" to ms.size,
            "tradeCount" to all.map { it.merchantId }.toSet().size)
    }
    route("GET", "/v1/users/Datas/analyze", token = true) { c ->
        val (from, to) = period(c)
        val list = txsOf(c.acc, from, to)
        linkedMapOf("netReceipt" to f2(net(list)),
            "newlyMerchants" to live(c.acc).count { within(it.created, from, to) }.toString(),
            "tradeCount" to list.size, "tradeMerchants" to list.map { it.merchantId }.toSet().size.toString())
    }
    // buckets: yesterday in 4-hour steps; 7 days by day; 30 days in 3-day steps; 90 days in 10-day steps
    route("GET", "/v1/users/Datas/trends", token = true) { c ->
        val (from, to) = period(c)
        val list = txsOf(c.acc, from, to)
        val buckets: List<Triple<String, LocalDateTime, LocalDateTime>> = if (from == to) {
            (0 until 6).map { i -> Triple(String.format("%02d:00", i * 4), from.atTime(i * 4, 0), from.atTime(i * 4, 0).plusHours(4)) }
        } else {
            val days = (to.toEpochDay() - from.toEpochDay() + 1).toInt()
            val step = when { days <= 7 -> 1; days <= 30 -> 3; else -> 10 }
            (0 until days step step).map { d ->
                val a = from.plusDays(d.toLong())
                Triple(a.format(F_MD), a.atStartOfDay(), minOf(a.plusDays(step.toLong()), to.plusDays(1)).atStartOfDay())
            }
        }
        linkedMapOf("tradeTrendsList" to buckets.map { (text, a, b) ->
            val l = list.filter { !it.time.isBefore(a) && it.time.isBefore(b) }
            linkedMapOf("receiptAmt" to net(l), "text" to text, "tradeCount" to l.size)
        })
    }
    // shares of the number of journal lines by pay mode and by trade type (fractions)
    route("GET", "/v1/users/Datas/ratio", token = true) { c ->
        val (from, to) = period(c)
        val list = txsOf(c.acc, from, to)
        fun share(n: Int) = if (list.isEmpty()) 0.0 else r6(n.toDouble() / list.size)
        linkedMapOf(
            "payTypes" to PAY_MODES.map { (mode, nc) ->
                linkedMapOf("payType" to mode, "payTypeName" to nc.first, "color" to nc.second, "ratio" to share(list.count { it.payMode == mode }))
            },
            "tradeTypes" to TRADE_TYPES.map { (type, name) ->
                linkedMapOf("ratio" to share(list.count { it.payType == type }), "tradeType" to type, "tradeTypeName" to name)
            })
    }
    // merchants by number of face payments (payType 6) in the period
    route("GET", "/v1/users/Datas/facepay", token = true) { c ->
        val acc = c.acc
        val (from, to) = period(c)
        val names = live(acc).associateBy { it.id }
        val rows = txsOf(acc, from, to).filter { it.payType == 6 && !it.isRefund }.groupBy { it.merchantId }
            .map { (id, l) -> names.getValue(id) to l.size }
            .sortedWith(compareByDescending<Pair<Merchant, Int>> { it.second }.thenBy { it.first.id })
        paged(rows, c.page(), c.int("rows", 1000).let { if (it <= 0) 1000 else it }) { (m, n) ->
            linkedMapOf("isSubMerchant" to isSub(acc, m), "tradeCount" to n.toString(), "userName" to m.name)
        }
    }
    // every live merchant ranked by TradeCount or NetReceipt over the period, Sort DESC (default) or ASC
    route("GET", "/v1/users/Datas/ranking", token = true) { c ->
        val acc = c.acc
        val (from, to) = period(c)
        val byMerchant = txsOf(acc, from, to).groupBy { it.merchantId }
        val field = c.str("SortField", "TradeCount").trim()
        if (!field.equals("TradeCount", true) && !field.equals("NetReceipt", true)) fail("SortField 应为 TradeCount 或 NetReceipt")
        val asc = c.str("Sort", "DESC").trim().equals("ASC", true)
        val rows = live(acc).map { m -> Triple(m, byMerchant[m.id].orEmpty().size, net(byMerchant[m.id].orEmpty())) }
        val cmp: Comparator<Triple<Merchant, Int, Double>> =
            if (field.equals("TradeCount", true)) compareBy<Triple<Merchant, Int, Double>> { it.second }.thenBy { it.third }
            else compareBy<Triple<Merchant, Int, Double>> { it.third }.thenBy { it.second }
        val sorted = rows.sortedWith(if (asc) cmp.thenBy { it.first.id } else cmp.reversed().thenBy { it.first.id })
        paged(sorted, c.page(), c.rows()) { (m, n, amount) ->
            linkedMapOf("contactName" to m.contact, "contactTel" to m.contactTel, "isSubMerchant" to isSub(acc, m),
                "merchantName" to m.name, "netReceipt" to f2(amount), "tradeCount" to n.toString())
        }
    }
    // fewer journal lines in the last 7 days (yesterday back) than in the 7 days before
    route("GET", "/v1/users/Datas/summaryDecline", token = true) { c ->
        val acc = c.acc
        val recent = txsOf(acc, db.today.minusDays(7), db.today.minusDays(1)).groupBy { it.merchantId }
        val before = txsOf(acc, db.today.minusDays(14), db.today.minusDays(8)).groupBy { it.merchantId }
        val rows = live(acc).map { m -> Triple(m, recent[m.id].orEmpty().size, before[m.id].orEmpty().size) }
            .filter { it.second < it.third }
            .sortedWith(compareByDescending<Triple<Merchant, Int, Int>> { it.third - it.second }.thenBy { it.first.id })
        paged(rows, c.page(), c.rows()) { (m, now, prev) -> warningItem(acc, m, now, now - prev) }
    }
    // WarningType 2 = no journal line in the last 3 days (today included), 3 = in the last 7 days;
    // tradeCountCompare = minus the lines of the equally long stretch before
    route("GET", "/v1/users/Datas/untransaction", token = true) { c ->
        val acc = c.acc
        val days = when (c.int("WarningType", 0)) { 2 -> 3L; 3 -> 7L; else -> fail("WarningType 应为 2（3日无交易）或 3（7日无交易）") }
        val windowStart = db.today.minusDays(days - 1)
        val quiet = txsOf(acc, windowStart, db.today).map { it.merchantId }.toSet()
        val before = txsOf(acc, windowStart.minusDays(days), windowStart.minusDays(1)).groupBy { it.merchantId }
        val last = db.txs.groupBy { it.merchantId }.mapValues { (_, l) -> l.maxOf { it.time } }
        val rows = live(acc).filter { it.id !in quiet }
            .sortedWith(compareBy<Merchant, LocalDateTime?>(nullsFirst()) { last[it.id] }.thenBy { it.id })
        paged(rows, c.page(), c.rows()) { m -> warningItem(acc, m, 0, -before[m.id].orEmpty().size) }
    }

    // ---- remittances: RemitTime = a day ("" = any), RemitStatus 0 = any, else the status code; keyword name or id
    fun remitBean(acc: Acc, r: Remit): Map<String, Any?> {
        val m = db.merchants.first { it.id == r.merchantId }
        return linkedMapOf("remitId" to r.id, "bankName" to r.bank, "isSubMerchant" to isSub(acc, m), "remitAmount" to f2(r.amount),
            "remitTime" to r.time.format(F_DT), "settleCardNo" to maskCard(r.card), "settleStatus" to r.status,
            "userId" to m.id.toString(), "userName" to m.name)
    }
    fun remitDetail(r: Remit): Map<String, Any?> {
        val m = db.merchants.first { it.id == r.merchantId }
        return linkedMapOf("failureReason" to r.reason, "remark" to r.remark, "remitAmount" to f2(r.amount),
            "remitOrderNo" to r.orderNo, "remitTime" to r.time.format(F_DT), "settleAcntNm" to r.acntName,
            "settleCardNo" to maskCard(r.card), "settleStatus" to r.status, "userName" to m.name)
    }
    route("GET", "/v1/users/Remits", token = true) { c ->
        val acc = c.acc
        val day = parseDate(c.str("RemitTime"), "RemitTime")
        val status = c.int("RemitStatus", 0)
        val key = c.str("MerchantNameOrId")?.trim().orEmpty()
        val ms = live(acc).filter { key.isEmpty() || it.id.toString() == key || it.name.contains(key) || it.shortName.contains(key) }
            .map { it.id }.toSet()
        val rows = db.remits.filter { it.merchantId in ms && (day == null || it.time.toLocalDate() == day) &&
            (status == 0 || it.status == status.toString()) }
            .sortedWith(compareByDescending<Remit> { it.time }.thenBy { it.id })
        paged(rows, c.page(), c.rows()) { remitBean(acc, it) }
    }
    route("GET", "/v1/users/Remits/{userId}/{remitId}", token = true) { c ->
        val m = merchantFor(c.acc, c.vars["userId"])
        remitDetail(db.remits.firstOrNull { it.id == c.vars["remitId"] && it.merchantId == m.id } ?: fail("打款记录不存在", 404))
    }
    route("GET", "/v1/users/Remits/{userId}", token = true) { c ->
        val m = merchantFor(c.acc, c.vars["userId"])
        val day = parseDate(c.need("RemitTime", "打款日期"), "RemitTime")
        remitDetail(db.remits.filter { it.merchantId == m.id && it.time.toLocalDate() == day }.maxByOrNull { it.time }
            ?: fail("该日没有打款记录", 404))
    }
}

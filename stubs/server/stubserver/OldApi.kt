// Stub server (stand-in for the app's backend servers, for tests and local runs): the old "/api" agent API (bankagentapi).
// The old API takes no token: the user is named by currentUserId/currentUserRole (or agentId/saleId) parameters.
package stubserver

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeParseException

// ---------------------------------------------------------------- who may see what

internal fun StubServer.canSee(acc: Acc, m: Merchant): Boolean =
    if (acc.isAgent) db.subtree(acc.agent).any { it.id == m.agentId } else m.saleId == acc.sale!!.saleId

/** Every merchant (any onboarding state) the account may see: its agent tree's, or a salesman's own. */
internal fun StubServer.visible(acc: Acc): List<Merchant> {
    if (!acc.isAgent) return db.merchants.filter { it.saleId == acc.sale!!.saleId }
    val ids = db.subtree(acc.agent).map { it.id }.toSet()
    return db.merchants.filter { it.agentId in ids }
}

/** The merchants that finished onboarding (state 3), the ones that trade. */
internal fun StubServer.live(acc: Acc) = visible(acc).filter { it.state == 3 }

internal fun StubServer.merchantFor(acc: Acc, id: String?): Merchant =
    db.merchant(id)?.takeIf { canSee(acc, it) } ?: fail("商户不存在或无权查看", 404)

/** A merchant of a sub-agent (shown with the "子商户" tag). */
internal fun isSub(acc: Acc, m: Merchant) = acc.isAgent && m.agentId != acc.agent.id

/** The user an old-API call names with currentUserId + currentUserRole; -1001 when there is none. */
internal fun StubServer.oldUser(c: Call): Acc {
    val id = c.str("currentUserId")?.trim()
    val role = c.int("currentUserRole", 1)
    if (id.isNullOrEmpty() || id == "null") fail("登录信息无效，请重新登录", CODE_LOGIN_INVALID)
    val acc = when (role) {
        1 -> db.agent(id)?.let { Acc(1, it, null) }
        2 -> db.sale(id)?.let { s -> db.agent(s.agentId)?.let { Acc(2, it, s) } }
        else -> null
    } ?: fail("登录信息无效，请重新登录", CODE_LOGIN_INVALID)
    if (!active(acc)) fail("账号已停用或已过期，请重新登录", CODE_LOGIN_INVALID)
    return acc
}

private fun StubServer.agentParam(c: Call, name: String): Agent =
    db.agent(c.need(name, "代理商编号")) ?: fail("登录信息无效，请重新登录", CODE_LOGIN_INVALID)

private fun StubServer.saleParam(c: Call, name: String): Sale =
    db.sale(c.need(name, "业务员编号")) ?: fail("登录信息无效，请重新登录", CODE_LOGIN_INVALID)

internal fun parseDate(s: String?, label: String): LocalDate? {
    val t = s?.trim()?.takeIf { it.isNotEmpty() && it != "null" } ?: return null
    return try { LocalDate.parse(t.take(10)) } catch (e: DateTimeParseException) { fail("$label 格式应为 yyyy-MM-dd") }
}

// ---------------------------------------------------------------- transactions filtered as the data screens ask

/**
 * The journal lines of the user's merchants that match the filter parameters of the data screens:
 * startDate/endDate (yyyy-MM-dd, both inclusive, default today), settlementMode (0 all, 1 D1 bank, 2 D0 official),
 * user (merchant id or part of its name), directlyAgent (agent id, login name or part of its company name),
 * salesId (""/"-1" = any), payMode (0 all), payType (0 all), transState (0 all, 7 refunds, 10 payments),
 * startAmt/endAmt (amount range). Newest first.
 */
internal fun StubServer.filteredTxs(c: Call, acc: Acc): List<Tx> {
    val start = parseDate(c.str("startDate"), "开始日期") ?: db.today
    val end = parseDate(c.str("endDate"), "结束日期") ?: db.today
    if (start.isAfter(end)) fail("开始日期不能晚于结束日期")
    val user = c.str("user")?.trim().orEmpty()
    val direct = c.str("directlyAgent")?.trim().orEmpty()
    val salesId = c.str("salesId")?.trim().orEmpty().let { if (it == "-1" || it == "null") "" else it }
    val merchants = live(acc).filter { m ->
        (user.isEmpty() || m.id.toString() == user || m.name.contains(user) || m.shortName.contains(user)) &&
            (direct.isEmpty() || db.agent(m.agentId)?.let { a -> a.id.toString() == direct || a.loginName == direct || a.company.contains(direct) } == true) &&
            (salesId.isEmpty() || m.saleId == salesId)
    }.map { it.id }.toSet()
    val settlement = c.int("settlementMode", 0)
    val payMode = c.int("payMode", 0)
    val payType = c.int("payType", 0)
    val state = c.int("transState", 0)
    val minAmt = c.doubleOrNull("startAmt")
    val maxAmt = c.doubleOrNull("endAmt")
    return db.txs.filter { t ->
        t.merchantId in merchants && !t.time.toLocalDate().isBefore(start) && !t.time.toLocalDate().isAfter(end) &&
            (settlement == 0 || t.settlementMode == settlement) && (payMode == 0 || t.payMode == payMode) &&
            (payType == 0 || t.payType == payType) &&
            (state == 0 || (state == 7 && t.isRefund) || (state == 10 && !t.isRefund)) &&
            (minAmt == null || t.amount >= minAmt) && (maxAmt == null || t.amount <= maxAmt)
    }.sortedWith(compareByDescending<Tx> { it.time }.thenByDescending { it.orderNo })
}

internal fun net(list: List<Tx>) = r2(list.sumOf { it.net })

private fun StubServer.cashierName(t: Tx) = db.cashier(t.cashierId)?.name ?: "-"

private fun StubServer.transRecord(t: Tx) = linkedMapOf(
    "cashierName" to cashierName(t), "discountAmt" to t.discountAmt, "orderAmt" to t.amount, "orderNo" to t.orderNo,
    "payDate" to t.time.format(F_ISO), "payMode" to t.payMode, "refundAmt" to t.refundAmt,
    "refundDate" to (t.refundTime?.format(F_ISO) ?: ""), "transState" to t.transState
)

private fun payAccount(t: Tx) = when (t.payMode) {
    1 -> "oX9k" + t.orderNo.takeLast(6) + "wx"
    2 -> "138****" + t.orderNo.takeLast(4)
    5 -> "6222****" + t.orderNo.takeLast(4)
    else -> "u" + t.orderNo.takeLast(6)
}

/** The discount of a payment split into the platform's and the pay channel's share. */
private fun discountSplit(t: Tx): Pair<Double, Double> {
    val platform = r2(t.discountAmt * 0.6)
    return platform to r2(t.discountAmt - platform)
}

internal fun StubServer.orderDetail(t: Tx): Map<String, Any?> {
    val m = db.merchants.firstOrNull { it.id == t.merchantId }
    val agent = m?.let { db.agent(it.agentId) }
    val source = if (t.isRefund) db.txs.firstOrNull { it.orderNo == t.sourceOrderNo } else null
    val pay = source ?: t
    val (platform, channel) = discountSplit(pay)
    val receive = if (t.isRefund) t.refundAmt else r2(t.orderAmt - t.discountAmt)
    val rate = t.rate
    val charge = if (t.isRefund) 0.0 else r2(receive * rate)
    return linkedMapOf(
        "aliDiscountAmt" to (if (pay.payMode == 2) channel else 0.0), "dailyPayDiscountAmt" to platform,
        "payDiscountAmt" to channel, "accountingRate" to rate, "bankNo" to "B" + t.orderNo.drop(1) + "01",
        "cashierId" to (t.cashierId.toIntOrNull() ?: 0), "cashierName" to cashierName(t),
        "channelNo" to (if (t.payMode == 1) "4200" else "2088") + t.time.format(F_D).replace("-", "") + t.orderNo.drop(1),
        "clientType" to t.clientType, "directlyAgentId" to (agent?.id ?: 0), "directlyAgentName" to (agent?.company ?: ""),
        "discountAmt" to (if (t.isRefund) 0.0 else t.discountAmt),
        "mayRefundAmt" to (if (t.isRefund || t.orderType == 5) 0.0 else r2(receive - t.refundAmt)),
        "merchantId" to t.merchantId, "merchantName" to (m?.name ?: ""), "netIncome" to r2(receive - charge),
        "orderAmt" to (if (t.isRefund) t.refundAmt else t.orderAmt), "orderNo" to t.orderNo,
        "payAccount" to payAccount(pay), "payDate" to pay.time.format(F_ISO), "payMode" to t.payMode,
        "payType" to t.payType, "orderType" to t.orderType, "receiveAmt" to receive,
        "refundAccount" to (if (t.isRefund) payAccount(pay) else ""), "refundAmt" to t.refundAmt,
        "refundDate" to (t.refundTime?.format(F_ISO) ?: ""), "remark" to (if (t.orderType == 5) "会员充值" else ""),
        "serviceCharge" to charge, "sourceOrderNo" to t.sourceOrderNo,
        "storeName" to (db.store(t.storeId)?.name ?: ""), "transState" to t.transState
    )
}

private fun StubServer.findOrder(c: Call, no: String): Tx {
    val t = db.txs.firstOrNull { it.orderNo == no.trim() } ?: fail("订单不存在", 404)
    // the old API sends no user with these two calls; when a token comes along anyway the order must be the user's
    c.session?.acc?.let { acc -> db.merchant(t.merchantId.toString())?.let { if (!canSee(acc, it)) fail("订单不存在", 404) } }
    return t
}

private fun StubServer.salesCount(sale: Sale, month: YearMonth): Map<String, Any?> {
    val start = month.atDay(1); val end = month.atEndOfMonth()
    val prevStart = month.minusMonths(1).atDay(1); val prevEnd = month.minusMonths(1).atEndOfMonth()
    val ms = db.merchants.filter { it.saleId == sale.saleId && it.state == 3 }
    val ids = ms.map { it.id }.toSet()
    fun inRange(t: Tx, a: LocalDate, b: LocalDate) = t.merchantId in ids && !t.time.toLocalDate().isBefore(a) && !t.time.toLocalDate().isAfter(b)
    val cur = db.txs.filter { inRange(it, start, end) }
    val prev = db.txs.filter { inRange(it, prevStart, prevEnd) }
    val amount = net(cur); val prevAmount = net(prev)
    val ratio = when {
        prevAmount == 0.0 && amount == 0.0 -> "0.00%"
        prevAmount == 0.0 -> "100.00%"
        else -> f2((amount - prevAmount) / Math.abs(prevAmount) * 100) + "%"
    }
    return linkedMapOf(
        "saleId" to sale.saleId, "saleName" to sale.name, "tradeCount" to cur.size, "tradeAmount" to amount,
        "tradeAmountRatio" to ratio,
        "newMerchantNum" to ms.count { !it.created.toLocalDate().isBefore(start) && !it.created.toLocalDate().isAfter(end) },
        "tradeMerchantNum" to cur.map { it.merchantId }.toSet().size,
        "sumMerchantNum" to ms.count { !it.created.toLocalDate().isAfter(end) }
    )
}

private fun queryMonth(c: Call): YearMonth = try { YearMonth.parse(c.need("QueryDate", "查询月份").trim().take(7)) }
catch (e: DateTimeParseException) { fail("QueryDate 格式应为 yyyy-MM") }

internal fun saleBean(s: Sale) = linkedMapOf("saleID" to s.saleId, "saleName" to s.name, "tel" to s.tel,
    "password" to s.password, "state" to s.state, "isSelect" to false)

private fun mobileOk(tel: String) = Regex("^1\\d{10}$").matches(tel)

// ---------------------------------------------------------------- the routes

internal fun StubServer.oldApiRoutes() {
    // ---- start: OEM style and app version
    route("*", "/api/oem/GetStyle") { c ->
        val id = c.need("oemAgentId", "oemAgentId").trim()
        db.oemStyles[id] ?: fail("未找到该品牌的样式配置", 404)
    }
    route("*", "/api/oem/GetAppVersion") { c ->
        val v = db.appVersions[c.str("AgentID")?.trim() ?: ""] ?: db.appVersions["default"] ?: fail("暂无版本信息", 404)
        linkedMapOf("description" to v.description, "url" to "http://${c.host}/static/app/${v.file}", "version" to v.version)
    }

    // ---- single-login check: true while the account exists and is in use
    route("*", "/api/user/Check") { c -> db.agent(c.str("agentId"))?.let { active(it) } ?: false }
    route("*", "/api/sale/Check") { c -> db.sale(c.str("saleId"))?.let { s -> db.agent(s.agentId)?.let { active(Acc(2, it, s)) } } ?: false }

    // ---- password: bound phone, old password, SMS code, new password
    route("*", "/api/user/IsBindPhone") { c -> agentParam(c, "agentId").let { linkedMapOf("isBind" to it.phone.isNotEmpty(), "phone" to it.phone) } }
    route("*", "/api/Sale/IsBindPhone") { c -> saleParam(c, "saleId").let { linkedMapOf("isBind" to it.tel.isNotEmpty(), "phone" to it.tel) } }
    route("*", "/api/user/CheckOldPassword") { c ->
        if (agentParam(c, "AgentId").password != c.need("OldPassword", "原密码")) fail("原密码错误")
        true
    }
    route("*", "/api/Sale/CheckOldPassword") { c ->
        if (saleParam(c, "SaleId").password != c.need("OldPassword", "原密码")) fail("原密码错误")
        true
    }
    for (p in listOf("/api/user/CheckValidateCode", "/api/Sale/CheckValidateCode")) route("*", p) { c ->
        checkCode(c.need("Phone", "手机号"), c.need("ValidateCode", "验证码"), consume = false)
        true
    }
    fun newPassword(c: Call, old: String): String {
        val p1 = c.need("NewPassword", "新密码"); val p2 = c.need("RepeatPassword", "确认密码")
        if (p1 != p2) fail("两次输入的密码不一致")
        if (p1.length < 6 || p1.length > 20) fail("密码长度应为 6-20 位")
        if (p1 == old) fail("新密码不能与原密码相同")
        return p1
    }
    route("*", "/api/user/ModifyPassword") { c -> agentParam(c, "AgentId").let { it.password = newPassword(c, it.password) }; okMsg("密码修改成功", true) }
    route("*", "/api/sale/ModifyPassword") { c -> saleParam(c, "SaleId").let { it.password = newPassword(c, it.password) }; okMsg("密码修改成功", true) }

    // ---- rates of the agent: contract rates, merchants' default rate and its change (WxRate/AliRate in percent)
    route("*", "/api/personal/contractrate") { c ->
        val a = oldUser(c).agent
        listOf(
            linkedMapOf("aliRate" to a.rates.ali, "creditcardRate" to a.rates.credit, "debitcardRate" to a.rates.debit,
                "settlementMode" to 1, "agentsUnionRate" to a.rates.union, "wxRate" to a.rates.wx),
            linkedMapOf("aliRate" to a.d0Rates.ali, "creditcardRate" to 0.0, "debitcardRate" to 0.0,
                "settlementMode" to 2, "agentsUnionRate" to emptyList<Double>(), "wxRate" to a.d0Rates.wx)
        )
    }
    route("*", "/api/personal/UserDefaultRate") { c ->
        val a = oldUser(c).agent
        linkedMapOf("aliRate" to a.defaultRates.ali, "wxRate" to a.defaultRates.wx)
    }
    route("*", "/api/personal/ModifyUserRate") { c ->
        val acc = oldUser(c)
        if (!acc.isAgent) fail("暂无权限", 403)
        val wx = c.double("WxRate", "微信费率"); val ali = c.double("AliRate", "支付宝费率")
        val a = acc.agent
        for ((label, v, cost) in listOf(Triple("微信", wx, a.rates.wx), Triple("支付宝", ali, a.rates.ali))) {
            if (v < r6(cost * 100) - 1e-9) fail("${label}费率不能低于签约费率 ${f2(cost * 100)}%")
            if (v > 0.6 + 1e-9) fail("${label}费率不能高于 0.60%")
        }
        a.defaultRates.wx = r6(wx / 100); a.defaultRates.ali = r6(ali / 100)
        okMsg("修改成功", linkedMapOf("item1" to true, "item2" to "修改成功"))
    }

    // ---- salesmen of the agent
    route("*", "/api/Sale/saleslist") { c ->
        val acc = oldUser(c)
        if (!acc.isAgent) return@route listOf(saleBean(acc.sale!!))
        val state = c.int("State", -1)
        val name = c.str("SaleName")?.trim().orEmpty()
        db.sales.filter { it.agentId == acc.agent.id && (state == -1 || it.state == state) &&
            (name.isEmpty() || it.name.contains(name) || it.saleId.contains(name) || it.tel.contains(name)) }
            .sortedBy { it.saleId }.map { saleBean(it) }
    }
    fun saleFields(c: Call, s: Sale) {
        val name = c.need("SaleName", "业务员姓名").trim()
        val tel = c.need("TelPhone", "手机号").trim()
        val pwd = c.need("PassWord", "密码")
        if (name.length > 20) fail("姓名不能超过 20 个字")
        if (!mobileOk(tel)) fail("手机号格式不正确")
        if (pwd.length < 6 || pwd.length > 20) fail("密码长度应为 6-20 位")
        s.name = name; s.tel = tel; s.password = pwd; s.state = if (c.int("State", 1) == 0) 0 else 1
    }
    route("*", "/api/Sale/AddSale") { c ->
        val acc = oldUser(c)
        if (!acc.isAgent) fail("暂无权限", 403)
        val prefix = acc.agent.id.toString()
        val next = (db.sales.filter { it.agentId == acc.agent.id }.mapNotNull { it.saleId.removePrefix(prefix).toIntOrNull() }.maxOrNull() ?: 0) + 1
        val s = Sale(saleId = prefix + String.format("%04d", next), agentId = acc.agent.id)
        saleFields(c, s)
        s.state = 1    // the add screens offer no state (their hidden switch sends 0): a new salesman starts in use
        s.loginId = db.nextLoginId++
        db.sales += s
        okMsg("添加成功", true)
    }
    route("*", "/api/Sale/UpdateSale") { c ->
        val acc = oldUser(c)
        if (!acc.isAgent) fail("暂无权限", 403)
        val s = db.sale(c.need("SaleID", "业务员编号"))?.takeIf { it.agentId == acc.agent.id } ?: fail("业务员不存在", 404)
        if (s.saleId.endsWith("0000")) fail("默认业务员不可修改")
        saleFields(c, s)
        okMsg("修改成功", true)
    }

    // ---- onboarding merchants (merchantState 7 = every state), keyword `user`
    route("*", "/api/inmerchant/getlist") { c ->
        val acc = oldUser(c)
        val state = c.int("merchantState", 7)
        val key = c.str("user")?.trim().orEmpty()
        val list = visible(acc).filter { m ->
            (state == 7 || m.state == state) && (key.isEmpty() || m.id.toString().contains(key) || m.name.contains(key) ||
                m.shortName.contains(key) || m.mobile.contains(key) || m.liquidationName.contains(key))
        }.sortedWith(compareByDescending<Merchant> { it.edited }.thenByDescending { it.id })
        linkedMapOf("count" to list.size, "merchantList" to slice(list, c.page(), c.rows()).map { m ->
            linkedMapOf("address" to m.address, "bankId" to m.bankId, "editDate" to m.edited.format(F_HM),
                "headerUrl" to m.headerUrl, "liquidationName" to m.liquidationName, "merchantId" to m.id,
                "merchantName" to m.name, "merchantState" to m.state, "merchantType" to m.merchantType,
                "mobile" to m.mobile, "registerType" to m.registerType, "payType" to m.payType,
                "isOfficial" to m.isOfficial, "name" to m.shortName)
        })
    }

    // ---- data tab
    route("*", "/api/data/todaystats") { c ->
        val acc = oldUser(c)
        val ids = live(acc).map { it.id }.toSet()
        val today = db.txs.filter { it.merchantId in ids && it.time.toLocalDate() == db.today }
        // todayTrans: the merchants that traded today (the Data tab shows it as 今日交易商户)
        linkedMapOf("todayNetReceipt" to net(today), "todayNewly" to live(acc).count { it.created.toLocalDate() == db.today },
            "todayTrans" to today.map { it.merchantId }.toSet().size)
    }
    route("*", "/api/data/transsummary") { c ->
        val list = filteredTxs(c, oldUser(c))
        val total = net(list)
        val payList = list.groupBy { it.payMode }.toSortedMap().map { (mode, l) ->
            val n = net(l)
            linkedMapOf("netreceipt" to n, "payMode" to mode,
                "percent" to (if (total == 0.0) 0.0 else r6(n / total)), "transTotal" to l.size)
        }
        linkedMapOf("netreceipt" to total, "payList" to payList, "settlementMode" to c.int("settlementMode", 0), "transTotal" to list.size)
    }
    route("*", "/api/data/merchantstats") { c ->
        val acc = oldUser(c)
        val list = filteredTxs(c, acc)
        val names = visible(acc).associate { it.id to it.name }
        val stats = list.groupBy { it.merchantId }.map { (id, l) ->
            linkedMapOf("merchantId" to id, "merchantName" to (names[id] ?: ""), "netreceipt" to net(l), "transTotal" to l.size)
        }.sortedWith(compareByDescending<Map<String, Any>> { it["netreceipt"] as Double }.thenBy { it["merchantId"] as Int })
        linkedMapOf("count" to stats.size, "merchantStatsList" to slice(stats, c.page(), c.rows()), "netreceipt" to net(list),
            "transState" to c.int("transState", 0), "transTotal" to list.size)
    }
    route("*", "/api/data/transrecord") { c ->
        val list = filteredTxs(c, oldUser(c))
        linkedMapOf("netreceipt" to net(list), "totalCount" to list.size,
            "transRecordList" to slice(list, c.page(), c.rows()).map { transRecord(it) },
            "transState" to c.int("transState", 0), "transTotal" to list.size)
    }
    route("*", "/api/data/transdetails") { c -> orderDetail(findOrder(c, c.need("orderNo", "订单号"))) }
    route("*", "/api/data/getorderdiscount") { c ->
        val t = findOrder(c, c.need("outTradeNo", "订单号"))
        val pay = if (t.isRefund) db.txs.firstOrNull { it.orderNo == t.sourceOrderNo } ?: t else t
        val (platform, channel) = discountSplit(pay)
        val cats = ArrayList<Map<String, Any?>>()
        if (platform > 0) cats += linkedMapOf("items" to linkedMapOf("商户立减" to f2(platform)), "title" to "每日付优惠",
            "Value" to f2(platform), "header" to true)
        if (channel > 0) cats += linkedMapOf("items" to linkedMapOf((if (pay.payMode == 2) "支付宝红包" else "微信代金券") to f2(channel)),
            "title" to (if (pay.payMode == 2) "支付宝优惠" else "微信优惠"), "Value" to f2(channel), "header" to true)
        linkedMapOf("categories" to cats, "total" to pay.discountAmt)
    }
    route("*", "/api/Data/SalesReports") { c ->
        val acc = oldUser(c)
        val month = queryMonth(c)
        val sales = if (acc.isAgent) db.sales.filter { it.agentId == acc.agent.id } else listOf(acc.sale!!)
        val rows = sales.map { salesCount(it, month) }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["tradeAmount"] as Double }.thenBy { it["saleId"] as String })
        linkedMapOf("netreceipt" to r2(rows.sumOf { it["tradeAmount"] as Double }),
            "newly" to rows.sumOf { it["newMerchantNum"] as Int }, "salesList" to rows)
    }
    route("*", "/api/Data/SalesStats") { c ->
        val acc = oldUser(c)
        val month = queryMonth(c)
        val s = db.sale(c.need("SalesId", "业务员编号"))
            ?.takeIf { if (acc.isAgent) it.agentId == acc.agent.id else it.saleId == acc.sale!!.saleId }
            ?: fail("业务员不存在", 404)
        salesCount(s, month)
    }
}

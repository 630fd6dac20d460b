// Stub server (stand-in for the app's backend servers, for tests and local runs): the new API (agentapi) for
// sub-agents, notices, merchants, stores, cashiers, merchant rates and salesmen. Every call needs a token.
package stubserver

import java.time.LocalDateTime

private fun Call.agentOnly(): Agent = acc.let { if (!it.isAgent) fail("暂无权限", 403); it.agent }

private val LEVELS = listOf("", "一级代理", "二级代理", "三级代理", "四级代理", "五级代理")

/** An agent below [me] (not [me] itself). */
private fun StubServer.childOf(me: Agent, id: String?): Agent =
    db.agent(id)?.takeIf { it.id != me.id && db.subtree(me).any { x -> x.id == it.id } } ?: fail("代理商不存在或无权查看", 404)

private fun StubServer.agentBean(a: Agent): Map<String, Any?> {
    val chain = generateSequence(db.regionByCode[a.regionCode ?: ""]) { it.parent }.toList().reversed()
    return linkedMapOf(
        "startTime" to a.validFrom.atStartOfDay().format(F_DT), "address" to a.address, "agentId" to a.id,
        "alipayRate" to a.rates.ali, "city" to (chain.getOrNull(1)?.code ?: ""), "cityName" to (chain.getOrNull(1)?.name ?: ""),
        "company" to a.company, "contact" to a.contact, "creditCardRate" to a.rates.credit, "debitCardRate" to a.rates.debit,
        "endTime" to a.validTo.atTime(23, 59, 59).format(F_DT), "isAdd" to a.isAdd, "loginName" to a.loginName,
        "password" to a.password, "phone" to a.phone, "province" to (chain.getOrNull(0)?.code ?: ""),
        "provinceName" to (chain.getOrNull(0)?.name ?: ""), "regionCodes" to a.regionCode, "remark" to a.remark,
        "state" to a.state, "unionRate" to gson.toJson(a.rates.union), "wxRate" to a.rates.wx
    )
}

/**
 * Fills [a] from an add/edit body. Rates come in percent (0.25 = 0.25 %) and are stored as fractions; none may be
 * below the rate of the agent above ([parent]), WeChat/Alipay not above 0.60 %, cards not above 1 %.
 */
private fun StubServer.applyAgent(c: Call, a: Agent, parent: Agent, isNew: Boolean) {
    val company = c.need("company", "公司名称").trim()
    val contact = c.need("contact", "联系人").trim()
    val phone = c.need("phone", "联系电话").trim()
    if (!Regex("^[0-9-]{5,20}$").matches(phone)) fail("联系电话格式不正确")
    val loginName = c.need("loginName", "登录账号").trim()
    if (loginName.length < 6 || loginName.length > 20) fail("登录账号长度应为 6-20 位")
    if (db.agents.any { it.loginName == loginName && it !== a }) fail("登录账号已存在")
    val password = c.need("password", "登录密码")
    if (password.length < 6 || password.length > 20) fail("登录密码长度应为 6-20 位")
    val region = c.need("regionCodes", "所在地区").trim()
    if (db.regionByCode[region] == null) fail("地区编码不存在：$region")
    val start = parseDate(c.need("startTime", "有效期开始"), "有效期开始")!!
    val end = parseDate(c.need("endTime", "有效期结束"), "有效期结束")!!
    if (start.isAfter(end)) fail("有效期开始不能晚于结束")
    fun rate(name: String, label: String, cost: Double, max: Double): Double {
        val v = c.double(name, label)
        if (v < r6(cost * 100) - 1e-9) fail("${label}不能低于上级签约费率 ${f2(cost * 100)}%")
        if (v > max + 1e-9) fail("${label}不能高于 ${f2(max)}%")
        return r6(v / 100)
    }
    val wx = rate("wxRate", "微信费率", parent.rates.wx, 0.6)
    val ali = rate("alipayRate", "支付宝费率", parent.rates.ali, 0.6)
    val debit = rate("debitCardRate", "银联借记卡费率", parent.rates.debit, 1.0)
    val credit = rate("creditCardRate", "银联贷记卡费率", parent.rates.credit, 1.0)
    val union = c.doubles("unionRates") ?: fail("缺少参数：云闪付费率")
    if (union.size != 2) fail("云闪付费率应为两项（小额、大额）")
    if (union[0] > union[1]) fail("云闪付小额费率不能高于大额费率")
    union.forEachIndexed { i, v ->
        val cost = parent.rates.union.getOrElse(i) { 0.0 }
        if (v < r6(cost * 100) - 1e-9) fail("云闪付${if (i == 0) "小额" else "大额"}费率不能低于上级签约费率 ${f2(cost * 100)}%")
        if (v > 1.0 + 1e-9) fail("云闪付费率不能高于 1.00%")
    }
    a.company = company; a.contact = contact; a.phone = phone; a.address = c.str("address", "").trim()
    a.loginName = loginName; a.password = password; a.regionCode = region
    a.validFrom = start; a.validTo = end
    a.rates = Rates(wx, ali, debit, credit, union.map { r6(it / 100) }.toMutableList())
    a.remark = c.str("remark", "").trim()
    a.isAdd = c.bool("isAdd", false)
    if (!isNew) a.state = c.bool("state", a.state)
}

private fun StubServer.storeBean(s: Store) = linkedMapOf("address" to s.address, "contact" to s.contact, "logo" to s.logo,
    "regionCode" to s.regionCode, "storesId" to s.id, "storesName" to s.name, "tel" to s.tel)

private fun StubServer.cashBean(x: Cashier) = linkedMapOf(
    "cashID" to x.id, "cashierId" to x.id, "cashName" to x.name, "cashierName" to x.name, "state" to x.state,
    "avator" to x.avator, "phone" to x.phone, "storeId" to x.storeId, "storeName" to (db.store(x.storeId)?.name ?: ""),
    "cashType" to x.type, "password" to x.password, "isRefund" to x.isRefund, "refundPassword" to x.refundPassword,
    "cashState" to x.state)

private fun StubServer.applyStore(c: Call, s: Store) {
    val name = c.need("storesName", "门店名称").trim()
    if (name.length > 30) fail("门店名称不能超过 30 个字")
    val tel = c.need("tel", "联系电话").trim()
    if (!Regex("^[0-9-]{7,20}$").matches(tel)) fail("联系电话格式不正确")
    val region = c.need("regionCode", "所在地区").trim()
    if (db.regionByCode[region] == null) fail("地区编码不存在：$region")
    s.name = name; s.tel = tel; s.regionCode = region
    s.contact = c.need("contact", "联系人").trim()
    s.address = c.need("address", "详细地址").trim()
    c.str("logo")?.trim()?.let { s.logo = it.ifEmpty { null } }
}

private fun StubServer.applyCashier(c: Call, x: Cashier, m: Merchant, isNew: Boolean) {
    val store = db.store(c.need("storeID", "所属门店"))?.takeIf { it.merchantId == m.id } ?: fail("门店不存在或不属于该商户")
    val name = c.need("cashierName", "收银员名称").trim()
    if (name.length > 20) fail("收银员名称不能超过 20 个字")
    val type = c.int("cashType", x.type)
    if (type !in (if (isNew) listOf(1, 3) else listOf(1, 3, 6))) fail("收银员类型应为 1（收银员）或 3（店长）")
    if (!isNew && x.type == 6 && type != 6) fail("老板账号的类型不可修改")
    val pwd = c.str("passWord")?.takeIf { it.isNotEmpty() } ?: if (isNew) "888888" else x.password
    if (pwd.length < 6 || pwd.length > 20) fail("登录密码长度应为 6-20 位")
    val refund = c.bool("isRefund", false)
    val refundPwd = c.str("refundPassword", "").trim()
    if (refund && !Regex("^\\d{6}$").matches(refundPwd)) fail("退款密码应为 6 位数字")
    x.storeId = store.id; x.name = name; x.type = type; x.password = pwd; x.isRefund = refund
    x.refundPassword = if (refund) refundPwd else ""
    x.state = if (c.int("cashState", x.state) == 0) 0 else 1
    (c.str("avator") ?: c.str("imgUrl"))?.trim()?.let { x.avator = it.ifEmpty { null } }
}

private fun rateStr(v: Double) = f2(v)

internal fun StubServer.newApiRoutes() {
    // ---- sub-agents (agents only)
    route("GET", "/agent/v1/Agents", token = true) { c ->
        val me = c.agentOnly()
        val key = c.str("Agent")?.trim().orEmpty()
        val byCount = c.int("Condition", 1) == 2
        val asc = c.int("Sort", 2) == 1
        fun subCount(a: Agent) = db.subtree(a).map { it.id }.toSet().let { ids -> db.merchants.count { it.state == 3 && it.agentId in ids } }
        val rows = db.children(me).filter { key.isEmpty() || it.company.contains(key) || it.id.toString().contains(key) || it.loginName.contains(key) }
            .map { it to subCount(it) }
        val cmp = if (byCount) compareBy<Pair<Agent, Int>> { it.second }.thenBy { it.first.added } else compareBy { it.first.added }
        val sorted = rows.sortedWith(if (asc) cmp.thenBy { it.first.id } else cmp.reversed().thenBy { it.first.id })
        paged(sorted, c.page(), c.rows()) { (a, n) ->
            linkedMapOf("addTime" to a.added.format(F_DT), "agentId" to a.id.toString(), "agentName" to a.company,
                "subCount" to n.toString(), "tag" to if (!a.state) "已停用" else LEVELS.getOrElse(db.level(a)) { "${db.level(a)}级代理" })
        }
    }
    route("GET", "/agent/v1/Agents/Auth", token = true) { c -> c.acc.isAgent && c.acc.agent.isAdd }
    route("GET", "/agent/v1/Agents/{agentId}", token = true) { c -> agentBean(childOf(c.agentOnly(), c.vars["agentId"])) }
    route("POST", "/agent/v1/Agents", token = true) { c ->
        val me = c.agentOnly()
        if (!me.isAdd) fail("暂无新增子代理的权限", 403)
        val a = Agent(id = (db.agents.maxOf { it.id }) + 1, parentId = me.id, agentType = me.agentType, state = true,
            d0Rates = WxAli(), defaultRates = WxAli(me.defaultRates.wx, me.defaultRates.ali))
        a.added = LocalDateTime.now().withNano(0)
        applyAgent(c, a, me, isNew = true)
        a.d0Rates = WxAli(r6(a.rates.wx + 0.0002), r6(a.rates.ali + 0.0002))
        a.loginId = db.nextLoginId++
        db.agents += a
        db.sales += Sale(saleId = "${a.id}0000", agentId = a.id, name = "默认业务员", password = a.password, loginId = db.nextLoginId++)
        okMsg("新增成功", true)
    }
    route("PUT", "/agent/v1/Agents/{id}", token = true) { c ->
        val a = childOf(c.agentOnly(), c.vars["id"])
        applyAgent(c, a, db.agent(a.parentId)!!, isNew = false)
        okMsg("修改成功", true)
    }

    // ---- notices, newest first
    route("GET", "/agent/v1/Notices", token = true) { c ->
        c.acc
        paged(db.notices.sortedByDescending { it.time }, c.page(), c.rows()) { n ->
            linkedMapOf("isRead" to n.read, "newsId" to n.id, "newsTitle" to n.title, "noticeIcon" to n.icon,
                "releaseTime" to n.time.format(F_HM))
        }
    }

    // ---- merchants that finished onboarding: agentID (a sub-agent's), userNameOrId, saleId, merchantType 0 all / 1 direct / 2 sub-agents'
    route("GET", "/user/v1/Users", token = true) { c ->
        val acc = c.acc
        val agentParam = c.str("agentID")?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
        val base = agentParam?.let { if (!acc.isAgent) fail("暂无权限", 403); if (it == acc.agent.id.toString()) acc.agent else childOf(acc.agent, it) }
        val baseIds = base?.let { b -> db.subtree(b).map { it.id }.toSet() }
        val key = c.str("userNameOrId")?.trim().orEmpty()
        val saleId = c.str("saleId")?.trim().orEmpty()
        val type = c.int("merchantType", 0)
        val direct = (base ?: acc.agent).id
        val rows = live(acc).filter { m ->
            (baseIds == null || m.agentId in baseIds) &&
                (key.isEmpty() || m.id.toString().contains(key) || m.name.contains(key) || m.shortName.contains(key)) &&
                (saleId.isEmpty() || m.saleId == saleId) &&
                (type == 0 || (type == 1) == (!acc.isAgent || m.agentId == direct))
        }.sortedWith(compareByDescending<Merchant> { it.created }.thenByDescending { it.id })
        paged(rows, c.page(), c.rows()) { m ->
            linkedMapOf("aLiRate" to r6(m.rates.aliRate / 100), "agentID" to m.agentId, "bankCompanyRelaId" to m.bankId,
                "bankCompanyRelaIdName" to m.bankName, "createdTime" to m.created.format(F_D),
                "levelName" to (if (isSub(acc, m)) db.agent(m.agentId)?.company else null), "userAlisName" to m.shortName,
                "userID" to m.id.toString(), "userName" to m.name, "userRate" to r6(m.rates.debitCardRate / 100),
                "wxRate" to r6(m.rates.wechatRate / 100))
        }
    }
    route("GET", "/user/v1/Users/{merchantId}", token = true) { c ->
        val m = merchantFor(c.acc, c.vars["merchantId"])
        val agent = db.agent(m.agentId)
        linkedMapOf("agentID" to m.agentId.toString(), "agentName" to (agent?.company ?: ""), "loginName" to m.loginName,
            "merchantState" to m.state, "passWord" to m.password, "role" to "6", "saleID" to m.saleId,
            "saleName" to (db.sale(m.saleId)?.name ?: ""), "registerType" to m.registerType.toString(),
            "payType" to m.payType.toString(), "isOfficial" to m.isOfficial, "userID" to m.id.toString(),
            "wxMchId" to m.wxMchId, "aliMchId" to m.aliMchId)
    }
    // the merchant's salesman: one of the merchant's own agent, in use
    route("PUT", "/user/v1/Users/{userId}", token = true) { c ->
        c.agentOnly()
        val m = merchantFor(c.acc, c.vars["userId"])
        val s = db.sale(c.need("saleId", "业务员"))?.takeIf { it.agentId == m.agentId } ?: fail("业务员不存在或不属于该商户的代理商")
        if (s.state != 1) fail("该业务员已停用")
        m.saleId = s.saleId
        okMsg("修改成功", true)
    }
    route("GET", "/user/v1/Sales", token = true) { c ->
        val acc = c.acc
        val list = if (acc.isAgent) db.sales.filter { it.agentId == acc.agent.id }.sortedBy { it.saleId } else listOf(acc.sale!!)
        if (c.bool("NoPaging", false)) linkedMapOf("items" to list.map { saleBean(it) }, "page" to 1, "rows" to list.size, "total" to list.size)
        else paged(list, c.page(), c.rows()) { saleBean(it) }
    }

    // ---- stores of a merchant
    route("GET", "/user/v1/stores", token = true) { c ->
        val m = merchantFor(c.acc, c.need("userId", "商户编号"))
        paged(db.stores.filter { it.merchantId == m.id }.sortedBy { it.id }, c.page(), c.rows()) { storeBean(it) }
    }
    route("GET", "/user/v1/stores/{storeId}", token = true) { c ->
        val s = db.store(c.vars["storeId"]) ?: fail("门店不存在", 404)
        merchantFor(c.acc, s.merchantId.toString())
        storeBean(s)
    }
    route("POST", "/user/v1/Stores/{userId}", token = true) { c ->
        val m = merchantFor(c.acc, c.vars["userId"])
        if (m.state != 3) fail("商户尚未进件成功")
        val s = Store(merchantId = m.id)
        applyStore(c, s)
        s.id = (db.nextStoreId++).toString()
        db.stores += s
        okMsg("新增成功", true)
    }
    route("PUT", "/user/v1/Stores/{storeId}", token = true) { c ->
        val s = db.store(c.vars["storeId"]) ?: fail("门店不存在", 404)
        merchantFor(c.acc, s.merchantId.toString())
        applyStore(c, s)
        okMsg("修改成功", true)
    }

    // ---- cashiers of a merchant
    route("GET", "/user/v1/Cashiers", token = true) { c ->
        val m = merchantFor(c.acc, c.need("userId", "商户编号"))
        paged(db.cashiers.filter { it.merchantId == m.id }.sortedBy { it.id }, c.page(), c.rows()) { cashBean(it) }
    }
    route("GET", "/user/v1/cashiers/{cashId}", token = true) { c ->
        val x = db.cashier(c.vars["cashId"]) ?: fail("收银员不存在", 404)
        merchantFor(c.acc, x.merchantId.toString())
        cashBean(x)
    }
    route("POST", "/user/v1/cashiers", token = true) { c ->
        val m = merchantFor(c.acc, c.need("userID", "商户编号"))
        if (m.state != 3) fail("商户尚未进件成功")
        val x = Cashier(merchantId = m.id, phone = "")
        applyCashier(c, x, m, isNew = true)
        x.id = (db.nextCashierId++).toString()
        db.cashiers += x
        okMsg("新增成功", true)
    }
    route("PUT", "/user/v1/cashiers/{cashId}", token = true) { c ->
        val x = db.cashier(c.vars["cashId"]) ?: fail("收银员不存在", 404)
        val m = merchantFor(c.acc, x.merchantId.toString())
        c.str("userID")?.trim()?.takeIf { it.isNotEmpty() }?.let { if (it != m.id.toString()) fail("收银员不属于该商户") }
        applyCashier(c, x, m, isNew = false)
        okMsg("修改成功", true)
    }

    // ---- merchant rates, in percent
    route("GET", "/user/v1/Rates/{id}", token = true) { c ->
        val m = merchantFor(c.acc, c.vars["id"])
        val r = m.rates
        linkedMapOf("aliRate" to rateStr(r.aliRate), "channelId" to m.channelId, "creditCardRate" to rateStr(r.creditCardRate),
            "debitCardRate" to rateStr(r.debitCardRate), "payTypes" to m.payTypes.map { linkedMapOf("allowModify" to it.allowModify, "payType" to it.payType) },
            "unionRateMax" to rateStr(r.unionRateMax), "unionRateMin" to rateStr(r.unionRateMin), "wechatRate" to rateStr(r.wechatRate))
    }
    // wechatRate/aliRate/unionRates[min,max] in percent; not below the merchant's agent's rates, WeChat/Alipay not above 0.60 %;
    // merchants on the official channels 16/18 only by a top-level agent of type 4
    route("PUT", "/user/v1/Rates/{id}", token = true) { c ->
        val me = c.agentOnly()
        val m = merchantFor(c.acc, c.vars["id"])
        if ((m.channelId == 16 || m.channelId == 18) && !(me.agentType == 4 && db.level(me) == 1)) fail("官方通道商户的费率暂不支持修改", 403)
        val cost = db.agent(m.agentId)!!.rates
        fun check(label: String, v: Double?, min: Double, max: Double): Double? {
            if (v == null) return null
            if (v < r6(min * 100) - 1e-9) fail("${label}不能低于代理商签约费率 ${f2(min * 100)}%")
            if (v > max + 1e-9) fail("${label}不能高于 ${f2(max)}%")
            return r6(v)
        }
        val wx = check("微信费率", c.doubleOrNull("wechatRate"), cost.wx, 0.6)
        val ali = check("支付宝费率", c.doubleOrNull("aliRate"), cost.ali, 0.6)
        val union = c.doubles("unionRates")
        if (union != null && union.size != 2) fail("云闪付费率应为两项（小额、大额）")
        if (union != null && union[0] > union[1]) fail("云闪付小额费率不能高于大额费率")
        val uMin = union?.let { check("云闪付小额费率", it[0], cost.union.getOrElse(0) { 0.0 }, 1.0) }
        val uMax = union?.let { check("云闪付大额费率", it[1], cost.union.getOrElse(1) { 0.0 }, 1.0) }
        if (wx == null && ali == null && union == null) fail("没有要修改的费率")
        wx?.let { m.rates.wechatRate = it }
        ali?.let { m.rates.aliRate = it }
        uMin?.let { m.rates.unionRateMin = it }
        uMax?.let { m.rates.unionRateMax = it }
        okMsg("修改成功", true)
    }
}

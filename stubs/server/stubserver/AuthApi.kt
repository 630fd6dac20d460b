// Stub server (stand-in for the app's backend servers, for tests and local runs): sign-in, tokens, the SMS stand-in, the account and the address endpoints.
package stubserver

import java.util.Base64

private val MOBILE = Regex("^1\\d{10}$")

internal fun roleOf(callerType: String?): Int = when (callerType?.trim()) {
    "31", "1" -> 1
    "32", "2" -> 2
    else -> fail("callerType 应为 31（代理商）或 32（业务员）")
}

internal fun StubServer.phoneOf(acc: Acc) = if (acc.isAgent) acc.agent.phone else acc.sale!!.tel

/** The active accounts of [role] bound to [phone]. */
internal fun StubServer.accountsByPhone(phone: String, role: Int): List<Acc> =
    if (role == 1) db.agents.filter { it.phone == phone }.map { Acc(1, it, null) }.filter { active(it) }
    else db.sales.filter { it.tel == phone }.mapNotNull { s -> db.agent(s.agentId)?.let { Acc(2, it, s) } }.filter { active(it) }

/** model.UserInfo */
internal fun StubServer.userInfo(acc: Acc): Map<String, Any?> = linkedMapOf(
    "agentLevel" to db.level(acc.agent),
    "agentName" to acc.agent.company,
    "agentType" to acc.agent.agentType,
    "phoneNumber" to phoneOf(acc),
    "userAccount" to (if (acc.isAgent) acc.agent.loginName else acc.sale!!.saleId),
    "userId" to acc.id,
    "userRole" to acc.role,
    "loginId" to (if (acc.isAgent) acc.agent.loginId else acc.sale!!.loginId)
)

/** bean.json.LoginData of the older app generation */
private fun StubServer.loginData(acc: Acc) = linkedMapOf(
    "phoneNumber" to phoneOf(acc), "userAccount" to (if (acc.isAgent) acc.agent.loginName else acc.sale!!.saleId),
    "agentName" to acc.agent.company, "userId" to acc.id, "userRole" to acc.role
)

private fun StubServer.passwordLogin(role: Int, name: String, password: String): Acc {
    val acc = if (role == 1) db.agents.firstOrNull { it.loginName == name }?.let { Acc(1, it, null) }
    else db.sale(name)?.let { s -> db.agent(s.agentId)?.let { Acc(2, it, s) } }
    val stored = acc?.let { if (it.isAgent) it.agent.password else it.sale!!.password }
    if (acc == null || stored != password) fail("用户名或密码错误")
    if (!active(acc)) fail("账号已停用或已过期，请联系运营人员")
    return acc
}

private fun StubServer.mobile(call: Call, name: String): String {
    val phone = call.need(name, "手机号").trim()
    if (!MOBILE.matches(phone)) fail("手机号格式不正确")
    return phone
}

internal fun StubServer.authRoutes() {
    // ---- id server: sign-in and tokens
    route("POST", "/Auth/agent") { c -> issue(1, passwordLogin(1, c.need("UserName", "用户名"), c.need("Password", "密码")), null) }
    route("POST", "/Auth/sale") { c -> issue(2, passwordLogin(2, c.need("UserName", "用户名"), c.need("Password", "密码")), null) }
    for ((path, role) in listOf("/Auth/agent/refresh" to 1, "/Auth/sale/refresh" to 2)) route("POST", path) { c ->
        val old = refreshes[c.str("RefreshToken")?.trim() ?: ""] ?: fail("登录已失效，请重新登录", CODE_LOGIN_INVALID)
        val now = System.currentTimeMillis()
        // a refresh token may be swapped once; a second swap within 30 s (parallel 401s of one screen) is let through
        if (now > old.refreshExp || (old.refreshUsedAt ?: now) < now - 30_000) fail("登录已失效，请重新登录", CODE_LOGIN_INVALID)
        if (old.role != role) fail("登录已失效，请重新登录", CODE_LOGIN_INVALID)
        old.acc?.let { if (!active(it)) fail("账号已停用或已过期，请重新登录", CODE_LOGIN_INVALID) }
        if (old.refreshUsedAt == null) old.refreshUsedAt = now
        sessions.remove(old.access)
        issue(old.role, old.acc, old.phone)
    }
    // ---- the SMS gateway stand-in: the code is printed to the log and kept for StubServer.smsCode(phone)
    route("POST", "/Common/normal/smsCode") { c ->
        val phone = mobile(c, "Mobile")
        val ct = c.str("callerType")?.trim()
        if (ct == "31" || ct == "32") {
            if (accountsByPhone(phone, roleOf(ct)).isEmpty())
                fail(if (ct == "31") "该手机号未绑定代理商账户" else "该手机号未绑定业务员账户")
        }
        newCode(phone)
        okMsg("验证码已发送", true)
    }
    route("POST", "/Auth/mobile/{callerType}") { c ->
        val role = roleOf(c.vars["callerType"])
        val phone = mobile(c, "Mobile")
        val list = accountsByPhone(phone, role)
        if (list.isEmpty()) fail(if (role == 1) "该手机号未绑定代理商账户" else "该手机号未绑定业务员账户")
        checkCode(phone, c.need("Code", "验证码"), consume = true)
        issue(role, list.singleOrNull(), phone)
    }

    // ---- agentapi: the accounts of the signed-in phone, choosing one, the current account
    route("GET", "/v1/Auth/self", token = true) { c ->
        val acc = c.acc
        val perms = if (acc.isAgent) mutableListOf("merchant.view", "merchant.edit", "store.edit", "cashier.edit",
            "rate.edit", "sale.manage", "data.view").apply { if (acc.agent.isAdd) add("agent.manage") }
        else mutableListOf("merchant.view", "data.view")
        linkedMapOf("account" to userInfo(acc), "optionsAuthorization" to perms)
    }
    route("GET", "/v1/Auth/{callerType}/account", token = true) { c ->
        val role = roleOf(c.vars["callerType"])
        val s = c.session!!
        if (s.role != role) fail("登录方式与账户类型不符", 403)
        val phone = s.phone ?: s.acc?.let { phoneOf(it) } ?: ""
        accountsByPhone(phone, role).map { userInfo(it) }
    }
    route("POST", "/v1/Auth/{callerType}/{id}", token = true) { c ->
        val role = roleOf(c.vars["callerType"])
        val s = c.session!!
        if (s.role != role) fail("登录方式与账户类型不符", 403)
        val phone = s.phone ?: s.acc?.let { phoneOf(it) } ?: ""
        val acc = accountsByPhone(phone, role).firstOrNull { it.id == c.vars["id"] } ?: fail("该账户不属于当前手机号", 403)
        issue(role, acc, phone)
    }
    // ---- personal centre: bind / change the phone with an SMS code
    route("GET", "/v1/UserCenter/{phone}", token = true) { c ->
        val phone = c.vars["phone"]!!.trim()
        if (!MOBILE.matches(phone)) fail("手机号格式不正确")
        if (phone == phoneOf(c.acc)) fail("新手机号不能与当前手机号相同")
        newCode(phone)
        okMsg("验证码已发送", true)
    }
    route("PUT", "/v1/UserCenter", token = true) { c ->
        val acc = c.acc
        val phone = mobile(c, "phone")
        checkCode(phone, c.need("code", "验证码"), consume = true)
        if (acc.isAgent) acc.agent.phone = phone else acc.sale!!.tel = phone
        okMsg("手机号已更新", true)
    }
    // ---- sundry: base64 upload; the file is served (without a token, as image loaders send none) under /static/uploads
    route("POST", "/files/uploadbase64", token = true) { c ->
        val text = c.need("base64")
        val comma = text.indexOf(',')
        val head = if (comma > 0) text.substring(0, comma) else ""
        val bytes = try { Base64.getMimeDecoder().decode(text.substring(comma + 1)) } catch (e: IllegalArgumentException) { fail("base64 内容无效") }
        if (bytes.isEmpty()) fail("文件内容为空")
        val ext = Regex("data:image/(\\w+)").find(head)?.groupValues?.get(1)?.let { if (it == "jpeg") "jpg" else it } ?: "png"
        val name = "u${uploads.size + 1}-${System.currentTimeMillis() % 100000}.$ext"
        uploads[name] = bytes
        "http://${c.host}/static/uploads/$name"
    }
    route("GET", "/static/uploads/{name}") { c ->
        val name = c.vars["name"]!!
        val bytes = uploads[name] ?: return@route Raw(404, "text/plain", "not found".toByteArray())
        Raw(200, if (name.endsWith(".jpg")) "image/jpeg" else "image/${name.substringAfterLast('.')}", bytes)
    }
    // ---- the app store stand-in: the file of an app version
    route("GET", "/static/app/{file}") { c ->
        val file = c.vars["file"]!!
        val v = db.appVersions.values.firstOrNull { it.file == file } ?: return@route Raw(404, "text/plain", "not found".toByteArray())
        Raw(200, "application/vnd.android.package-archive",
            "stub apk of dailypay agent ${v.version}\n".toByteArray(Charsets.UTF_8))
    }

    // ---- basicdata: the region tree and the path of a region (bare JSON arrays, no envelope)
    route("GET", "/api/Address/tree") { _ ->
        fun node(r: Region): Map<String, Any?> = linkedMapOf<String, Any?>("areaCode" to r.code, "areaName" to r.name).apply {
            if (r.children != null) put("children", r.children!!.map { node(it) })   // the third level (AreaBean) has none
            put("id", r.id); put("isHide", false); put("parentId", r.parentId); put("status", false)
        }
        Raw(200, "application/json; charset=utf-8", gson.toJson(db.regions.map { node(it) }).toByteArray(Charsets.UTF_8))
    }
    route("GET", "/api/Address/{code}/recursion") { c ->
        val chain = ArrayList<Map<String, Any?>>()
        var r = db.regionByCode[c.vars["code"]!!.trim()]
        while (r != null) {
            chain += linkedMapOf("areaCode" to r.code, "areaName" to r.name, "id" to r.id, "isHide" to false, "parentId" to r.parentId)
            r = r.parent
        }
        Raw(200, "application/json; charset=utf-8", gson.toJson(chain).toByteArray(Charsets.UTF_8))
    }

    // ---- the older app generation signs in through the old API (paths guessed from its Constant names)
    route("*", "/api/user/logintoaccount") { c ->
        val role = c.int("userRole", 1)
        listOf(loginData(passwordLogin(role, c.need("userAccount", "账号"), c.need("userPwd", "密码"))))
    }
    route("*", "/api/user/logintocode") { c ->
        val role = c.int("userRole", 1)
        val phone = mobile(c, "userMobile")
        val list = accountsByPhone(phone, role)
        if (list.isEmpty()) fail("该手机号未绑定账户")
        checkCode(phone, c.need("smsCode", "验证码"), consume = true)
        list.map { loginData(it) }
    }
}

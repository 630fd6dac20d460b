/*
 * Persists the logged-in user, access token, its expiry and refresh token in the default SPUtils
 * preferences, with the user stored as Gson JSON. Every read goes back to storage, so values
 * written here are seen at once by any caller.
 */
package com.alvavo.dailypayagent.common

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.alvavo.dailypayagent.model.UserInfo

object UserInfoStore {

    private const val SP_USER_INFO = "sp_user_info"

    private const val SP_TOKEN = "sp_token"

    private const val SP_TOKEN_EXPIRESIN = "sp_token_expiresIn"

    private const val SP_TOKEN_REFRESH = "sp_token_refresh"

    /**
     * Login is judged only by whether user JSON is stored; the token is not checked.
     */
    fun isLogin(): Boolean {
        val userInfo = SPUtils.getInstance().getString(SP_USER_INFO)
        return userInfo.isNotEmpty()
    }

    fun isAgent(): Boolean {
        // False when no user is stored, since the null-safe comparison then fails.
        return userInfo?.userRole == 1
    }

    /**
     * Each get parses the stored JSON afresh and returns null when nothing is stored, so callers
     * get a new object rather than a shared one.
     */
    var userInfo: UserInfo?
        get() {
            val userInfo = SPUtils.getInstance().getString(SP_USER_INFO)
            return if (userInfo.isNotEmpty()) Gson().fromJson(
                userInfo,
                UserInfo::class.java
            ) else null
        }
        set(userInfo) {
            SPUtils.getInstance().put(SP_USER_INFO, Gson().toJson(userInfo))
        }

    fun clearUserInfo() {
        SPUtils.getInstance().remove(SP_USER_INFO)
    }

    var token: String
        get() = SPUtils.getInstance().getString(SP_TOKEN)
        set(token) = SPUtils.getInstance().put(SP_TOKEN, token)

    var tokenexpiresIn: Long
        get() = SPUtils.getInstance().getLong(SP_TOKEN_EXPIRESIN)
        set(expiresIn) = SPUtils.getInstance().put(SP_TOKEN_EXPIRESIN, expiresIn)

    var refreshToken: String
        get() = SPUtils.getInstance().getString(SP_TOKEN_REFRESH)
        set(token) = SPUtils.getInstance().put(SP_TOKEN_REFRESH, token)
}

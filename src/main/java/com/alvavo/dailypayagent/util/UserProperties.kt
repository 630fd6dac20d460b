/*
 * Stores the signed-in user's details as strings in the default SPUtils preferences, each under a
 * fixed key. One instance is shared through getInstance, but all state lives in the preferences
 * rather than in the object. saveUserInfo copies the fields of a LoginData, and setUserAndPwd
 * always stores the login name but stores the password only for non-phone logins.
 */
package com.alvavo.dailypayagent.util

import com.blankj.utilcode.util.SPUtils
import com.alvavo.dailypayagent.bean.json.LoginData

class UserProperties {
    /**
     * 根据属性名称获取属性值
     */
    private fun getValue(key: String): String {
        return SPUtils.getInstance().getString(key)
    }

    /**
     * 根据属性名称设置属性值
     */
    fun setValue(key: String, value: String?) {
        SPUtils.getInstance().put(key, value)
    }

    companion object {
        private var instance: UserProperties? = null
        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): UserProperties {
            if (instance == null) {
                instance = UserProperties()
            }
            return instance!!
        }
    }

    /**
     * 类属性访问方法
     */
    fun getLoginName(): String {
        return getValue("LoginName")
    }

    fun setLoginName(loginName: String) {
        setValue("LoginName", loginName)
    }

    fun getPassword(): String {
        return getValue("Password")
    }

    fun setPassword(password: String) {
        setValue("Password", password)
    }

    fun clearPassword() {
        // Removes the key entirely rather than storing an empty value.
        SPUtils.getInstance().remove("Password")
    }

    fun getPhoneNumber(): String {
        return getValue("phoneNumber")
    }

    fun setPhoneNumber(phoneNumber: String) {
        setValue("phoneNumber", phoneNumber)
    }

    fun getUserAccount(): String {
        return getValue("userAccount")
    }

    fun setUserAccount(userAccount: String?) {
        setValue("userAccount", userAccount)
    }

    var userId: String
        get() = getValue("userId")
        set(userId) = setValue("userId", userId)

    /**
     * The role is stored as decimal text, so 2 is saved as "2"; reading throws
     * NumberFormatException if the stored text is not a whole number.
     */
    var userRole: Int
        get() = getValue("userRole").toInt()
        set(userRole) = setValue("userRole", userRole.toString())


    fun saveUserInfo(loginData: LoginData) {
        setPhoneNumber(loginData.phoneNumber)
        setUserAccount(loginData.userAccount)
        userId = loginData.userId
        userRole = loginData.userRole
    }

    fun setUserAndPwd(userName: String, password: String, isPhoneLogin: Boolean) {

        setLoginName(userName)
        // With a phone login, any previously saved password is left unchanged.
        if (!isPhoneLogin) {
            setPassword(password)
        }
    }


}

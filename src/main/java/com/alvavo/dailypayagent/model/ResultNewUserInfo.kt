/*
 * Holds an account together with its authorization option strings.
 */
package com.alvavo.dailypayagent.model

data class ResultNewUserInfo(
    val account: UserInfo,
    val optionsAuthorization: List<String>
)

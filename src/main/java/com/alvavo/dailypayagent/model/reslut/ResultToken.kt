/*
 * Holds an access token, its token type, a refresh token and an expiry value.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultToken(
    val accessToken: String,
    val tokenType: String,
    val refreshToken: String,
    val expiresIn: Long,
)

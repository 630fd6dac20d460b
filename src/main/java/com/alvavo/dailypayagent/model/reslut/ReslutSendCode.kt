package com.alvavo.dailypayagent.model.reslut

/**
 * Carries a success flag and a message; both are read-only and non-null.
 */
data class ReslutSendCode(val isSuccess: Boolean,
                          val msg: String)

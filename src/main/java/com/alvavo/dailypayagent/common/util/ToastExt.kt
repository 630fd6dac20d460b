/*
 * Top-level shortcuts to ToastUtil's short toast and toast view.
 */
package com.alvavo.dailypayagent.common.util

import android.content.Context
import com.alvavo.dailypayagent.util.ToastUtil

fun showToast(msg: String?) = ToastUtil.showShort(msg)

/**
 * Separate JVM name, since both functions compile to showToast(String).
 */
@JvmName("showToastOf")
fun String.showToast() = ToastUtil.showShort(this)

fun toastView(context: Context, text: String) = ToastUtil.ToastView(context, text)

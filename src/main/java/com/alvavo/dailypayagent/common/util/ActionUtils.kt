package com.alvavo.dailypayagent.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils

/**
 * Hand-offs to other apps: whether an app is installed, and opening the device shop.
 */
object ActionUtils {

    /**
     * Also to be named in the manifest's <queries>, or isPkgInstalled reports false from Android
     * 11.
     */
    private const val SHOP_PACKAGE = "com.taobao.taobao"

    /**
     * True when the package is installed and visible to this app. From Android 11 another app is
     * visible only when the manifest names it in <queries>.
     */
    fun isPkgInstalled(context: Context, pkg: String): Boolean {
        return try {
            // Flags 0: only whether the package exists matters.
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the shop url in the Taobao app when it is installed and takes the link, else in
     * whatever app views the url (the browser).
     */
    fun gotoShop(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            // Starting a screen from a context that is not an activity needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (isPkgInstalled(context, SHOP_PACKAGE)) {
            try {
                // A copy with the package set, so the intent below still reaches any viewer.
                context.startActivity(Intent(intent).setPackage(SHOP_PACKAGE))
                return
            } catch (e: ActivityNotFoundException) {
                // the app does not take this link: fall through to any viewer
            }
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can view the url: only a toast, no exception.
            ToastUtils.showShort("无法打开链接")
        }
    }
}

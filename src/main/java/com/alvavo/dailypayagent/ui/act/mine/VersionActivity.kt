/*
 * Shows the installed version name, opens the user agreement and privacy page in BoseWebActivity,
 * and starts an update check once storage permission is granted.
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.util.UpdateManager

class VersionActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_version, null)
        setHeaderTitleText("版本信息")
        findViewById<TextView>(R.id.tv_version_code).text = AppUtils.getAppVersionName()
        // the layout is shared with the other version: this screen shows its one agreement entry in
        // place of the other version's two, and hides that version's back arrow
        findViewById<TextView>(R.id.tv_privacy).visibility = View.VISIBLE
        // Each id in this list must exist in the shared layout, otherwise findViewById returns
        // null and setting visibility throws.
        listOf(R.id.iv_back, R.id.tv_privacy_xy, R.id.tv_privacy_ys).forEach { findViewById<View>(it).visibility = View.GONE }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            // The page address and title reach the web screen as the extras param_url and
            // param_title.
            val webIntent = Intent(this, BoseWebActivity::class.java)
            webIntent.putExtra("param_url", "https://static.example/user-agreement.html")
            webIntent.putExtra("param_title", "用户协议和隐私政策")
            startActivity(webIntent)
        }
        findViewById<TextView>(R.id.tv_check_update).setOnClickListener {
            // Only a granted STORAGE permission creates the UpdateManager and calls UpdateApk; a
            // denial does nothing, so the tap has no visible effect.
            PermissionUtils.permission("STORAGE")
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        val upd = UpdateManager(this@VersionActivity,true)
                        upd.UpdateApk()
                    }

                    override fun onDenied() {

                    }

                })
                .request()
        }
    }
}

/*
 * Chooses the first screen after launch and, in branded builds, loads the theme first. When the
 * agentId string resource equals "1", it starts the check at once. Otherwise it requests OEM
 * settings and runs the same check only after oemStyleData arrives and the colours are applied.
 * The view model answers through isNormal, which either clears the token and opens login or asks
 * for a token refresh. refreshTokenResult then picks MainActivity or LoginActivity, and every path
 * that leaves ends by finishing SplashActivity through ActivityManager.
 */
package com.alvavo.dailypayagent.act

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.viewmodel.LoginViewModel

class SplashActivity : BaseVmActivity<LoginViewModel>() {
    override fun viewModelClass(): Class<LoginViewModel> = LoginViewModel::class.java
    override fun layoutRes(): Int = R.layout.activity_splash

    override fun initView() {
        super.initView()
        // As task root, or with no intent, this instance is the real start, so it stays and the
        // rest of the flow runs.
        if (isTaskRoot||intent==null){
            return
    }
        // A second launcher start while the task is already running: drop this instance
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)&&Intent.ACTION_MAIN == getIntent().getAction()) {
            finish()
            return
        }
    }

    override fun initData() {
        super.initData()
        // Only this branch skips the OEM request, so the Constant theme fields keep the values
        // they already held.
        if ("1" == getString(R.string.agentId)) {
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility = View.VISIBLE
            checkLogin {
                mViewModel.checkIsUsed()
            }
        } else {
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility = View.GONE
            mViewModel.getOEMSetting(getString(R.string.agentId))
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            refreshTokenResult.observe(this@SplashActivity, Observer {
                // A true result opens MainActivity and false opens LoginActivity; either way the
                // splash is closed after the new screen is started.
                if (it) {
                    ActivityManager.start(MainActivity::class.java)
                } else {
                    ActivityManager.start(LoginActivity::class.java)
                }
                ActivityManager.finish(SplashActivity::class.java)
            })
            isNormal.observe(this@SplashActivity, Observer {
                if (it) {
                    // Only this case refreshes the token; the outcome comes back through
                    // refreshTokenResult above.
                    mViewModel.refreshToken()
                } else {
                    mViewModel.clearToken()
                    ActivityManager.start(LoginActivity::class.java)
                    ActivityManager.finish(SplashActivity::class.java)
                }
            })


            oemStyleData.observe(this@SplashActivity, Observer {
                // The theme is set before the check so that screens opened afterwards read the new
                // Constant values.
                setColor(it.agentAppColor)
                checkLogin {
                    mViewModel.checkIsUsed()
                }
            })
        }
    }
    /**
     * Writes shared Constant fields that later screens read, such as countColor for their status
     * bar. Values 1 to 4 each pick a tab icon set and a colour; any other value only updates
     * Constant.type and leaves the icons and colour as they were.
     */
    fun setColor(agentAppColor:Int){
        Constant.type = agentAppColor
        if (agentAppColor == 1){
            Constant.homeTrue = R.drawable.main_home_normal4
            Constant.messageTrue = R.drawable.main_data_normal4
            Constant.mineTrue = R.drawable.main_mine_normal4
            Constant.operrationTrue = R.drawable.main_operation_normal4
            Constant.countColor = "#0089FF"
        }else  if (agentAppColor == 2){
            Constant.homeTrue = R.drawable.main_home_normal2
            Constant.messageTrue = R.drawable.main_data_normal2
            Constant.mineTrue = R.drawable.main_mine_normal2
            Constant.operrationTrue = R.drawable.main_operation_normal2
            Constant.countColor = "#29B248"
        }else  if (agentAppColor == 3){
            Constant.homeTrue = R.drawable.main_home_normal3
            Constant.messageTrue = R.drawable.main_data_normal3
            Constant.mineTrue = R.drawable.main_mine_normal3
            Constant.operrationTrue = R.drawable.main_operation_normal3
            Constant.countColor = "#F46D28"
        }else  if (agentAppColor == 4){
            Constant.homeTrue = R.drawable.main_home_normal
            Constant.messageTrue = R.drawable.main_data_normal
            Constant.mineTrue = R.drawable.main_mine_normal
            Constant.operrationTrue = R.drawable.main_operation_normal
            Constant.countColor = "#1D1D2A"
        }
    }
}

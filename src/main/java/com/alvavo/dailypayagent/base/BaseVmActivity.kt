package com.alvavo.dailypayagent.base

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alvavo.dailypayagent.act.LoginActivity
import com.alvavo.dailypayagent.act.SplashActivity

abstract class BaseVmActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        observe()
        // initData runs only with a new ViewModel (a fresh start, or a restore after the process
        // ended); after a configuration change the retained ViewModel still holds the data, so
        // loading again would duplicate requests.
        if (lastNonConfigurationInstance == null) {
            initData()
        }
    }

    /**
     * 实例化ViewModel
     */
    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }

    /**
     * 设置ViewModel的类对象
     */
    protected abstract fun viewModelClass(): Class<VM>

    /**
     * 监听ViewModel内的LiveData
     */

    open fun observe() {
        // Any ViewModel that sets loginStatusInvalid to true sends the user to the login screen;
        // subclasses overriding observe must call super to keep this.
        mViewModel.loginStatusInvalid.observe(this, Observer {
            if (it) {
               //过期去登录界面
                ActivityManager.start(LoginActivity::class.java)
                mViewModel.loginStatusInvalid.value = false  // not started again when the screen is recreated
            }
        })
    }


    /**
     * 初始化数据
     */
    open fun initData() {}

    /**
     * 检查是否登录过
     */
    fun checkLogin(then: (() -> Unit)? = null): Boolean {
        return if (mViewModel.loginStatus()) {
            then?.invoke()
            true
        } else {
            // The splash screen is finished before login opens so that going back from login does
            // not return to it.
            ActivityManager.finish(SplashActivity::class.java)
            ActivityManager.start(LoginActivity::class.java)
            false
        }
    }

}

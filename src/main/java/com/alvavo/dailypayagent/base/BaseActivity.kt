/*
 * Prepares each screen in onCreate in a fixed order: the theme is set before setContentView so the
 * layout inflates with that theme's colours, and the loading dialog exists before initView, so
 * subclasses may call showLoading there.
 */
package com.alvavo.dailypayagent.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alvavo.dailypayagent.ActivitysManager
import com.alvavo.dailypayagent.LoadingDialog
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.Constant

/**
 * Base of the program's screens: applies the theme of Constant.type, shows layoutRes() and
 * calls initView().
 */
abstract class BaseActivity : AppCompatActivity() {
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Types 1 to 3 pick a coloured theme; any other value uses AppTheme.
        when (Constant.type) {
            1 -> setTheme(R.style.AppTheme_blue)
            2 -> setTheme(R.style.AppTheme_green)
            3 -> setTheme(R.style.AppTheme_orange)
            else -> setTheme(R.style.AppTheme)
        }
        setContentView(layoutRes())
        ActivitysManager.instance.addActivity(this)
        mLoadingDialog = LoadingDialog(this, "loading...")
        initView()
    }

    abstract fun layoutRes(): Int

    open fun initView() {}

    open fun refreshContent() {}

    fun showLoading() {
        // Does nothing while the dialog is null, as a null dialog gives null here, not false.
        if (mLoadingDialog?.isShowing == false) mLoadingDialog?.show()
    }

    fun dismissLoading() {
        if (mLoadingDialog?.isShowing == true) mLoadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog left showing when its activity is destroyed leaks its window.
        dismissLoading()
        ActivitysManager.instance.finishActivity(this)
    }
}

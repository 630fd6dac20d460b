package com.alvavo.dailypayagent.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alvavo.dailypayagent.act.LoginActivity

/**
 * A BaseFragment with a ViewModel: observe() and initData() follow initView(), and
 * lazyLoadData() runs the first time the fragment is resumed (shown).
 */
abstract class BaseVmFragment<VM : BaseViewModel> : BaseFragment() {

    lateinit var mViewModel: VM
        protected set

    /**
     * Unlike the root BaseFragment's flag, this is never reset: lazyLoadData runs once per
     * fragment instance, not once per view.
     */
    private var lazyLoaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, because that calls initView, which may already read
        // mViewModel.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        super.onViewCreated(view, savedInstanceState)
        observe()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            lazyLoadData()
        }
    }

    protected abstract fun viewModelClass(): Class<VM>

    open fun observe() {
        // A subclass overriding observe must call super to keep this redirect to the login screen.
        mViewModel.loginStatusInvalid.observe(this) {
            if (it) {
                ActivityManager.start(LoginActivity::class.java)
                mViewModel.loginStatusInvalid.value = false  // not started again when the view is recreated
            }
        }
    }

    open fun initData() {}

    open fun lazyLoadData() {}
}

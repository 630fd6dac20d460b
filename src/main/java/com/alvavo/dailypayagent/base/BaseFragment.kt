/*
 * Inflates layoutRes() without attaching it to the container, which the fragment manager does,
 * then calls initView() once the view exists; the loading dialog is made only on the first
 * showLoading().
 */
package com.alvavo.dailypayagent.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvavo.dailypayagent.LoadingDialog

/**
 * Base of the program's fragments: inflates layoutRes() and calls initView() once the view exists.
 */
abstract class BaseFragment : Fragment() {
    private var mLoadingDialog: LoadingDialog? = null

    abstract fun layoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun initView() {}

    fun showLoading() {
        // requireActivity() throws when the fragment is not attached, so call this only while it
        // is.
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(requireActivity(), "loading...")
        if (mLoadingDialog?.isShowing == false) mLoadingDialog?.show()
    }

    fun dismissLoading() {
        // Before any showLoading() the dialog is null and this does nothing.
        if (mLoadingDialog?.isShowing == true) mLoadingDialog?.dismiss()
    }
}

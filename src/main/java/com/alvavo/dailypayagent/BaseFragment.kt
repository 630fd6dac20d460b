package com.alvavo.dailypayagent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the ui/ fragments: inflates getLayoutId(), calls initView() once the view exists and
 * lazyLoad() the first time that view is resumed (shown).
 */
abstract class BaseFragment : Fragment() {
    /**
     * Reset in onDestroyView, so lazyLoad runs once per view rather than once per fragment
     * instance.
     */
    private var lazyLoaded = false

    /**
     * Inflated by onCreateView without attaching to the container; the fragment manager adds the
     * view itself.
     */
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            lazyLoad()
        }
    }

    // A view made again (e.g. a pager page brought back) loads again on its first resume.
    override fun onDestroyView() {
        super.onDestroyView()
        lazyLoaded = false
    }

    open fun initView() {}

    open fun lazyLoad() {}
}

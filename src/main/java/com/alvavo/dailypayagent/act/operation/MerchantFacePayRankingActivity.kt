/*
 * Shows a ranking list of face-payment merchants. The view model fetches the ranking for the
 * position passed in the launching intent, and each result it publishes replaces the whole adapter
 * list. Pull-to-refresh reruns the same fetch, and the refresh-status observer both hides the
 * loading indicator and ends the refresh animation.
 */
package com.alvavo.dailypayagent.act.operation

import androidx.lifecycle.Observer
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.FaceRankingAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.viewmodel.OperationFragmentViewModel
import kotlinx.android.synthetic.main.activity_merchant_face_ranking.*

class MerchantFacePayRankingActivity : BaseVmActivity<OperationFragmentViewModel>() {

    // Created in initView; as a lateinit it must be assigned before mFacepayData first delivers a
    // list, or the access throws.
    private lateinit var myAdapter: FaceRankingAdapter

    override fun viewModelClass(): Class<OperationFragmentViewModel> {
        return OperationFragmentViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_merchant_face_ranking
    }

    override fun initView() {
        super.initView()
        tv_header.text = "刷脸支付商户排行榜"
        iv_back.setOnClickListener {
            finish()
        }
        //列表
        myAdapter = FaceRankingAdapter()
        recyclerview.adapter = myAdapter
        // Refresh calls initData again, so it reloads the same intent position instead of tracking
        // a new one.
        refreshLayout.setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // The extra must be present and numeric: a missing value fails on the non-null assertion
        // and text such as "abc" fails in toInt.
        mViewModel.getFacepay(intent.getStringExtra("checkPosition")!!.toInt())
    }


    override fun observe() {
        super.observe()
        mViewModel.refreshStatus.observe(this, Observer {
            dismissLoading()
            refreshLayout.finishRefresh(it)
        })
        mViewModel.mFacepayData.observe(this, Observer {
            // setNewInstance swaps in the whole list instead of appending, so a refresh never
            // duplicates rows.
            myAdapter.setNewInstance(it)
        })
    }

}

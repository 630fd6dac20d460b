/*
 * Shows a paged list of notices held by NoticeViewModel. initView connects pull-to-refresh, the
 * reload button and load-more to view-model calls, and initData starts the first refresh. observe
 * turns the view model's LiveData into UI changes: the list contents, refresh completion, the
 * empty view, the load-more footer, and switching between the list and a reload view. Tapping a
 * notice opens its detail page in BoseWebActivity with the notice fields packed into the URL.
 */
package com.alvavo.dailypayagent.act.home

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.NoticeListAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.reslut.NoticeItem
import com.alvavo.dailypayagent.viewmodel.NoticeViewModel

class NoticeListActivity : BaseVmActivity<NoticeViewModel>() {
    private lateinit var myAdapter: NoticeListAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule
    override fun viewModelClass() = NoticeViewModel::class.java
    override fun layoutRes() = R.layout.activity_notice_list
    override fun initView() {
        super.initView()
        //标题返回键
        findViewById<AppCompatTextView>(R.id.tv_header).text = "公告消息"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        myAdapter = NoticeListAdapter()

        // Pull-to-refresh and the reload button both go through refresh(), so each shows the
        // loading dialog before asking the view model for data.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
        // Read once here, so every detail URL built below carries the user id as it was when the
        // screen was set up.
        val userInfo = UserInfoStore.userInfo

        // The current time in the query makes each URL different, and the title is URI-encoded
        // because it may hold characters that cannot go in the fragment as they are.
        myAdapter.setOnItemClickListener { _, _, position ->
            val item = myAdapter.data[position]
            //跳转公告详情
            ActivityManager.start(BoseWebActivity::class.java,
                mapOf(
                    "param_url" to "http://notice.example/?time=${System.currentTimeMillis()}#/noticeDetail?newsId=${item.newsId}&newsTitle=${Uri.encode(item.newsTitle)}&isRead=true&releaseTime=${item.releaseTime}&targetId=${userInfo?.userId}",
                    "param_title" to item.newsTitle
                )
            )
        }
        // The header is inflated against the RecyclerView's parent to get layout parameters but is
        // not attached, so the adapter places it above the notices.
        myAdapter.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header,findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false))
        loadMoreModule = myAdapter.loadMoreModule
        // Reaching the end of the list asks the view model for the next page, and the outcome
        // comes back through loadMoreStatus.
        loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreRecord()
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        findViewById<Button>(R.id.btnReload).setOnClickListener {
            refresh()
        }
    }

    private fun refresh() {
        showLoading()
        mViewModel.refresh()
    }

    override fun initData() {
        super.initData()
        refresh()

    }

    override fun observe() {
        super.observe()
        // Each refresh result dismisses the loading dialog and ends the pull animation, passing
        // the Boolean on as the success flag.
        mViewModel.refreshStatus.observe(this,object :Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(t)
            }
        })
        // The empty layout is installed whatever value is emitted, including false.
        mViewModel.emptyStatus.observe(this,object :Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                myAdapter.setEmptyView(R.layout.empty_normal)
            }
        })

        mViewModel.mNoticeList.observe(this,object : Observer<List<NoticeItem>>{
            override fun onChanged(t: List<NoticeItem>?) {
                myAdapter.setNewInstance(t as MutableList<NoticeItem>?)
            }
        })

        // COMPLETED, ERROR and END each map to the matching footer call, and any other value
        // leaves the footer unchanged.
        mViewModel.loadMoreStatus.observe(this,object :Observer<LoadMoreStatus>{
            override fun onChanged(t: LoadMoreStatus?) {
                if (t != null) {
                    when (t) {
                        LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                        LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                        LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
                        else -> {}
                    }
                }
            }
        })

        mViewModel.reloadStatus.observe(this,object :Observer<Boolean>{
            override fun onChanged(reloadStatus: Boolean?) {
                // True shows the reload view and hides the list, false does the reverse, and null
                // hides both.
                findViewById<View>(R.id.reloadView).isVisible = reloadStatus == true
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).isVisible = reloadStatus == false
            }
        })
    }


}

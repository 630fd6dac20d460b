/*
 * Shows a filterable list of remittance records and opens a record's detail screen on tap, with
 * RemitViewModel doing the loading. The filters are the date label's text, the selected status id
 * and the submitted search keyword. Every filter change goes through refresh(), which sends those
 * values to the view model. Load-more sends the same three values again. LiveData observers in
 * observe() push the list, empty, refresh, load-more and reload outcomes back into the adapter and
 * layouts. The status popup and the date picker are each built on first use and then reused.
 */
package com.alvavo.dailypayagent.act.operation

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.adapter.RemitListAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.common.util.setDrawableRight
import com.alvavo.dailypayagent.common.view.DrawableCenterTextView
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.model.reslut.RemitsListBean
import com.alvavo.dailypayagent.viewmodel.RemitViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RemitListActivity : BaseVmActivity<RemitViewModel>() {
    override fun viewModelClass() = RemitViewModel::class.java
    override fun layoutRes() = R.layout.activity_remit_list

    /**
     * Each entry's id is the value sent as mState. Entry 0 starts selected, which matches mState's
     * default of 0. The item click listener changes the isSelect flags in place so that only the
     * tapped entry stays true.
     */
    private val mStateList: ArrayList<DropDowmnBean> = arrayListOf(
        DropDowmnBean(0, "全部状态", true),
        DropDowmnBean(3, "已打款（银行已经划款）", false),
        DropDowmnBean(1, "打款成功", false),
        DropDowmnBean(2, "打款失败（银行打款失败）", false),
        DropDowmnBean(9, "入账失败（银行已打款，但入账时失败）", false)
    )

    var mStatePopWindow: CustomPopWindow? = null
    var mStateAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    var pvEndTime: TimePickerView? = null
    /**
     * Only the status popup's item click changes this, so it always matches the entry currently
     * marked selected in mStateList.
     */
    private var mState: Int = 0
    /** The keyword the shown list was queried with; load-more asks for the same one. */
    private var mKeyword = ""
    /**
     * Gives the date picker its starting date when the picker is first built, and is updated on
     * every pick.
     */
    private var selectEndDate: Calendar = Calendar.getInstance()
    /**
     * The date label's text is sent as the query date, so this pattern fixes the date format the
     * view model receives: a four-digit year, month and day joined by hyphens.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private lateinit var myAdapter: RemitListAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).apply { text = "打款查询" }
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<DrawableCenterTextView>(R.id.tv_state_screen).setOnClickListener { showStatePP() }

        // This only swaps the filter bar for the search bar. No query runs until the keyboard's
        // search action or the cancel button.
        findViewById<DrawableCenterTextView>(R.id.tv_search).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_serch).visibility= View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_serch_cancle).setOnClickListener {
            // The box is cleared before refresh() so that refresh() reads an empty keyword and
            // resets mKeyword.
            findViewById<EditText>(R.id.et_serch).setText("")
            refresh()
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_serch).visibility= View.GONE
        }
        findViewById<EditText>(R.id.et_serch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refresh()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
        findViewById<DrawableCenterTextView>(R.id.tv_state_screen).setOnClickListener { showStatePP() }

        myAdapter = RemitListAdapter()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
        myAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as RemitsListBean
            // Opens the detail screen, passing the tapped record's userId and remitId.
            ActivityManager.start(
                RemitDetailActivity::class.java, mapOf(
                    "userId" to bean.userId,
                    "remitId" to bean.remitId
                )
            )
        }
        val parent =
            findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup
        // The parent is passed only for layout params. With attachToRoot false the view is not
        // added to that parent, but to the adapter as a list header.
        val headerView: View = layoutInflater.inflate(R.layout.item_10dp_header, parent, false)
        myAdapter.addHeaderView(headerView)
        loadMoreModule = myAdapter.loadMoreModule
        loadMoreModule.setOnLoadMoreListener {
            // Load-more sends the same three filters as refresh(): the date label and mState
            // change only together with a refresh, and the keyword is the one refresh() sent, not
            // text typed into the search box since then without submitting it.
            mViewModel.loadMoreRecord(findViewById<DrawableCenterTextView>(R.id.tv_time_screen).text.toString(), mState,mKeyword)

        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        findViewById<Button>(R.id.btnReload).setOnClickListener {
            refresh()
        }
        mStateAdapter.setList(mStateList)
        mStateAdapter.setOnItemClickListener { _, _, position ->
            mStateList.forEachIndexed { index, dropDowmnBean ->
                dropDowmnBean.isSelect = index == position
            }
            // Redraws the whole popup list because two entries' flags may have changed.
            mStateAdapter.notifyDataSetChanged()
            mStatePopWindow?.dissmiss()


            // Show only the state name, without the explanation in full-width brackets
            findViewById<DrawableCenterTextView>(R.id.tv_state_screen).text = mStateList[position].name.split("（")[0]
            mState = mStateList[position].id
            refresh()

        }
        // Starts the label at today's date, which becomes the date sent by the first refresh() in
        // initData().
        findViewById<DrawableCenterTextView>(R.id.tv_time_screen).text=sdf.format(Calendar.getInstance().time)
        findViewById<DrawableCenterTextView>(R.id.tv_time_screen).setOnClickListener {
            showEndTimeDialog()
        }
    }
    private fun refresh() {
        // The loading indicator stays up until refreshStatus emits and its observer calls
        // dismissLoading().
        showLoading()
        mKeyword = findViewById<EditText>(R.id.et_serch).text.toString()
        mViewModel.refresh(findViewById<DrawableCenterTextView>(R.id.tv_time_screen).text.toString(), mState,mKeyword)
    }

    /**
     * Loads the first page once, using the default filters set in initView().
     */
    override fun initData() {
        super.initData()
        refresh()
    }


    override fun observe() {
        super.observe()
        mViewModel.apply {
            // The emitted Boolean is passed to finishRefresh as the refresh's result, so the
            // pull-to-refresh header is closed in both cases.
            refreshStatus.observe(this@RemitListActivity, Observer {
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
            })
            // The emitted value is ignored. Any emission installs the empty layout, which the
            // adapter shows while its list is empty.
            emptyStatus.observe(this@RemitListActivity, Observer {
                myAdapter.setEmptyView(R.layout.empty_normal)
            })
            mRemitList.observe(this@RemitListActivity, Observer {
                // Replaces the adapter's data with the newly loaded list instead of appending to
                // it.
                myAdapter.setNewInstance(it)
            })
            loadMoreStatus.observe(this@RemitListActivity, Observer {
                // Maps each load-more outcome onto the footer state. Any other status leaves the
                // footer unchanged.
                when (it) {
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
                    else -> {}
                }
            })
            reloadStatus.observe(this@RemitListActivity, Observer {
                // When true, the reload view with btnReload replaces the list. When false, the
                // list is shown again.
                findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    if (it) View.GONE else View.VISIBLE
            })

        }


    }



    /**
     * The popup is created on the first tap and reused after that. Opening it sets an up arrow on
     * the status label, and its dismiss listener restores the down arrow.
     */
    private fun showStatePP() {
        if (mStatePopWindow == null) {
            mStatePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setOnDissmissListener {
                    setDrawableRight(
                        this,
                        findViewById<DrawableCenterTextView>(R.id.tv_state_screen),
                        R.drawable.arrow_bottom_serarch
                    )
                }
                .create()
            mStatePopWindow?.setAdapter(mStateAdapter)
        }
        mStatePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        setDrawableRight(
            this,
            findViewById<DrawableCenterTextView>(R.id.tv_state_screen),
            R.drawable.arrow_top_serarch
        )
    }

    /**
     * The picker is built once. Picking a date updates selectEndDate and the label, then runs
     * refresh().
     */
    private fun showEndTimeDialog() {

        if (pvEndTime == null) {
            pvEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                selectEndDate.time = date
                findViewById<DrawableCenterTextView>(R.id.tv_time_screen).setText(sdf.format(date))
                refresh()
            })
                .setSubmitText("确认")
                .setCancelText("请选择查询时间")
                .setSubmitColor(
                    obtainStyledAttributes(
                        intArrayOf(
                            R.attr.mainHeader,
                        )
                    ).run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } }
                )
                .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_header))
                .setDate(selectEndDate)
                .build()
        }

        pvEndTime?.show()
    }



}

/*
 * Lists salespeople fetched from Constant.saleslist and filters them by state and by name. The
 * filters live in mState and mSaleName. The search box, the cancel button, the state drop-down,
 * pull-to-refresh and onResume all set or reuse those filters and then call initData. initData
 * sends the filters with the current user's id and role through OkGo and fills
 * SalsmanManagerAdapter with the reply. Tapping a row opens SalsmanDetailActivity with that row as
 * JSON, except for rows whose saleID ends in "0000".
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.adapter.SalsmanManagerAdapter
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.bean.json.ResultSalesList
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class SalsmanManagerActivity : BaseActivity() {

    /**
     * Built on the first showStatePP call and reused afterwards, so handleStateView and the
     * dismiss listener are set up once.
     */
    var stateTypePopWindow: CustomPopWindow? = null
    var stateTypeAdapter: DropDowmnAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * Each entry's id is the value sent as State: -1 for all, 1 for in use, 0 for frozen. isSelect
     * marks the current choice, which starts as the first entry.
     */
    private val stateTypeList = arrayListOf(
        DropDowmnBean(-1, "全部", true),
        DropDowmnBean(1, "使用中", false),
        DropDowmnBean(0, "冻结", false)
    )
    /**
     * Starts at -1, matching the preselected "all" entry.
     */
    private var mState = -1
    /**
     * Stays empty until a search is submitted, and is cleared again by cancel.
     */
    private var mSaleName: String = ""
    override fun initView() {
        setContentView(this, R.layout.activity_salsmanager, null)
        setHeaderTitleText("业务员管理")
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_serch).visibility = View.VISIBLE
        }
        // Clears both the text and mSaleName before reloading, so the next request drops the name
        // filter, then brings back the top filter bar.
        findViewById<TextView>(R.id.tv_serch_cancle).setOnClickListener {
            findViewById<EditText>(R.id.et_serch).setText("")
            mSaleName = ""
            initData(true)
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_serch).visibility = View.GONE
        }
        findViewById<EditText>(R.id.et_serch)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSaleName = findViewById<EditText>(R.id.et_serch).text.toString()
                    initData(true)
                }
                false
            })
        findViewById<TextView>(R.id.tv_add_salsman).setOnClickListener {
            this.startActivity(Intent(this, AddSalsmanActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_store_screen).setOnClickListener {
            showStatePP()
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // initData uses safe calls on myAdapter, so list updates are skipped while it is null.
        myAdapter = SalsmanManagerAdapter(R.layout.item_salsmanager)
        // A pull-to-refresh reloads without the loading dialog, since the refresh header already
        // shows progress.
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener {
            initData(false)
        }
        myAdapter?.setOnItemClickListener { adapter, view, pos ->
            val itemBean = adapter.data[pos] as com.alvavo.dailypayagent.model.reslut.ResultSalesList
            // A saleID ending in "0000" marks the default salesperson, which only shows a toast
            // and opens no detail screen.
            if (itemBean.saleID.endsWith("0000")) {
                ToastUtil.showShort("默认业务员资料不允许编辑")
            } else {
                val intent = Intent(this, SalsmanDetailActivity::class.java)
                // The whole row is serialized, and SalsmanDetailActivity parses it back from this
                // extra.
                intent.putExtra("SalsmanBean", Gson().toJson(itemBean))
                startActivity(intent)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
    }

    /**
     * Reloading on every resume provides the first load and also refreshes the list after
     * returning from the add or detail screens.
     */
    override fun onResume() {
        super.onResume()
        initData(true)
    }

    private var myAdapter: SalsmanManagerAdapter? = null
    /**
     * showLoading chooses whether the blocking loading dialog is shown; refresh calls pass false.
     */
    private fun initData(showLoading: Boolean) {
        if (showLoading)
            showLoading()
        val params: HttpParams = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("State", mState)
        params.put("SaleName", mSaleName)
        OkGo.get<String>(Constant.saleslist).params(params).tag(this).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                dismissLoading()
                val result = Gson().fromJson(response?.body(), ResultSalesList::class.java)
                // A reply counts as success only when code equals Constant.code and the success
                // flag is set.
                if (result.code == Constant.code && result.success) {
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                    // On a null or empty list the empty view is installed, and setList still runs
                    // so old rows are cleared.
                    if (result.data.isNullOrEmpty()) {
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    }
                    myAdapter?.setList(result.data)
                } else {
                    // On a server-side failure the refresh ends as failed and the server's message
                    // is shown.
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    ToastUtil.showShort(result.message)
                }
            }

            // On a transport error the refresh ends as failed and a toast shows the response
            // message and exception.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
            }
        })
    }

    /**
     * 显示状态筛选弹出框
     */
    private fun showStatePP() {
        if (stateTypePopWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.dropdown_pop, null)
            handleStateView(contentView)
            stateTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener {
                    val unChecked =
                        getDrawable(R.drawable.arrows_bottom)
                    if (unChecked != null) {
                        // setCompoundDrawables draws nothing without bounds, so the drawable is
                        // sized to its minimum width and height first.
                        unChecked.setBounds(
                            0,
                            0,
                            unChecked.getMinimumWidth(),
                            unChecked.getMinimumHeight()
                        )
                        findViewById<TextView>(R.id.tv_store_screen).setCompoundDrawables(
                            null,
                            null,
                            unChecked,
                            null
                        )
                    }
                }
                .create()
        }
        // Resets the list on each show so the adapter reflects the current isSelect flags.
        stateTypeAdapter.setList(stateTypeList)
        // The popup drops down below the top filter bar.
        stateTypePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        // While the popup is open, the label shows the upward arrow.
        val checked =
            getDrawable(R.drawable.arrows_top)
        if (checked != null) {
            checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight())
            findViewById<TextView>(R.id.tv_store_screen).setCompoundDrawables(
                null,
                null,
                checked,
                null
            )
        }

    }

    private fun handleStateView(contentView: View) {
        val viewPadding: View = contentView.findViewById<View>(R.id.view_padding)
        val mRecyclerView: RecyclerView = contentView.findViewById(R.id.mRecyclerView)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        // Marks only the tapped entry as selected, closes the popup, copies the entry's name to
        // the label, and reloads with its id as mState. For example, tapping position 2 sets
        // mState to 0 and shows the frozen entry's name.
        stateTypeAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            for ((i, dropBean) in stateTypeList.withIndex()) {
                dropBean.isSelect = (position == i)
            }
            stateTypeAdapter.notifyDataSetChanged()
            stateTypePopWindow?.dissmiss()
            findViewById<TextView>(R.id.tv_store_screen).text = stateTypeList.get(position).name
            mState = stateTypeList.get(position).id
            initData(true)
        })
        mRecyclerView.setAdapter(stateTypeAdapter)
        // Tapping the padding area outside the list closes the popup without changing the filter.
        viewPadding.setOnClickListener { v: View? -> stateTypePopWindow?.dissmiss() }
    }
}

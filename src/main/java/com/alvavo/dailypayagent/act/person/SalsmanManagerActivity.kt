/*
 * Lists salespeople, filtered by a state and by a name typed into a search bar. Both filters are
 * kept in fields and sent to SalseViewModel.getSalesList by initData. Search, cancel,
 * pull-to-refresh, a dropdown choice and any SALE_UPDATED event all re-run initData. Results come
 * back through the salsList LiveData into the adapter, and refreshStatus hides the loading view
 * and ends the refresh animation. Tapping a row serializes it to JSON and opens
 * SalsmanDetailActivity. The state dropdown is a popup built on first use and reused, and it
 * shares stateTypeList with its adapter.
 */
package com.alvavo.dailypayagent.act.person

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.adapter.SalsmanManagerAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.SALE_UPDATED
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.common.util.setDrawableRight
import com.alvavo.dailypayagent.common.view.DrawableCenterTextView
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.viewmodel.SalseViewModel

/**
 * 业务员管理
 */
class SalsmanManagerActivity : BaseVmActivity<SalseViewModel>() {

    /**
     * The state filter sent with every request; it always holds one of the ids in stateTypeList,
     * with -1 for the "all" entry.
     */
    private var mState = -1
    /**
     * The name filter; it is set from the search box on the IME search action and reset to empty
     * by the cancel button.
     */
    private var mSaleName = ""
    private lateinit var myAdapter: SalsmanManagerAdapter
    /**
     * The dropdown entries with ids -1, 1 and 0; after each pick exactly one entry has isSelect
     * true, and the adapter reads these flags.
     */
    private val stateTypeList =
        arrayListOf(
            DropDowmnBean(-1, "全部", true),
            DropDowmnBean(1, "使用中", false),
            DropDowmnBean(0, "冻结", false)
        )
    /**
     * Null until showStatePP first runs; after that the same popup is shown again each time.
     */
    var stateTypePopWindow: CustomPopWindow? = null
    var stateTypeAdapter = DropDowmnAdapter(layoutResId = R.layout.item_dropdown_pop)

    override fun layoutRes(): Int {
        return R.layout.activity_salsmanager
    }

    override fun viewModelClass(): Class<SalseViewModel> {
        return SalseViewModel::class.java
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "业务员管理"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<DrawableCenterTextView>(R.id.tv_search).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_serch).visibility = View.VISIBLE
        }
        // Cancel clears both the box text and mSaleName before reloading, so the list falls back
        // to the state filter alone; mState is left as it was.
        findViewById<TextView>(R.id.tv_serch_cancle).setOnClickListener {
            findViewById<EditText>(R.id.et_serch).setText("")
            mSaleName = ""
            initData()
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_serch).visibility = View.GONE
        }
        findViewById<EditText>(R.id.et_serch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Other editor actions are ignored. Returning false leaves the event unconsumed,
                // so the default IME handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSaleName = findViewById<EditText>(R.id.et_serch).text.toString()
                    initData()
                }
                return false
            }

        })
        //添加业务员
        findViewById<TextView>(R.id.tv_add_salsman).setOnClickListener {
            ActivityManager.start(AddSalsmanActivity::class.java)
        }

        findViewById<DrawableCenterTextView>(R.id.tv_state_screen).setOnClickListener {
            showStatePP()
        }
        myAdapter = SalsmanManagerAdapter(layoutResId = R.layout.item_salsmanager)
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initData()
            }
        })
        myAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast assumes the adapter holds only ResultSalesList items, which is all
                // observe ever gives it.
                val model = adapter.data[position] as ResultSalesList
                // A saleID such as "A10000" ends with "0000", so it gets a toast and no detail
                // page; any other suffix opens the details.
                if (model.saleID.endsWith("0000")) {
                    ToastUtils.showShort("默认业务员资料不允许编辑")
                } else {
                    val mIntent = Intent(this@SalsmanManagerActivity, SalsmanDetailActivity::class.java)
                    mIntent.putExtra("SalsmanBean", Gson().toJson(model))
                    startActivity(mIntent)
                }

            }

        })

        findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = myAdapter
        }
        stateTypeAdapter.setList(stateTypeList)
        stateTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the tapped index becomes selected. For example, tapping position 2 selects
                // the frozen entry and sets mState to 0.
                stateTypeList.forEachIndexed { index, dropDowmnBean ->
                    dropDowmnBean.isSelect = position == index
                }
                stateTypeAdapter.notifyDataSetChanged()
                // Dismissing fires the popup's dismiss listener, which swaps the arrow back to the
                // downward one.
                stateTypePopWindow?.dissmiss()
                findViewById<DrawableCenterTextView>(R.id.tv_state_screen).text =
                    stateTypeList[position].name
                mState = stateTypeList[position].id
                initData()

            }

        })

    }

    override fun initData() {
        super.initData()
        // The loading view stays up until refreshStatus emits, because its observer is where
        // dismissLoading is called.
        showLoading()
        mViewModel.getSalesList(mState, mSaleName)
    }

    override fun observe() {
        super.observe()
        mViewModel.salsList.observe(this, object : Observer<List<ResultSalesList>?> {
            override fun onChanged(t: List<ResultSalesList>?) {
                // A null or empty result installs the empty layout first; setList then receives
                // that null or empty list and clears the old rows.
                if (t.isNullOrEmpty()) {
                    myAdapter.setEmptyView(R.layout.empty_normal)
                }
                myAdapter.setList(t)

            }
        })
        mViewModel.refreshStatus.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                dismissLoading()
                // The emitted Boolean is passed on as the success flag of the refresh.
                findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(t)
            }

        })

        // The posted value is ignored; any SALE_UPDATED post reloads the list with the current
        // mState and mSaleName.
        LiveEventBus.get(SALE_UPDATED, Boolean::class.java)
            .observe(
                this@SalsmanManagerActivity,
                object : Observer<Boolean> {
                    override fun onChanged(t: Boolean) {
                        initData()
                    }
                })
    }


    /**
     * Builds the popup with stateTypeAdapter the first time, then shows it under the filter bar.
     * The arrow is switched to the upward one while it is open, and the dismiss listener set here
     * switches it back.
     */
    private fun showStatePP() {
        if (stateTypePopWindow == null) {
            stateTypePopWindow = CustomPopWindow.PopupWindowBuilder(
                this@SalsmanManagerActivity
            ).setOnDissmissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {

                    setDrawableRight(
                        this@SalsmanManagerActivity,
                        findViewById<DrawableCenterTextView>(R.id.tv_state_screen),
                        R.drawable.arrow_bottom_serarch
                    )

                }

            }).create()?.apply {
                setAdapter(stateTypeAdapter)
            }
        }
        stateTypePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        setDrawableRight(
            this,
            findViewById<DrawableCenterTextView>(R.id.tv_state_screen),
            R.drawable.arrow_top_serarch,
        )
    }
}

/*
 * Loads the signing rates once, when the screen is built, and shows them as swipeable tabs. A GET
 * request with the current user's id and role returns a list. Each entry becomes a TabFragment,
 * and SlidingTabLayout binds those fragments to the ViewPager under two fixed titles. The data is
 * not reloaded on resume.
 */
package com.alvavo.dailypayagent.ui.act.mine

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultContractRate
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.fragment.TabFragment
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class ContractRateActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_contract_rate, null)
        setHeaderTitleText("签约费率")
        getData()
    }

    private fun getData(){
        showLoading()
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        // Because this is a GET request, OkGo sends the params as query parameters on the URL.
        OkGo.get<String>(Constant.contractrate)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {
                // On failure the tab layout is never bound, so the screen stays without tabs.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val result = Gson().fromJson<ResultContractRate>(response?.body(), ResultContractRate::class.java)
                    if (result.code == Constant.code && result.success){
                        // Tab titles are fixed at two and are matched by position to the fragments
                        // built from result.data, so that list's order and length must line up
                        // with these titles.
                        val titles = arrayOf("D1银行结算","D0官方结算")


                        val fragments = ArrayList<Fragment>()
                        for (f in result.data){
                            // Every entry gets the same second argument, 0; only the first
                            // argument differs between tabs.
                            fragments.add(TabFragment.newInstance(f, 0))
                        }
                        // This overload builds the pager adapter from the fragments and titles
                        // using this activity. It runs only after a successful response, so the
                        // pager stays empty until then.
                        findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(findViewById<ViewPager>(R.id.viewpager),titles,this@ContractRateActivity,fragments)
                    }else{
                        ToastUtil.showShort(result.message)
                    }
                }

            })
    }
}

package com.alvavo.dailypayagent.ui.act.data

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.util.parseOrNull
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DiscountSectionAdapter
import com.alvavo.dailypayagent.model.reslut.Category
import com.alvavo.dailypayagent.bean.json.ResultDiscount
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.ToastUtil

/**
 * 优惠组成列表
 */
class DiscountGroupActivity : BaseActivity() {

    private var mAdapter: DiscountSectionAdapter? = null

    override fun initView() {
        setContentView(this, R.layout.activity_discount_group, null)
        setHeaderTitleText("优惠构成")
        showLoading()
        //recycleView 初始化
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(this)
        //初始化 adapter
        mAdapter = DiscountSectionAdapter(R.layout.item_discount_header, R.layout.item_discount_content)

        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        getData()
    }

    /**
     * mData is never cleared, so a second successful load would append to the earlier rows rather
     * than replace them.
     */
    private var mData = ArrayList<Category>()

    private fun getData() {
        // outTradeNo is joined into the URL as it is, with no encoding. A missing extra puts the
        // text "null" into the query.
        OkGo.get<String>(Constant.getorderdiscount + "?outTradeNo=" + intent.getStringExtra("outTradeNo"))
            .tag(this)
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    // The error toast shows the response body, which can be null when no response
                    // was received.
                    ToastUtil.showShort(response?.body())
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val result = parseOrNull<ResultDiscount>(response?.body())
                    // When the result is null (an empty or non-JSON body) or not a success, the
                    // loading dialog closes but no message is shown and the list stays as it was.
                    if (result != null && result.success == true && result.code == Constant.code) {
                        // The list is flattened into sections. Each category becomes a header row,
                        // followed by one content row per entry of its items map.
                        for(item in result.data.categories){
                            item.header = true
                            mData.add(item)
                            if (item.items != null) {
                                val set = item.items.entries;
                                if (set != null) {
                                    for (entry in set) {
                                        // Content rows reuse Category, with the map key as the
                                        // title and the map value as the value. They are marked
                                        // as no header, unlike the header rows above.
                                        mData.add(
                                            Category(
                                                items = null, title = entry.key, Value = entry.value, header = false
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        mAdapter?.setList(mData)
                    }
                }
            })
    }
}

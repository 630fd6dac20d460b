/*
 * Shows how an order's discount breaks down into sections. The order number comes from the
 * "outTradeNo" intent extra and goes to the view model. The view model's categories come back and
 * are flattened into one list of header rows and content rows, which a two-layout section adapter
 * displays. initView must create the adapter before observe's callback hands it data.
 */
package com.alvavo.dailypayagent.act.data

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DiscountSectionAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.model.reslut.Category
import com.alvavo.dailypayagent.viewmodel.DiscountGroupViewModel

class DiscountGroupActivity : BaseVmActivity<DiscountGroupViewModel>() {
    private lateinit var mAdapter: DiscountSectionAdapter
    /**
     * The flat list given to the adapter: each header row is an original Category, and each
     * content row is a new Category built from one item entry.
     */
    private var mData: ArrayList<Category> = ArrayList()
    override fun viewModelClass(): Class<DiscountGroupViewModel> {
        return DiscountGroupViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_discount_group
    }

    override fun initView() {
        super.initView()

        findViewById<AppCompatTextView>(R.id.tv_header).text = "优惠构成"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        mAdapter = DiscountSectionAdapter(R.layout.item_discount_header, R.layout.item_discount_content)

        findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = mAdapter
        }
    }

    override fun initData() {
        super.initData()
        // Without this extra no request is made, and the list stays empty.
        intent.getStringExtra("outTradeNo")?.let {
            mViewModel.getOrderDiscount(it)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.discountGroupData.observe(this, Observer {
            // Each category becomes a section header followed by its key/value items
            for (category in it.categories) {
                // The header flag set here, against the false passed for item rows, is what
                // separates the two row kinds in the flat list.
                category.header = true
                mData.add(category)
                category.items?.let {
                    for ((key, value) in it) {
                        // For example, a category whose items are {a:1, b:2} gives three rows: the
                        // header, then (a,1) and (b,2); if items is null, only the header row is
                        // added.
                        mData.add(Category(null, key, value, false))
                    }
                }
            }
            mAdapter.setList(mData)
        })
    }
}

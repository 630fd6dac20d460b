/*
 * Shows one store's details read-only. The store id comes from the launching intent, and initData
 * requests the detail. The storesDetail observer fills the name, contact, phone and logo fields,
 * saves the street address and, when a region code exists, asks for the region names. The
 * adressName observer then joins those names with the saved address into one line. The edit link
 * passes the store and user ids on to StoreEditActivity.
 */
package com.alvavo.dailypayagent.act.home

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.model.reslut.ResultGetAdreeNameItem
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.viewmodel.StoreViewModel

/**
 * 门店详情
 */
class StoreDetailActivity : BaseVmActivity<StoreViewModel>() {
    private lateinit var mStoreId: String
    private lateinit var mAdressDetail: String
    override fun layoutRes() = R.layout.activity_store_detail

    override fun viewModelClass() = StoreViewModel::class.java

    override fun initView() {
        super.initView()
        //标题返回键
        findViewById<AppCompatTextView>(R.id.tv_header).text = "门店详情"
        findViewById<TextView>(R.id.tv_more).text = "编辑"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // mStoreId is set only when the extra is present, and both initData and the edit link read
        // it.
        intent.getStringExtra("StoreId")?.let { mStoreId = it }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            // UserId is read from the intent each time the link is tapped rather than being kept
            // in a field.
            ActivityManager.start(
                StoreEditActivity::class.java,
                mapOf(
                    "StoreId" to mStoreId,
                    "UserId" to intent.getStringExtra("UserId")!!
                )
            )
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        mViewModel.getStoreDetail(mStoreId)
    }

    override fun observe() {
        super.observe()
        mViewModel.adressName.observe(this, object : Observer<ArrayList<ResultGetAdreeNameItem>> {
            override fun onChanged(t: ArrayList<ResultGetAdreeNameItem>?) {
                var adressName = ""
                t?.forEach {
                    // Each name is put in front of the text built so far, so names arriving as [A,
                    // B, C] give "CBA".
                    adressName = "${it.areaName}" + adressName
                }
                findViewById<TextView>(R.id.et_adress_detail).text = "${adressName}$mAdressDetail"
            }
        })
        mViewModel.storesDetail.observe(this, object : Observer<StoreLitBean> {
            override fun onChanged(t: StoreLitBean?) {
                if (t != null) {
                    findViewById<TextView>(R.id.et_storename).text = t.storesName
                    findViewById<TextView>(R.id.et_contacts).text = t.contact
                    findViewById<TextView>(R.id.et_phone).text = t.tel
                    // This is stored before the region lookup starts, because the adressName
                    // observer appends it to the region names.
                    mAdressDetail = t.address
                    if (!t.regionCode.isNullOrEmpty()) {
                        mViewModel.getAdresssByRegionCode(t.regionCode)
                    }

                    // With no logo the default drawable is shown. A logo URL gets 5dp rounded
                    // corners and falls back to the same drawable on error.
                    if (ObjectUtils.isEmpty(t.logo)) {
                        Glide.with(this@StoreDetailActivity).load(R.drawable.cash_default)
                            .into(findViewById<ImageView>(R.id.iv_notice_logo))
                    } else {
                        Glide.with(this@StoreDetailActivity).load(t.logo)
                            .transform(
                                RoundedCorners(ConvertUtils.dp2px(5.0f))
                            ).error(R.drawable.cash_default).into(findViewById<ImageView>(R.id.iv_notice_logo))
                    }

                }
                // This also runs when the detail is null, so the loading dialog opened in initData
                // closes on any emission.
                dismissLoading()
            }
        })
    }


}

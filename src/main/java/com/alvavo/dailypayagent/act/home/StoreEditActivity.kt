/*
 * Creates or edits a store record. Loading starts with the region tree; once it arrives, the
 * screen builds the area picker and, if a store id was passed in, requests that store's details to
 * fill the form. Text watchers and the picker callback re-run setBtEnable, which enables save only
 * when name, contact, phone, detail address and region code are all filled. A taken picture goes
 * to the view model for upload, and the returned URL becomes the logo sent on save. After a
 * successful save it posts STORE_UPDATED and asks ActivityManager to finish this screen and
 * StoreDetailActivity.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.STORE_UPDATED
import com.alvavo.dailypayagent.common.TakePictureManager
import com.alvavo.dailypayagent.common.dialog.AreaPickerView
import com.alvavo.dailypayagent.common.util.AdressPramUtil
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.reslut.ProvinceBean
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.viewmodel.StoreViewModel

class StoreEditActivity : BaseVmActivity<StoreViewModel>(){

    // Made with the screen, so a picture that comes back to a recreated screen still reaches it
    val takePictureManager = TakePictureManager(this, object : TakePictureManager.TakePictureCallBackListener{
        // A null bitmap is ignored, so no upload starts and mImageUrl keeps its previous value.
        override fun successful(bitmap: Bitmap?) {
            if (bitmap != null) {
                mViewModel.uploadFile(bitmap)
            }
        }

    })
    override fun viewModelClass(): Class<StoreViewModel> {
        return StoreViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_store_edit
    }

    /**
     * Set only by the adreeeTree observer; the store detail is requested only after that, so
     * setSelectId has a tree to search.
     */
    var mAdressTree: ArrayList<ProvinceBean>?=null
    /**
     * Null or empty means add mode: it picks the header text and toast wording, and is passed
     * as-is to editOrAddStore.
     */
    var mStoreId: String?=null
    // 区域选择框
    var areaPickerView: AreaPickerView? = null
    /**
     * Picker selection indexes, written by the picker callback or by setSelectId, and handed back
     * to the picker each time it opens.
     */
    var mValue:IntArray?=null
    /**
     * Region code sent on save; while null or empty, setBtEnable keeps save disabled.
     */
    var selectRigionCode:String?=null
    /**
     * Logo URL from the loaded store or from the latest upload; the save request includes "logo"
     * only when this is non-null.
     */
    private var mImageUrl: String? = null

    override fun initView() {
        super.initView()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_logo).setOnClickListener {
            //选择门店图片并上传
            takePictureManager.takePic()
        }

        mStoreId = intent.getStringExtra("StoreId")

        if (mStoreId.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.tv_header).text = "新增门店"
        }else{
            findViewById<AppCompatTextView>(R.id.tv_header).text = "编辑门店"
        }

        findViewById<EditText>(R.id.et_storename).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }
        })
        findViewById<EditText>(R.id.et_contacts).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }
        })
        findViewById<EditText>(R.id.et_adress_detail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }
        })

        findViewById<TextView>(R.id.et_region_code).setOnClickListener {
            areaPickerView!!.show()
            // Reapplies the last selection so the picker opens on the current region rather than
            // its default.
            areaPickerView!!.setSelect(mValue)
        }

        //添加门店
        //-- 门店名称 storesName  联系人 contact   门店电话 tel
        //-- 门店地址   regionCode  详细地址 address
        //-- Logo logo

        //保存
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            // Dismissed by the editResult observer whether the save succeeded or not.
            showLoading()
            //保存门店信息
            val hashMap = hashMapOf<String,String?>()
            hashMap["address"] = findViewById<EditText>(R.id.et_adress_detail).text.toString()
            hashMap["contact"] = findViewById<EditText>(R.id.et_contacts).text.toString()
            mImageUrl?.let{
                hashMap["logo"] = it
            }
            // Save is enabled only when this is non-empty, so a save through the enabled button
            // carries a region code.
            hashMap["regionCode"] = selectRigionCode
            hashMap["storesName"] = findViewById<EditText>(R.id.et_storename).text.toString()
            hashMap["tel"] = findViewById<EditText>(R.id.et_phone).text.toString()
            // The "UserId" extra is read straight from the intent here; mStoreId null or empty
            // lets the view model treat this as an add.
            mViewModel.editOrAddStore(hashMap as HashMap<String, String>,mStoreId,intent.getStringExtra("UserId"))
        }
    }

    /**
     * Each field is trimmed before the check, so a name of "  " still leaves save disabled.
     */
    fun setBtEnable(){
            val bt_save = findViewById<Button>(R.id.bt_save)

             bt_save.isEnabled = findViewById<EditText>(R.id.et_storename).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.et_contacts).text.toString().trim().isNotEmpty() &&
             findViewById<EditText>(R.id.et_phone).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.et_adress_detail).text.toString().trim().isNotEmpty()
             && !selectRigionCode.isNullOrEmpty()

    }

    override fun initData() {
        super.initData()

        // Hidden by the tree observer in add mode, or by the detail observer in edit mode.
        showLoading()
        mViewModel.getAdresssTree()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the picture manager can return the bitmap through successful.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data)
    }
    override fun observe() {
        super.observe()

        mViewModel.editResult.observe(this, Observer {

            dismissLoading()
            // Only true shows the toast and closes screens; false just leaves the form open for
            // another try.
            if(it){
                toastView(this,if (mStoreId.isNullOrEmpty()) "新增成功"
                else "修改成功")
                // Runs after 1800 ms, then posts true on STORE_UPDATED for listeners before the
                // two screens are finished.
                Handler().postDelayed({
                    //发送门店更新事件
                    LiveEventBus.get(STORE_UPDATED, Boolean::class.java).post(true)

                    ActivityManager.finish(StoreEditActivity::class.java)
                    ActivityManager.finish(StoreDetailActivity::class.java)

                }, 1800)
            }
        })


        mViewModel.storesDetail.observe(this, Observer<StoreLitBean> {
            it?.let {
                // setSelectId runs before the setText calls below, so the text watchers they
                // trigger already see selectRigionCode and can enable save.
                mAdressTree?.let{ tree ->
                    setSelectId(it.regionCode, tree)
                }

                findViewById<EditText>(R.id.et_storename).setText(it.storesName)
                findViewById<EditText>(R.id.et_contacts).setText(it.contact)
                findViewById<EditText>(R.id.et_phone).setText(it.tel)
                findViewById<EditText>(R.id.et_adress_detail).setText(it.address)
                // Keeps the existing logo so a save without a new picture sends it again.
                mImageUrl = it.logo
                // An empty logo shows the default drawable; otherwise the URL loads with 5 dp
                // rounded corners and falls back to the default on error.
                if (it.logo.isNullOrEmpty()) {
                    Glide.with(this)
                        .load(R.drawable.cash_default)
                        .into(findViewById<ImageView>(R.id.iv_notice_logo))
                }else{
                    Glide.with(this)
                        .load(it.logo)
                        .transform(RoundedCorners(ConvertUtils.dp2px(5.0f)))
                        .error(R.drawable.cash_default)
                        .into(findViewById<ImageView>(R.id.iv_notice_logo))
                }
                dismissLoading()
            }
        })
        mViewModel.adreeeTree.observe(this, Observer {
            mAdressTree = it
            // The picker is created only here, so the region field can open it only after the tree
            // has loaded.
            areaPickerView = AreaPickerView(
                this, R.style.time_dialog, mAdressTree
            )
            areaPickerView?.setAreaPickerViewCallback(object : AreaPickerView.AreaPickerViewCallback {
                // Stores the picked indexes and code, shows the name and rechecks the save button.
                override fun callback(value: IntArray?, regicode: String?,name:String?) {

                    mValue = value
                    selectRigionCode  = regicode
                    findViewById<TextView>(R.id.et_region_code).text = name
                    setBtEnable()

                }

            })
            // In edit mode, loading stays visible until the detail observer dismisses it.
            if (mStoreId.isNullOrEmpty())
            dismissLoading()
            else{
                mStoreId?.let{
                    mViewModel.getStoreDetail(mStoreId!!)
                }
            }
        })
        // Upload result: the URL is kept for the next save and shown in the logo view.
        mViewModel.mImageUrlResult.observe(this, Observer {
            mImageUrl = it
            Glide.with(this)
                    .load(it)
                    .transform(RoundedCorners(ConvertUtils.dp2px(5.0f)))
                    .into(findViewById<ImageView>(R.id.iv_notice_logo))
        })
    }

    /**
     * Element 0 of the looked-up array is shown as the region text; the remaining elements are
     * parsed as picker indexes, e.g. ["name", "2", "5"] gives mValue [2, 5].
     */
    private  fun setSelectId(regionCode: String?, mAdressTree: ArrayList<ProvinceBean> ) {
        // region 默认选中上一次的地址
        selectRigionCode = regionCode
        val ats: Array<String>? =
            AdressPramUtil.getAdressByRegincode(regionCode, mAdressTree)
        if (ats != null) {
            // Sizes 2 to 4 give one to three picker levels; any other size leaves mValue as it
            // was.
            when (ats.size) {
                2 -> {
                    mValue = intArrayOf(ats[1].toInt())
                }
                3 -> {
                    mValue = intArrayOf(ats[1].toInt(), ats[2].toInt())
                }
                4 -> {
                    mValue = intArrayOf(
                        ats[1].toInt(),
                        ats[2].toInt(),
                        ats[3].toInt()
                    )
                }
            }
            // Set for any non-null result, including sizes outside 2 to 4; a null result leaves
            // the field text unchanged.
            this.findViewById<TextView>(R.id.et_region_code).text=ats[0]
            // endregion

        }
    }


}

/*
 * Runs a screen for adding or editing a cashier account. initView wires the form and uses the
 * "CashId" extra to choose add or edit mode, and initData asks the view model for the stores of
 * the "UserId" extra. The observers in observe then drive the rest: the store list enables the
 * store picker and, in edit mode, requests the cashier detail that fills the form. The dialogs,
 * the observers and the save button share state through fields such as mCashType, storeId and
 * mImageUrl. Save collects that state into a map for editOrAddCash, and a successful result closes
 * this screen and the detail screen after a pause.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Bus
import com.alvavo.dailypayagent.common.CASH_UPDATED
import com.alvavo.dailypayagent.common.TakePictureManager
import com.alvavo.dailypayagent.common.dialog.BaseDropDialog
import com.alvavo.dailypayagent.common.util.getCashType
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.viewmodel.CashViewModel

class CashEditActivity : BaseVmActivity<CashViewModel>() {

    // Made with the screen, so a picture that comes back to a recreated screen still reaches it
    val takePictureManager = TakePictureManager(this, object : TakePictureManager.TakePictureCallBackListener {
        // A null bitmap is ignored; a non-null one is uploaded, and the resulting URL comes back
        // through the mImageUrlResult observer.
        override fun successful(bitmap: Bitmap?) {
            bitmap?.let { mViewModel.uploadFile(it) }
        }
    })

    /**
     * Sent as "cashType". It starts at 1 for a new cashier. The type dialog sets it to 1 or 3, a
     * "6" extra sets it to 6, and the loaded detail sets it to its own cashType.
     */
    private var mCashType: Int = 1
    var mBelongStoreList: List<StoreLitBean>? = null
    /**
     * A null or empty value means add mode; any other value is passed to getCashDetail and
     * editOrAddCash.
     */
    var mCashId: String? = null
    /**
     * Set by the store dialog or the loaded detail; save stays disabled until this is non-empty,
     * and save sends it as an Int under "storeID".
     */
    private var storeId: String? = null
    /**
     * Set by an upload result or by a non-empty avatar in the detail; when non-null, save sends it
     * under both "imgUrl" and "avator".
     */
    private var mImageUrl: String? = null
    /**
     * Index into the two type options (0 gives type 1, 1 gives type 3), used to preselect the type
     * dialog.
     */
    private var defaultCashTypeOption = 0
    /**
     * List position of the last chosen store, not a store id; it preselects the store dialog.
     */
    private var checkStoreId = 0

    override fun viewModelClass(): Class<CashViewModel> {
        return CashViewModel::class.java
    }

    override fun layoutRes(): Int = R.layout.activity_cash_edit

    override fun initView() {
        super.initView()
        // Turning refund on shows the refund password row and makes that password required, so the
        // save state is re-checked.
        findViewById<Switch>(R.id.switch_refund).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    findViewById<EditText>(R.id.et_refund_pwd).visibility = if (isChecked) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_refund_pwd_title).visibility = if (isChecked) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.view_refund).visibility = if (isChecked) View.VISIBLE else View.GONE
                setBtEnable()
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_logo).setOnClickListener {
            takePictureManager.takePic()
        }

        findViewById<TextView>(R.id.tv_account_type).setOnClickListener {
            showCashTypeDialog()
        }
        mCashId = intent.getStringExtra("CashId")
        // In edit mode the store label is disabled and its drawables are cleared, so the store
        // cannot be changed.
        if (mCashId.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "新增收银员"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "编辑收银员"
            findViewById<TextView>(R.id.tv_belong_to_store).isEnabled = false
            findViewById<TextView>(R.id.tv_belong_to_store).setCompoundDrawables(null, null, null, null)
            // Type 6 hides the store, account type and name rows, and fixes mCashType at 6 so save
            // sends 6.
            if ("6" == intent.getStringExtra("CashType")) {
                mCashType = 6
                findViewById<TextView>(R.id.tv_belong_to_store).visibility = View.GONE
                findViewById<TextView>(R.id.tv_belong_to_store_title).visibility = View.GONE
                findViewById<TextView>(R.id.tv_account_type).visibility = View.GONE
                findViewById<TextView>(R.id.tv_account_type_title).visibility = View.GONE
                findViewById<EditText>(R.id.et_cash_name).visibility = View.GONE
                findViewById<TextView>(R.id.et_cash_name_title).visibility = View.GONE
            } else {
                // The status switch is made visible only here, for edited cashiers of other types;
                // save reads "cashState" from it in every mode.
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<Switch>(R.id.switch_state).visibility = View.VISIBLE
            }
        }

        // Each of the three text fields re-runs setBtEnable after every change, including text set
        // by the detail observer.
        findViewById<EditText>(R.id.et_cash_name).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

        })
        findViewById<EditText>(R.id.et_login_pwd).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

        })
        findViewById<EditText>(R.id.et_refund_pwd).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

        })

        findViewById<Button>(R.id.bt_save).setOnClickListener {
            showLoading()
            // The name is sent under both "cashierName" and "saleName", and the status as 1 or 0;
            // "storeID" and "userID" are added only when their sources are present.
            val map = HashMap<String, Any?>()
            mImageUrl?.let {
                map["imgUrl"] = it
                map["avator"] = it
            }
            map["cashierName"] = findViewById<EditText>(R.id.et_cash_name).text.toString()
            map["saleName"] = findViewById<EditText>(R.id.et_cash_name).text.toString()
            map["cashType"] = mCashType
            map["isRefund"] = findViewById<Switch>(R.id.switch_refund).isChecked
            map["cashState"] = if (findViewById<Switch>(R.id.switch_state).isChecked) 1 else 0
            map["passWord"] = findViewById<EditText>(R.id.et_login_pwd).text.toString()
            map["refundPassword"] = findViewById<EditText>(R.id.et_refund_pwd).text.toString()
            storeId?.let { map["storeID"] = it.toInt() }
            intent.getStringExtra("UserId")?.let { map["userID"] = it.toInt() }
            // The outcome arrives through the editResult observer, which dismisses the loading
            // shown above.
            mViewModel.editOrAddCash(map, mCashId)
        }

    }

    /**
     * Choosing "店长" (position 1) sets defaultCashTypeOption to 1 and mCashType to 3; position 0
     * gives type 1.
     */
    private fun showCashTypeDialog() {
        val mOptionsItems = arrayListOf("收银员", "店长")
        val store = BaseDropDialog(this, "请选择收银员类型", mOptionsItems, defaultCashTypeOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                findViewById<TextView>(R.id.tv_account_type).text = mOptionsItems[position]
                defaultCashTypeOption = position
                mCashType = if (defaultCashTypeOption == 0) 1 else 3
                setBtEnable()
            }
        })
        store.show()
    }

    /**
     * Receives the list captured by the belongStoreList observer, so it is reachable only after
     * that list has arrived.
     */
    fun showStoreDialog(storeList: List<StoreLitBean>){
        val store = BaseDropDialog(this, "请选择收银员所属门店", storeList, checkStoreId, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                checkStoreId = position
                findViewById<TextView>(R.id.tv_belong_to_store).text = storeList[position].storesName
                storeId = storeList[position].storesId
                setBtEnable()
            }
        })
        store.show()
    }

    /**
     * Save is enabled only when all of these hold: the name is non-blank after trim, storeId and
     * the store label are non-empty, the login password is non-empty, and the refund password is
     * non-empty while refund is on. For example, a name of "  " trims to empty and disables save.
     * Passwords are not trimmed, so a space counts as content.
     */
    private fun setBtEnable(){
        findViewById<Button>(R.id.bt_save).isEnabled = true
        findViewById<Button>(R.id.bt_save).isEnabled =
            findViewById<EditText>(R.id.et_cash_name).text.toString().trim().isNotEmpty()
                    && !storeId.isNullOrEmpty()
                    && findViewById<TextView>(R.id.tv_belong_to_store).text.isNotEmpty()
                    && findViewById<EditText>(R.id.et_login_pwd).text.isNotEmpty()
                    && if(findViewById<Switch>(R.id.switch_refund).isChecked) findViewById<EditText>(R.id.et_refund_pwd).text.isNotEmpty() else true
    }

    override fun initData() {
        super.initData()
        // The loading shown here is dismissed by the store list observer; the list is requested
        // only when a "UserId" extra exists.
        showLoading()
        intent.getStringExtra("UserId")?.let {
            mViewModel.getBelongStoreList(it)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.belongStoreList.observe(this, Observer { list->
            mBelongStoreList = list

            // The store picker gets its click listener only once the list arrives, and each new
            // list replaces it.
            findViewById<TextView>(R.id.tv_belong_to_store).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    showStoreDialog(list)
                }
            })

            // The detail is requested only after the store list arrives, so detail loading always
            // follows the list in edit mode.
            mCashId?.let {
                mViewModel.getCashDetail(it)
            }
            dismissLoading()
        })
        mViewModel.editResult.observe(this, Observer {
            dismissLoading()
            // A false result only dismisses loading. A true result shows a toast, then waits 1800
            // ms before posting CASH_UPDATED and finishing both screens.
            if (it){
                toastView(this, if (mCashId.isNullOrEmpty()) "新增成功" else "修改成功")
                Handler().postDelayed({
                    Bus.post(CASH_UPDATED, true)
                    ActivityManager.finish(CashEditActivity::class.java)
                    ActivityManager.finish(CashDetailActivity::class.java)
                }, 1800)
            }
        })
        // A null detail is ignored. Any cashType other than 3 leaves defaultCashTypeOption
        // unchanged.
        mViewModel.cashDetail.observe(this, Observer {
            it?.let {
                if (it.cashType == 3) defaultCashTypeOption = 1
                mCashType = it.cashType
                storeId = it.storeId
                findViewById<TextView>(R.id.tv_belong_to_store).text = it.storeName
                findViewById<TextView>(R.id.tv_account_type).text = getCashType(it.cashType)
                findViewById<EditText>(R.id.et_cash_name).setText(it.cashierName)
                findViewById<EditText>(R.id.et_login_pwd).setText(it.password)
                findViewById<EditText>(R.id.et_refund_pwd).setText(it.refundPassword)
                findViewById<EditText>(R.id.et_refund_pwd).visibility = if (it.isRefund) View.VISIBLE else View.GONE
                // Setting the switch fires its listener only if the value changes, so the refund
                // rows are also set directly around it.
                findViewById<Switch>(R.id.switch_refund).isChecked = it.isRefund
                findViewById<Switch>(R.id.switch_state).isChecked = it.cashState == 1
                findViewById<TextView>(R.id.tv_refund_pwd_title).visibility = if (it.isRefund) View.VISIBLE else View.GONE
                findViewById<View>(R.id.view_refund).visibility = if (it.isRefund) View.VISIBLE else View.GONE
                // An empty avatar shows the default image and leaves mImageUrl as it was.
                // Otherwise the URL is kept for save and shown with 5 dp rounded corners, falling
                // back to the default image on error.
                if (it.avator.isNullOrEmpty()){
                    Glide.with(this).load(R.drawable.cash_default).into(findViewById<ImageView>(R.id.iv_cash_logo))
                }else{
                    mImageUrl = it.avator
                    Glide.with(this).load(it.avator).transform(RoundedCorners(ConvertUtils.dp2px(5f))).error(
                        R.drawable.cash_default).into(findViewById<ImageView>(R.id.iv_cash_logo))
                }
                dismissLoading()
            }
        })
        // An upload result replaces mImageUrl, so the next save sends the new URL.
        mViewModel.mImageUrlResult.observe(this, Observer {
            mImageUrl = it
            Glide.with(this).load(it).transform(RoundedCorners(ConvertUtils.dp2px(5f))).into(findViewById<ImageView>(R.id.iv_cash_logo))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to takePictureManager, which the upload callback at the top
        // of the class is registered with.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data)
    }
}

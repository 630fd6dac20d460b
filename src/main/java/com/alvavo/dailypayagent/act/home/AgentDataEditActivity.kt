/*
 * Lets the user create a new sub-agent or edit an existing one, depending on whether an "AgentID"
 * extra is present, and submits the form through AgentManageViewModel. Loading runs in a fixed
 * order: initData requests the address tree, then the tree observer builds the area picker and, in
 * edit mode only, requests the agent's details, so the detail observer can map the saved region
 * codes onto the tree. Form state lives in the views plus a few fields that the save handler
 * reads: region code, picker positions, and start and end time. Each required input re-runs
 * setBtEnable, which enables saving only when every value is usable. A successful save broadcasts
 * AGENT_UPDATED and closes the agent screens.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.AGENT_UPDATED
import com.alvavo.dailypayagent.common.Bus
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.dialog.AreaPickerView
import com.alvavo.dailypayagent.common.util.AdressPramUtil
import com.alvavo.dailypayagent.common.util.tothreelite
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.reslut.ProvinceBean
import com.alvavo.dailypayagent.viewmodel.AgentManageViewModel

class AgentDataEditActivity : BaseVmActivity<AgentManageViewModel>() {

    /**
     * Address tree from the view model. It is null until adreeeTree first delivers, and it is
     * needed to turn saved region codes back into picker positions.
     */
    var mAdressTree: ArrayList<ProvinceBean>? = null
    /**
     * Built only once the address tree arrives, so taps on the region field before that do
     * nothing.
     */
    var areaPickerView: AreaPickerView? = null
    /**
     * Picker positions of the chosen region. They are passed back to the picker each time it
     * opens, so it reopens on the last selection.
     */
    var mValue: IntArray? = null
    /**
     * Region code sent as regionCodes on save. It is set by the picker callback or from the loaded
     * agent, and setBtEnable requires it to be non-empty.
     */
    var selectRigionCode: String? = null
    /**
     * Start and end of the usable period, filled from AgentUseTimeEditActivity or from the loaded
     * agent. Both must be non-empty before saving is allowed.
     */
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    /**
     * Null or empty means add mode. Otherwise it identifies the agent being edited and is also
     * passed to editOrAddAgent and getAgentDetail.
     */
    var mAgentId: String? = null

    override fun layoutRes(): Int {
        return R.layout.activity_agent_detail_data
    }

    override fun viewModelClass(): Class<AgentManageViewModel> {
        return AgentManageViewModel::class.java
    }

    override fun initView() {
        super.initView()

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // This extra switches the header title, the state row visibility and the success message
        // between add and edit.
        mAgentId = intent.getStringExtra("AgentID")
        if (mAgentId.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "新增子代理"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "编辑子代理资料"
        }
        // The state label and title only make sense for an existing agent, so they stay hidden in
        // add mode.
        findViewById<TextView>(R.id.tv_state).visibility =
            if (mAgentId.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_state_title).visibility =
            if (mAgentId.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<Switch>(R.id.switch_child_permission).visibility = View.VISIBLE
        findViewById<Button>(R.id.bt_save).visibility = View.VISIBLE
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            // The map keys are the request field names handed to editOrAddAgent.
            val map = HashMap<String, Any?>()
            map["company"] = findViewById<EditText>(R.id.et_company_name).text.toString().trim()
            map["contact"] = findViewById<EditText>(R.id.et_contacts).text.toString().trim()
            map["phone"] = findViewById<EditText>(R.id.et_contacts_phone).text.toString().trim()
            map["address"] = findViewById<EditText>(R.id.et_adress_detail).text.toString().trim()
            map["loginName"] = findViewById<EditText>(R.id.et_login_account).text.toString().trim()
            map["password"] = findViewById<EditText>(R.id.et_login_pwd).text.toString().trim()
            map["wxRate"] =
                findViewById<EditText>(R.id.et_wx_rate).text.toString().trim().toDouble()
            map["alipayRate"] =
                findViewById<EditText>(R.id.et_ali_rate).text.toString().trim().toDouble()
            map["debitCardRate"] =
                findViewById<EditText>(R.id.et_yl_jie_rate).text.toString().trim().toDouble()
            map["creditCardRate"] =
                findViewById<EditText>(R.id.et_yl_dai_rate).text.toString().trim().toDouble()
            map["remark"] = findViewById<EditText>(R.id.et_remarke).text.toString().trim()
            map["isAdd"] = findViewById<Switch>(R.id.switch_child_permission).isChecked
            map["state"] = findViewById<Switch>(R.id.switch_state).isChecked
            // regionCodes, startTime and endTime come from fields rather than views. They are
            // non-empty whenever setBtEnable has enabled the button.
            map["regionCodes"] = selectRigionCode
            map["startTime"] = mStartTime
            map["endTime"] = mEndTime
            // Order matters: the little-rate field goes at index 0 and the big-rate field at index
            // 1, matching how unionRate is read back in the agentDetail observer.
            map["unionRates"] = arrayOf(
                findViewById<EditText>(R.id.et_yun_little_rate).text.toString().trim().toDouble(),
                findViewById<EditText>(R.id.et_yun_big_rate).text.toString().trim().toDouble()
            )
            showLoading()
            // The outcome arrives through editResult, whose observer removes the loading indicator
            // shown just above.
            mViewModel.editOrAddAgent(map as HashMap<String, Any>, mAgentId)
        }
        // setSelect runs after show so the dialog opens on the last chosen region. mValue stays
        // null until a region has been picked or loaded.
        findViewById<TextView>(R.id.et_region_code).setOnClickListener {
            areaPickerView?.show()
            areaPickerView?.setSelect(mValue)
        }
        findViewById<TextView>(R.id.tv_use_time).setOnClickListener {
            val mIntent = Intent(this@AgentDataEditActivity, AgentUseTimeEditActivity::class.java)
            mIntent.putExtra("startTime", mStartTime)
            mIntent.putExtra("endTime", mEndTime)
            // The chosen range comes back in onActivityResult, matched by this request code.
            startActivityForResult(mIntent, Constant.REQUESTCODE)
        }
        // Each required input re-checks the save button after every edit. Address detail and
        // remark have no watcher because setBtEnable does not check them.
        findViewById<EditText>(R.id.et_company_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_contacts).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_contacts_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        findViewById<EditText>(R.id.et_login_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_login_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_wx_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_ali_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.et_yl_jie_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_yl_dai_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_yun_little_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_yun_big_rate).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setBtEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initData() {
        super.initData()
        // In add mode the adreeeTree observer dismisses this loading indicator; in edit mode the
        // agentDetail observer does.
        showLoading()
        mViewModel.getAdresssTree()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // time range picked in AgentUseTimeEditActivity
        if (requestCode == Constant.REQUESTCODE && resultCode == Constant.RESULTCODE) {
            mStartTime = data?.getStringExtra("startTime")
            mEndTime = data?.getStringExtra("endTime")
            // The label joins the two values with 至; for example, start A and end B shows "A至B".
            findViewById<TextView>(R.id.tv_use_time).text = "${mStartTime}至$mEndTime"
            // The time range is one of the save rules, so the button is re-checked once it
            // changes.
            setBtEnable()
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            // Only a true result is acted on. Any other value just removes the loading indicator.
            editResult.observe(this@AgentDataEditActivity) {
                dismissLoading()
                if (it == true) {
                    toastView(
                        this@AgentDataEditActivity,
                        if (mAgentId.isNullOrEmpty()) "新增成功" else "修改成功"
                    )
                    // Broadcasting AGENT_UPDATED and closing this edit screen along with the agent
                    // detail screens happens 1800 ms later, after the toast has been shown.
                    Handler().postDelayed(Runnable {
                        Bus.post(AGENT_UPDATED, true)
                        ActivityManager.finish(AgentDataEditActivity::class.java)
                        ActivityManager.finish(AgentDetailDataActivity::class.java)
                        ActivityManager.finish(AgentDetailActivity::class.java)
                    }, 1800)

                }
            }
            agentDetail.observe(this@AgentDataEditActivity) {
                // A null detail is ignored.
                it ?: return@observe

                // getAgentDetail is only called from the adreeeTree observer, so mAdressTree has
                // been assigned before this runs. The saved region codes become picker positions
                // and a display label.
                mAdressTree?.let { tree ->
                    setSelectId(it.regionCodes, tree)
                }
                findViewById<EditText>(R.id.et_company_name).setText(it.company)
                findViewById<EditText>(R.id.et_contacts).setText(it.contact)
                findViewById<EditText>(R.id.et_contacts_phone).setText(it.phone)
                findViewById<EditText>(R.id.et_adress_detail).setText(it.address)
                findViewById<EditText>(R.id.et_login_account).setText(it.loginName)
                findViewById<EditText>(R.id.et_login_pwd).setText(it.password)
                findViewById<EditText>(R.id.et_wx_rate).setText(todoublelite(it.wxRate * 100))
                findViewById<EditText>(R.id.et_ali_rate).setText(todoublelite(it.alipayRate * 100))
                findViewById<EditText>(R.id.et_yl_jie_rate).setText(tothreelite(it.debitCardRate * 100))
                findViewById<EditText>(R.id.et_yl_dai_rate).setText(tothreelite(it.creditCardRate * 100))
                // unionRate is a JSON array of numbers. Its first element fills the little-rate
                // field and its second the big-rate field, so the array needs at least two
                // entries.
                val mUnionList =
                    Gson().fromJson<ArrayList<Double>?>(it.unionRate,
                        object : TypeToken<ArrayList<Double>?>() {}.type)
                mUnionList?.let {
                    findViewById<EditText>(R.id.et_yun_little_rate).setText(todoublelite(mUnionList[0] * 100))
                    findViewById<EditText>(R.id.et_yun_big_rate).setText(todoublelite(mUnionList[1] * 100))
                }

                findViewById<EditText>(R.id.et_remarke).setText(it.remark)
                findViewById<Switch>(R.id.switch_child_permission).isChecked = it.isAdd

                // Only the text before the first space is kept; for example, "X Y" becomes "X".
                // The same trimmed values are sent back on save.
                mStartTime = it.startTime.split(" ").get(0)
                mEndTime = it.endTime.split(" ").get(0)
                findViewById<TextView>(R.id.tv_use_time).text = "${mStartTime}至$mEndTime"

                // The state switch is shown here once an existing agent has loaded, alongside its
                // saved on/off value.
                findViewById<Switch>(R.id.switch_state).isChecked = it.state
                findViewById<Switch>(R.id.switch_state).visibility = View.VISIBLE

                // Loaded values may already satisfy every save rule, so the button is re-checked
                // after all fields are filled.
                setBtEnable()
                dismissLoading()
            }

            adreeeTree.observe(this@AgentDataEditActivity) {
                mAdressTree = it

                // The picker needs the tree, so it is created here rather than in initView.
                areaPickerView = AreaPickerView(this@AgentDataEditActivity, R.style.time_dialog, it)
                areaPickerView?.setAreaPickerViewCallback(object :
                    AreaPickerView.AreaPickerViewCallback {
                    // value holds picker positions, regicode the code sent on save, and name the
                    // label shown in the region field.
                    override fun callback(value: IntArray?, regicode: String?, name: String?) {
                        mValue = value
                        selectRigionCode = regicode
                        findViewById<TextView>(R.id.et_region_code).text = name
                        setBtEnable()
                    }
                })
                // Requesting the detail only after the tree has arrived is what lets the detail
                // observer resolve region codes.
                if (mAgentId.isNullOrEmpty()) {
                    dismissLoading()
                } else {
                    mViewModel.getAgentDetail(mAgentId!!)
                }
            }
            
        }
    }

    /**
     * Looks up regionCodes in the tree. The returned list holds the display label at index 0,
     * followed by one to three numeric ids; for example, [label, "3", "7"] gives mValue = [3, 7].
     * Any other list size leaves mValue unchanged but still sets the label.
     */
    private fun setSelectId(regionCodes: String?, adressTree: ArrayList<ProvinceBean>) {
        selectRigionCode = regionCodes
        val mIds = AdressPramUtil.getAdressByRegincode(regionCodes, adressTree)
        mIds?.let {
            when (it.size) {
                2 -> mValue = intArrayOf(it[1].toInt())
                3 -> mValue = intArrayOf(it[1].toInt(), it[2].toInt())
                4 -> mValue = intArrayOf(it[1].toInt(), it[2].toInt(), it[3].toInt())
            }
            findViewById<TextView>(R.id.et_region_code).text = it[0]
        }
    }

    /**
     * Enables save only when all of these hold after trimming: company and contact are non-empty,
     * the phone has at least 5 characters, and login name and password have at least 6 each. All
     * six rate fields must also parse as numbers, and a region and both times must be set. For
     * example, a 5-character password keeps the button disabled.
     */
    fun setBtEnable() {
        findViewById<Button>(R.id.bt_save).isEnabled =
            findViewById<EditText>(R.id.et_company_name).text.trim().isNotEmpty() &&
                    findViewById<EditText>(R.id.et_contacts).text.toString().trim()
                        .isNotEmpty() &&
                    findViewById<EditText>(R.id.et_contacts_phone).text.toString().trim().length >= 5 &&
                    findViewById<EditText>(R.id.et_login_account).text.toString().trim()
                        .isNotEmpty() &&
                    findViewById<EditText>(R.id.et_login_pwd).text.toString().trim()
                        .isNotEmpty() &&
                    findViewById<EditText>(R.id.et_login_account).text.toString().trim().length >= 6 &&
                    findViewById<EditText>(R.id.et_login_pwd).text.toString().trim().length >= 6 &&
                    findViewById<EditText>(R.id.et_wx_rate).text.toString().trim()
                        .toDoubleOrNull() != null &&
                    findViewById<EditText>(R.id.et_ali_rate).text.toString().trim()
                        .toDoubleOrNull() != null &&
                    findViewById<EditText>(R.id.et_yl_jie_rate).text.toString().trim()
                        .toDoubleOrNull() != null &&
                    findViewById<EditText>(R.id.et_yl_dai_rate).text.toString().trim()
                        .toDoubleOrNull() != null &&
                    findViewById<EditText>(R.id.et_yun_little_rate).text.toString().trim()
                        .toDoubleOrNull() != null &&
                    findViewById<EditText>(R.id.et_yun_big_rate).text.toString().trim()
                        .toDoubleOrNull() != null && !selectRigionCode.isNullOrEmpty() &&
                    !mStartTime.isNullOrEmpty() && !mEndTime.isNullOrEmpty()
    }

}

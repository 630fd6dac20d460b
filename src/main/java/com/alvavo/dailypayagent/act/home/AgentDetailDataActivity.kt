/*
 * Shows a sub-agent's profile read-only, with an edit action that opens AgentDataEditActivity.
 * initView locks the form, and initData asks the view model for the agent named by the "AgentID"
 * extra. When agentDetail emits, observe fills the fields and, if region codes exist, starts a
 * second lookup. Its result arrives through adressName and fills the region view, so the region
 * text can appear after the other fields.
 */
package com.alvavo.dailypayagent.act.home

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
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.common.util.tothreelite
import com.alvavo.dailypayagent.viewmodel.AgentManageViewModel

import java.util.ArrayList

/**
 *代理详细资料
 */
class AgentDetailDataActivity : BaseVmActivity<AgentManageViewModel>() {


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
        findViewById<AppCompatTextView>(R.id.tv_header).text = "子代理资料"
        findViewById<TextView>(R.id.tv_more).text = "编辑"

        // As on the detail screen, the !! makes a tap throw if the "AgentID" extra is missing.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            ActivityManager.start(
                AgentDataEditActivity::class.java,
                mapOf("AgentID" to intent.getStringExtra("AgentID")!!)
            )
        }
        setViewEdit()
    }

    /**
     * Switches the form to view-only. The permission and state labels are shown in place of the
     * switch and the save button. The drawables on the use-time and region views are removed, and
     * each EditText is disabled so the loaded values cannot be changed here.
     */
    private fun setViewEdit() {
        findViewById<TextView>(R.id.tv_child_permission).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_state_title).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_state).visibility=View.VISIBLE
        findViewById<Switch>(R.id.switch_child_permission).visibility=View.GONE
        findViewById<Button>(R.id.bt_save).visibility=View.GONE
        findViewById<TextView>(R.id.tv_use_time).setCompoundDrawables(null,null,null,null)
        findViewById<TextView>(R.id.et_region_code).setCompoundDrawables(null,null,null,null)
        findViewById<EditText>(R.id.et_company_name).isEnabled=false
        findViewById<EditText>(R.id.et_contacts).isEnabled=false
        findViewById<EditText>(R.id.et_contacts_phone).isEnabled=false
        findViewById<EditText>(R.id.et_adress_detail).isEnabled=false
        findViewById<EditText>(R.id.et_login_account).isEnabled=false
        findViewById<EditText>(R.id.et_login_pwd).isEnabled=false
        findViewById<EditText>(R.id.et_wx_rate).isEnabled=false
        findViewById<EditText>(R.id.et_ali_rate).isEnabled=false
        findViewById<EditText>(R.id.et_yl_jie_rate).isEnabled=false
        findViewById<EditText>(R.id.et_yl_dai_rate).isEnabled=false
        findViewById<EditText>(R.id.et_yun_little_rate).isEnabled=false
        findViewById<EditText>(R.id.et_yun_big_rate).isEnabled=false
        findViewById<EditText>(R.id.et_remarke).isEnabled=false
    }

    override fun initData() {
        super.initData()
        // Without the extra no request is sent, so the fields keep their layout defaults.
        val AgentID = intent.getStringExtra("AgentID")
        if (AgentID != null) {
            mViewModel.getAgentDetail(AgentID)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.agentDetail.observe(this) { result ->
            result ?: return@observe
            val regionCodes = result.regionCodes
            if (regionCodes != null) {
                // The region name is filled later by the adressName observer below.
                mViewModel.getAdresssByRegionCode(regionCodes)
            }
            findViewById<EditText>(R.id.et_company_name).setText(result.company)
            findViewById<EditText>(R.id.et_contacts).setText(result.contact)
            findViewById<EditText>(R.id.et_contacts_phone).setText(result.phone)
            findViewById<EditText>(R.id.et_adress_detail).setText(result.address)
            findViewById<EditText>(R.id.et_login_account).setText(result.loginName)
            findViewById<EditText>(R.id.et_login_pwd).setText(result.password)
            // Rates are multiplied by 100 before formatting, so 0.0038 is shown as 0.38. Card
            // rates use the three-place helper instead.
            findViewById<EditText>(R.id.et_wx_rate).setText(todoublelite(result.wxRate * 100))
            findViewById<EditText>(R.id.et_ali_rate).setText(todoublelite(result.alipayRate * 100))
            findViewById<EditText>(R.id.et_yl_jie_rate).setText(tothreelite(result.debitCardRate * 100))
            findViewById<EditText>(R.id.et_yl_dai_rate).setText(tothreelite(result.creditCardRate * 100))
            // unionRate is parsed as a JSON array of doubles. For input such as "[0.0038,0.006]"
            // the two fields show 0.38 and 0.6.
            var yunList = Gson().fromJson<ArrayList<Double>>(
                result.unionRate,
                object : TypeToken<ArrayList<Double>>() {}.type
            )
            if (yunList != null) {
                // This reads indexes 0 and 1, so a non-null list needs at least two entries.
                findViewById<EditText>(R.id.et_yun_little_rate).setText(todoublelite(yunList[0]*100))
                findViewById<EditText>(R.id.et_yun_big_rate).setText(todoublelite(yunList[1]*100))
            }
            findViewById<EditText>(R.id.et_remarke).setText(result.remark)
            findViewById<TextView>(R.id.tv_child_permission).setText("${if(result.isAdd) "有" else "无"}")
            // Only the text before the first space of each timestamp is kept. The two parts are
            // joined by 至.
            findViewById<TextView>(R.id.tv_use_time).setText("${result.startTime.split(" ")[0]}至${result.endTime.split(" ")[0]}")
            findViewById<TextView>(R.id.tv_state).setText("${if(result.state) "使用中" else "不可用"}")
        }
        mViewModel.adressName.observe(this, { result ->
            result ?: return@observe
            // Each areaName is put in front of the text built so far, so the list order is
            // reversed: [A, B, C] gives "CBA". An empty list gives an empty region.
            var regionName = ""
            for (data in result){
                regionName = "${data.areaName}${regionName}"
            }
            findViewById<TextView>(R.id.et_region_code).setText("${regionName}")

        })
    }

}

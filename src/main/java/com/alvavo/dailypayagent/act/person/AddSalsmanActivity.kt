/*
 * Lets the user add a salesman, or view and edit one passed in as JSON under the "SalsmanBean"
 * extra. initView picks the mode: with no extra the state switch is hidden and salsmanId stays
 * null; with one, the fields are prefilled from the parsed ResultSalesList and salsmanId takes its
 * saleID. Save sends the three fields, the switch as 1 or 0, and salsmanId to updateSales. observe
 * then waits for isUpdate, and on success it broadcasts SALE_UPDATED, shows a message chosen by
 * whether salsmanId is empty, and closes this screen and SalsmanDetailActivity.
 */
package com.alvavo.dailypayagent.act.person

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.SALE_UPDATED
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.viewmodel.SalseViewModel
import kotlinx.android.synthetic.main.activity_add_salsman.*

class AddSalsmanActivity : BaseVmActivity<SalseViewModel>(){
    // Null in add mode and set only when an existing salesman is parsed; it is passed to
    // updateSales unchanged and later picks the add or edit success message.
    private var salsmanId :String? = null
    override fun layoutRes(): Int = R.layout.activity_add_salsman
    override fun viewModelClass(): Class<SalseViewModel> = SalseViewModel::class.java
    override fun initView() {
        super.initView()
        iv_back.setOnClickListener { finish() }
        // A passed bean means an existing salesman is being edited
        val salsmanBean = intent.getStringExtra("SalsmanBean")
        if (salsmanBean.isNullOrEmpty()){
            tv_header.setText("新增业务员")
            tv_state_title.visibility = View.GONE
            switch_state.visibility = View.GONE
        }else{
            tv_header.setText("业务员资料")
            // The text watchers are attached further down, after these setText calls, so they do
            // not run for the prefilled values; the button is enabled directly here instead.
            bt_save.isEnabled = true
            val salsman = Gson().fromJson(salsmanBean, ResultSalesList::class.java)
            tv_state_title.visibility = View.VISIBLE
            switch_state.visibility = View.VISIBLE
            et_salsname.setText(salsman.saleName)
            et_phone.setText(salsman.tel)
            et_pwd.setText(salsman.password)
            // Only state 1 turns the switch on; 0 or any other value leaves it off.
            switch_state.isChecked = salsman.state == 1
            salsmanId = salsman.saleID
        }
        bt_save.setOnClickListener {
            // The loading indicator shown here is dismissed in the isUpdate observer, whatever the
            // result.
            showLoading()
            // The switch is sent back as 1 or 0, matching how state was read in edit mode.
            mViewModel.updateSales(et_salsname.text.toString(),et_phone.text.toString(),et_pwd.text.toString(),if(switch_state.isChecked) 1 else 0,salsmanId)
        }

        // Saving needs all fields filled and a password of at least 6 characters
        et_salsname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, a password of "12345" keeps the button disabled, and typing a sixth
                // character enables it, provided name and phone are not empty.
                bt_save.isEnabled = !et_salsname.text.isNullOrEmpty() && !et_phone.text.isNullOrEmpty() && !et_pwd.text.isNullOrEmpty() && et_pwd.text.toString().length>=6
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // The same check is repeated on each of the three fields, so editing any one of them
        // re-evaluates the whole form.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                bt_save.isEnabled = !et_salsname.text.isNullOrEmpty() && !et_phone.text.isNullOrEmpty() && !et_pwd.text.isNullOrEmpty() && et_pwd.text.toString().length>=6
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                bt_save.isEnabled = !et_salsname.text.isNullOrEmpty() && !et_phone.text.isNullOrEmpty() && !et_pwd.text.isNullOrEmpty() && et_pwd.text.toString().length>=6
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun observe() {
        super.observe()
        // A false result only dismisses the loader; the screen stays open with no message.
        mViewModel.isUpdate.observe(this, { update ->
            dismissLoading()
            if (update){
                // Posts true on the SALE_UPDATED key so that observers registered elsewhere can
                // refresh their salesman data.
                LiveEventBus.get(SALE_UPDATED,Boolean::class.java).post(true)
                toastView(this,if(salsmanId.isNullOrEmpty()) "新增成功" else "修改成功")
                // After 2000 ms, SalsmanDetailActivity is closed through ActivityManager and then
                // this activity finishes.
                Handler().postDelayed(object :Runnable{
                    override fun run() {
                        ActivityManager.finish(SalsmanDetailActivity::class.java)
                        finish()
                    }

                },2000)
            }
        })

    }
}

/*
 * Lets the user replace a merchant's salesperson. initData asks the view model for the sales list,
 * and once salsList delivers it, tapping the new-salesperson field opens a drop-down dialog over
 * that list. Picking an entry fills salesId and enables save. Save sends the "UserId" extra and
 * the chosen id to updataSaleByMerchant. When isUpdatebyMerchant reports true, a toast is shown,
 * and after 1800 ms a MERCHANTDETAIL_UPDATED event is posted and this screen and
 * MerchantSalesmanActivity are finished.
 */
package com.alvavo.dailypayagent.act.home

import android.os.Handler
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Bus
import com.alvavo.dailypayagent.common.MERCHANTDETAIL_UPDATED
import com.alvavo.dailypayagent.common.dialog.BaseDropDialog
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.viewmodel.SalseViewModel

class MerchantSalesmanEditActivity:BaseVmActivity<SalseViewModel>() {



    /**
     * Filled from the chosen entry's saleID in showSalseDialog, in the same handler that enables
     * the save button.
     */
    private var salesId:String?=null

    override fun layoutRes(): Int= R.layout.activity_merchant_salesman_edit

    override fun viewModelClass()= SalseViewModel::class.java

    override fun initView() {
        super.initView()

        findViewById<AppCompatTextView>(R.id.tv_header).text="修改业务员"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.bt_save).setOnClickListener {
                v->
            showLoading()
            // The update is sent only when the intent carries a "UserId" extra.
            intent?.getStringExtra("UserId")?.let {
                mViewModel.updataSaleByMerchant(it,salesId!!)
            }

        }

        findViewById<TextView>(R.id.tv_salesman_old).text= intent?.getStringExtra("SaleName")


    }

    override fun initData() {

        super.initData()

        mViewModel.getSalesList()
    }

    /**
     * Index of the last chosen entry, handed to the dialog so it reopens on that row; starts at 0,
     * the first entry.
     */
    private var checkSalesId=0

    /**
     * Builds the drop-down on the top activity. Each selection updates the label text and colour,
     * stores the id and enables save, so a second pick simply overwrites the first.
     */
    fun showSalseDialog(salesData:List<ResultSalesList>){
        BaseDropDialog(ActivityUtils.getTopActivity(),"请选择查询业务员",salesData,checkSalesId, object :
            BaseDropDialog.OnItemSelectListener{
            override fun itemSelected(position: Int) {
                checkSalesId=position
                findViewById<TextView>(R.id.tv_salesman_new).text=salesData[position].saleName
                findViewById<TextView>(R.id.tv_salesman_new).setTextColor(ContextCompat.getColor(this@MerchantSalesmanEditActivity,R.color.textcolor_header))
                salesId=salesData[position].saleID
                findViewById<Button>(R.id.bt_save).isEnabled=true
            }

        }).show()
    }

    override fun observe() {
        super.observe()
        // Each delivered list installs a new click handler, so the dialog always shows the latest
        // list.
        mViewModel.salsList.observe(this, Observer {
                salesData->
            findViewById<TextView>(R.id.tv_salesman_new).setOnClickListener { v ->

                showSalseDialog(salesData)
            }


        })

        mViewModel.isUpdatebyMerchant.observe(this, Observer {
            // Loading is dismissed for any result, but only true leads to the success path.
            dismissLoading()
            if(it){
                toastView(this,"修改成功"  )

                // The 1800 ms delay keeps this screen up while the toast shows. The update event
                // is posted before both screens are finished.
                Handler().postDelayed(
                    {
                        Bus.post(MERCHANTDETAIL_UPDATED, true)
                        ActivityManager.finish(MerchantSalesmanEditActivity::class.java)
                        ActivityManager.finish(MerchantSalesmanActivity::class.java)
                    }, 1800)

            }
        })

    }
}

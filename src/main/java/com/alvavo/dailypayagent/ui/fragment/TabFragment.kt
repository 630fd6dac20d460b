/*
 * Shows one contract's fee rates in a tab. newInstance packs a ContractRateData into the
 * fragment's argument bundle, initView reads it back, and setView writes the formatted percentages
 * into the layout's text views. Which rate rows are visible depends on settlementMode: mode 2
 * swaps the card and union rows for a reminder text.
 */
package com.alvavo.dailypayagent.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.alvavo.dailypayagent.BaseFragment
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ContractRateData
import java.text.DecimalFormat

class TabFragment : BaseFragment() {
    
    companion object {
        /**
         * newInstance writes this at companion level, so every TabFragment shares the last size
         * passed in rather than keeping its own.
         */
        private var mSize = 0
        private val KEY = "MoneyInfo"
        fun newInstance(rateData: ContractRateData, size: Int): TabFragment {
            mSize = size
            val fragment = TabFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY, rateData)
            fragment.arguments = bundle
            return fragment
        }
    }

    

    override fun initView() {
        //使用KEY获取Argument,并类型转换为ContractRateData
        val moneyInfo = arguments!!.getSerializable(KEY) as ContractRateData
        setView(moneyInfo)
    }

    override fun getLayoutId(): Int =
        R.layout.tabfragment

    override fun lazyLoad() {

    }

    private fun setView(moneyInfo:ContractRateData){
        // The percent pattern multiplies by 100, so with three decimals 0.0055 becomes 0.550%, and
        // with two 0.0038 becomes 0.38%; card rates use df3 while wx and ali use df2.
        val df3 = DecimalFormat("0.000%")
        val df2 = DecimalFormat("0.00%")
        val wx_rate = requireView().findViewById<AppCompatTextView>(R.id.tv_wx_rate)
        wx_rate.text = df2.format(moneyInfo.wxRate)

        val ali_rate = requireView().findViewById<AppCompatTextView>(R.id.tv_ali_rate)
        ali_rate.text = df2.format(moneyInfo.aliRate)

        val ylj_rate = requireView().findViewById<AppCompatTextView>(R.id.tv_ylj_rate)
        ylj_rate.text = df3.format(moneyInfo.debitcardRate)

        val yld_rate = requireView().findViewById<AppCompatTextView>(R.id.tv_yld_rate)
        yld_rate.text = df3.format(moneyInfo.creditcardRate)

        // The four rate texts above are filled in every mode; only visibility differs here. Any
        // settlementMode other than 1 or 2 leaves every row at its layout default.
        if (moneyInfo.settlementMode == 1){
            requireView().findViewById<AppCompatTextView>(R.id.tv_ylj_rate).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yld_rate).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_ylj_rate_title).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yld_rate_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_remind).visibility = View.GONE

            //费率处理
            val unionRates = moneyInfo.agentsUnionRate
            // Both union rows are filled and shown only when the list holds exactly two values; a
            // null list or one of any other length leaves them as the layout set them.
            if (unionRates != null && !unionRates.isEmpty() && unionRates.size ==2){
                val ysf_rate = (requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate))
                ysf_rate.text = df2.format(unionRates[0])

                val ysf_rate2 = (requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate2))
                ysf_rate2.text = df2.format(unionRates[1])
                requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate_title2).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate2).visibility = View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate_title).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate).visibility = View.VISIBLE
            }
        }else if (moneyInfo.settlementMode == 2){
            // Mode 2 hides every rate row except wx and ali, including both union rows, and shows
            // the reminder in their place.
            requireView().findViewById<AppCompatTextView>(R.id.tv_ylj_rate).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yld_rate).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_ylj_rate_title).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yld_rate_title).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate_title2).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate2).visibility = View.GONE

            requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate_title).visibility = View.GONE
            val ysf_rate = (requireView().findViewById<AppCompatTextView>(R.id.tv_ysf_rate))
            ysf_rate.visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
        }

    }

}

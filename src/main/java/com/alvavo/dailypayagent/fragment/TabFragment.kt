/*
 * Shows one contract's rates inside a tab. newInstance packs a ResultContractRate into the
 * fragment's arguments, and onViewCreated unpacks it and hands it to setView. setView formats the
 * rates as percentages and chooses which rows appear based on settlementMode.
 */
package com.alvavo.dailypayagent.fragment

import android.os.Bundle
import android.view.View
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseFragment
import com.alvavo.dailypayagent.model.reslut.ResultContractRate
import kotlinx.android.synthetic.main.tabfragment.view.*
import java.text.DecimalFormat

class TabFragment : BaseFragment() {
    companion object {
        /**
         * This is the arguments-bundle key shared by newInstance and onViewCreated.
         */
        private const val KEY = "MoneyInfo"
        private var mSize: Int = 0

        /**
         * The rate is stored as Serializable in the arguments, so it is restored when the fragment
         * is recreated. The size goes into the companion object, which is one value shared by
         * every TabFragment.
         */
        fun newInstance(rate: ResultContractRate, size: Int): TabFragment {
            mSize = size
            var tabFragment = TabFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY, rate)
            tabFragment.arguments = bundle
            return tabFragment
        }
    }

    override fun layoutRes(): Int {
        return R.layout.tabfragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast only succeeds when the fragment was built through newInstance.
        var moneyInfo = arguments!!.getSerializable(KEY) as ResultContractRate
        setView(moneyInfo)
    }

    private fun setView(result: ResultContractRate) {
        // DecimalFormat's percent pattern multiplies by 100. For example, 0.0038 becomes "0.380%"
        // with df and "0.38%" with wxdf. Card rates use three decimals, while the wx and ali rates
        // use two.
        val df = DecimalFormat("0.000%")
        val wxdf = DecimalFormat("0.00%")
        view!!.tv_wx_rate.text = wxdf.format(result.wxRate)
        view!!.tv_ali_rate.text = wxdf.format(result.aliRate)
        view!!.tv_ylj_rate.text = df.format(result.debitcardRate)
        view!!.tv_yld_rate.text = df.format(result.creditcardRate)


        // In mode 1 the card rows show and the reminder is hidden.
        if (result.settlementMode == 1) {
            view!!.tv_ylj_rate.visibility = View.VISIBLE
            view!!.tv_yld_rate.visibility = View.VISIBLE
            view!!.tv_ylj_rate_title.visibility = View.VISIBLE
            view!!.tv_yld_rate_title.visibility = View.VISIBLE
            view!!.tv_remind.visibility = View.GONE
            var agentsRate = result.agentsUnionRate
            // The union rates are shown only when there are exactly two entries. Any other count
            // leaves those four views at their layout visibility.
            if (agentsRate != null && agentsRate.isNotEmpty() && agentsRate.size == 2) {
                view!!.tv_ysf_rate.text = wxdf.format(agentsRate[0])
                view!!.tv_ysf_rate2.text = wxdf.format(agentsRate[1])
                view!!.tv_ysf_rate_title2.visibility = View.VISIBLE
                view!!.tv_ysf_rate2.visibility = View.VISIBLE
                view!!.tv_ysf_rate_title.visibility = View.VISIBLE
                view!!.tv_ysf_rate.visibility = View.VISIBLE
            }
        } else if (result.settlementMode == 2) {
            view!!.tv_ylj_rate.visibility = View.GONE
            view!!.tv_yld_rate.visibility = View.GONE
            view!!.tv_ylj_rate_title.visibility = View.GONE
            view!!.tv_yld_rate_title.visibility = View.GONE
            view!!.tv_ysf_rate_title2.visibility = View.GONE
            view!!.tv_ysf_rate2.visibility = View.GONE
            view!!.tv_ysf_rate_title.visibility = View.GONE
            view!!.tv_ysf_rate.visibility = View.GONE
            view!!.tv_remind.visibility = View.VISIBLE
        }
    }
}

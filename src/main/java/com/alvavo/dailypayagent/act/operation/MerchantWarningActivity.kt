/*
 * Shows merchant warnings in three swipeable tabs, each a WarningFragment for one warning
 * category, with a reminder line above them that changes with the selected tab. The titles array
 * drives everything: it sets the fragment count, feeds the pager adapter and tab layout, and its
 * order must match the page indexes handled in onPageSelected.
 */
package com.alvavo.dailypayagent.act.operation

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.SimpleFragmentPagerAdapter
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.fragment.WarningFragment
import kotlinx.android.synthetic.main.activity_merchant_wraning.*

class MerchantWarningActivity : BaseActivity() {

    // Tab order matters: index 0, 1 and 2 map to fragment types 1, 2 and 3 and to the matching
    // reminder texts below.
    private val mTitles = arrayOf("下滑超20%", "3天无交易", "7天无交易")
    private val mFragments = ArrayList<Fragment>()

    override fun layoutRes(): Int {
        return R.layout.activity_merchant_wraning
    }

    override fun initView() {
        super.initView()
        tv_header.text = "商户预警"
        iv_back.setOnClickListener {
            finish()
        }
        // Building the fragments from the title count keeps the fragment and title lists the same
        // length, which the pager adapter and tab layout both receive.
        val length = mTitles.size
        for (i in 0 until length) {
            // Fragment types are 1-based, so the first tab (i = 0) gets type 1 and the last (i =
            // 2) gets type 3.
            mFragments.add(WarningFragment.newInstance(i + 1))
        }
        //滑动选择
        child_viewpager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, mFragments, mTitles)
        // The tab layout gets the same pager, titles and fragments, so its tabs line up one-to-one
        // with the pages.
        slidetablayout.setViewPager(child_viewpager, mTitles, this, mFragments)
        child_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 to 2 are handled; any other position leaves the reminder text
                // as it was.
                when (position) {
                    0 -> {
                        tv_warning_remind.text = "以下商户昨日收款笔数较前日有所下滑，需要多关注变化。"
                    }
                    1 -> {
                        tv_warning_remind.text = "以下商户交易很不稳定，可能会流失，抓紧时间去维护吧！"
                    }
                    2 -> {
                        tv_warning_remind.text = "以下商户很久无交易了，可能已流失，抓紧去维护召回吧！"
                    }
                }
            }

        })
    }
}

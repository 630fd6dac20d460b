/*
 * Builds the home screen: a search bar, shortcut buttons to the merchant, agent, activity, notice
 * and search screens, and a tabbed pager of merchant lists. initView creates one MerchantFragment
 * per title and hands each its tab index. It then gives the same list and titles to the pager
 * adapter and binds the tab strip to that pager, so the titles array sets both the tab count and
 * their order. The add-merchant button opens a web page built from the stored user's details.
 */
package com.alvavo.dailypayagent.fragment

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.act.home.AgentManageActivity
import com.alvavo.dailypayagent.act.home.MerchantManageActivity
import com.alvavo.dailypayagent.act.home.MerchantSearchActivity
import com.alvavo.dailypayagent.act.home.MerchantsportsActivity
import com.alvavo.dailypayagent.act.home.NoticeListActivity
import com.alvavo.dailypayagent.adapter.SimpleFragmentPagerAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseFragment
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.showToast
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment() {

    override fun layoutRes(): Int = R.layout.fragment_home

    // Seven tabs; a title's index is the value passed to MerchantFragment.newInstance.
    private val mTitles = arrayOf("待提交", "审核中","待账户验证", "待签约", "待授权", "审核失败", "进件成功")

    private val mFragments = ArrayList<Fragment>()

    override fun initView() {
        super.initView()
        // Top padding equal to the status bar height keeps the search bar below it.
        requireView().ll_search.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8F), 0, 0)
        for (index in mTitles.indices)
            mFragments.add(MerchantFragment.newInstance(index))
        requireView().child_viewpager.adapter = SimpleFragmentPagerAdapter(childFragmentManager, mFragments, mTitles)
        requireView().slidetablayout.setViewPager(requireView().child_viewpager, mTitles)
        requireView().tv_add_merchant.setOnClickListener {
            val user = UserInfoStore.userInfo
            // The query carries the current time in milliseconds plus the stored user's id, role
            // and phone number. With no stored user, each of these reads as the text null.
            ActivityManager.start(BoseWebActivity::class.java, mapOf("param_url" to ("https://h5.portal.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${user?.userId}&currentUserRole=${user?.userRole}&phoneNumber=${user?.phoneNumber}#/Settlement")))
        }

        requireView().tv_merchant_manage.setOnClickListener { ActivityManager.start(MerchantManageActivity::class.java) }
        requireView().tv_agent_child.setOnClickListener {
            // Only agents may open agent management; other users see a toast instead.
            if (UserInfoStore.isAgent()) {
                ActivityManager.start(AgentManageActivity::class.java)
            } else {
                showToast("暂无权限")
            }

        }
        requireView().tv_activity.setOnClickListener { ActivityManager.start(MerchantsportsActivity::class.java) }
        requireView().iv_message.setOnClickListener { ActivityManager.start(NoticeListActivity::class.java) }
        requireView().tv_search.setOnClickListener { ActivityManager.start(MerchantSearchActivity::class.java) }
    }

    companion object {
        fun getInstance(): HomeFragment {
            return HomeFragment()
        }
    }

}

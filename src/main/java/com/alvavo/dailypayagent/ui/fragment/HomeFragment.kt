/*
 * Builds the home tab as a pager of seven MerchantFragment pages, one per status title, joined to
 * a sliding tab strip. It also wires the search bar, add-merchant, activity and placeholder
 * entries. initView creates the pages with indices 0 to 6 in the order of mTitles. It gives them
 * to a FragmentPagerAdapter on childFragmentManager, then hands the pager, its own title array and
 * the same page list to SlidingTabLayout. Add-merchant opens BoseWebActivity on a web URL carrying
 * the user's id, role and phone number. Several entries only show a "not yet open" toast.
 */
package com.alvavo.dailypayagent.ui.fragment

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.flyco.tablayout.SlidingTabLayout
import com.alvavo.dailypayagent.BaseFragment
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.act.home.MerchantSearchActivity
import com.alvavo.dailypayagent.ui.act.home.MerchantsportsActivity
import com.alvavo.dailypayagent.common.util.NoFastClickUtils
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class HomeFragment : BaseFragment() {
    private val userProperties = UserProperties.getInstance()
    /**
     * Filled by initView; position i holds MerchantFragment.newInstance(i), so list order equals
     * tab order.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * The position of each title is the index passed to MerchantFragment.newInstance, so
     * reordering this array changes which page sits under each label.
     */
    private val mTitles = arrayOf(
        "待提交", "审核中", "待账户验证", "待签约", "待授权", "审核失败", "进件成功")
    companion object{
        fun getInstance():HomeFragment{
            return HomeFragment()
        }
    }

    override fun initView() {
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_search).setPadding(0, BarUtils.getStatusBarHeight()+ SizeUtils.dp2px(8f),0,0)
        var i =0
        // Runs once per title, giving seven pages with indices 0 through 6.
        while (i<mTitles.size) {
            mFragments.add(MerchantFragment.newInstance(i))
            i++
        }

        // Uses the child fragment manager so the pages are nested inside this fragment; page count
        // and titles come from mFragments and mTitles.
        val adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        requireView().findViewById<ViewPager>(R.id.child_viewpager).adapter=adapter
        // The strip gets its own literal title array holding the same seven titles in the same
        // order as mTitles, so a change to one must be mirrored in the other to keep labels and
        // pages aligned.
        requireView().findViewById<SlidingTabLayout>(R.id.slidetablayout).setViewPager(
            requireView().findViewById(R.id.child_viewpager), arrayOf(
            "待提交",
            "审核中",
            "待账户验证",
            "待签约",
            "待授权",
            "审核失败",
            "进件成功"
        ),activity,mFragments)
        requireView().findViewById<AppCompatTextView>(R.id.tv_add_merchant).setOnClickListener{
            // The web page only opens when NoFastClickUtils.isAllowClick returns true, so rapid
            // repeated taps start one screen.
            if (NoFastClickUtils.isAllowClick()) {
                val intent = Intent(activity, BoseWebActivity::class.java)
                // The query carries isApp=1, the current time in milliseconds, the user id, role
                // and phone number, then routes to "#/Settlement"; the time makes every opened URL
                // distinct.
                intent.putExtra("param_url", "${Constant.webURL}?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userProperties.userId}&currentUserRole=${userProperties.userRole}&phoneNumber=${userProperties.getPhoneNumber()}#/Settlement")
                startActivity(intent)
            }
        }

        // the layout is shared with the other version: this tab shows its own help and feedback row
        // and hides the merchant and sub-agent management entries that only the other version handles
        (requireView().findViewById<View>(R.id.tv_help_center).parent as View).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.tv_merchant_manage).visibility = View.GONE
        requireView().findViewById<View>(R.id.tv_agent_child).visibility = View.GONE
        // Help, feedback and the message icon all show the same "not yet open" toast and start
        // nothing.
        requireView().findViewById<AppCompatTextView>(R.id.tv_help_center).setOnClickListener {
            ToastUtil.showShort("暂未开放，敬请期待！")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_feedback).setOnClickListener {
            ToastUtil.showShort("暂未开放，敬请期待！")
        }

        // Opens the activity screen with no extras.
        requireView().findViewById<AppCompatTextView>(R.id.tv_activity).setOnClickListener {
            val intent = Intent(activity, MerchantsportsActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_message).setOnClickListener{
            ToastUtil.showShort("暂未开放，敬请期待！")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_search).setOnClickListener{
            startActivity(Intent(activity, MerchantSearchActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {return R.layout.fragment_home}

    /**
     * Nothing is fetched on lazy load; all setup happens in initView.
     */
    override fun lazyLoad() {
    }
}

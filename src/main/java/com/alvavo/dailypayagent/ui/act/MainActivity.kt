/*
 * Hosts the three main pages in a ViewPager driven by a bottom tab bar and keeps the two in step.
 * It also asks for storage permission before starting an update check. mTitles, mIconSelectIds,
 * mIconUnselectIds and mFragments are parallel lists indexed by tab position, so they must keep
 * the same length and order. initView must set the layout before calling init, because init
 * reaches the pager and tab bar through synthetic view references.
 */
package com.alvavo.dailypayagent.ui.act

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.PermissionUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.TabEntity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.fragment.DataFragment
import com.alvavo.dailypayagent.ui.fragment.HomeFragment
import com.alvavo.dailypayagent.ui.fragment.PersonFragment
import com.alvavo.dailypayagent.util.UpdateManager
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // Entry i pairs with mIconSelectIds[i] and mTitles[i] in the TabEntity that init builds.
    private val mIconUnselectIds = intArrayOf(R.drawable.main_home_check, R.drawable.main_data_check, R.drawable.main_mine_check)
    private val mIconSelectIds = intArrayOf(Constant.homeTrue, Constant.messageTrue, Constant.mineTrue)
    private val mTitles = arrayOf("工作平台", "数据统计", "个人中心")

    private val mTabEntities = ArrayList<CustomTabEntity>()
    private val mFragments = ArrayList<Fragment>()
    override fun initView() {
        setContentView(this, R.layout.activity_main, null)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
        setTitleViewVisiable(View.GONE)
        init()
    }


    // Back does not finish this activity; it launches the home screen, so the app moves to the
    // background instead of closing.
    override fun onBackPressed() {
        val i = Intent()
        i.action = Intent.ACTION_MAIN
        i.addCategory(Intent.CATEGORY_HOME)
        startActivity(i)
    }

    private fun init() {
        mFragments.add(HomeFragment.getInstance())
        mFragments.add(DataFragment.getInstance())
        mFragments.add(PersonFragment.getInstance())
        // The loop runs over mTitles, so each icon array needs at least as many entries as there
        // are titles, or indexing throws.
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return mTitles[position]
            }

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        // With three pages, a limit of 2 keeps every fragment alive whichever page is showing.
        viewpager.offscreenPageLimit = 2
        commotablayout.setTabData(mTabEntities)
        commotablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Setting the page fires onPageSelected, which sets currentTab back to this same
                // position, so the two widgets agree instead of looping.
                viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                commotablayout.currentTab = position
                // Page 2, the third title, switches the status bar to dark text; every other page
                // restores the light text that initView sets.
                if (position == 2) {
                    ImmersionBar.with(this@MainActivity).statusBarDarkFont(true, 0.2f).init();
                } else {
                    ImmersionBar.with(this@MainActivity).statusBarDarkFont(false).init();
                }
            }

        })
        viewpager.currentItem = 0
        // The update check runs only after storage access is granted; on denial it is skipped and
        // nothing else happens.
        PermissionUtils.permission("STORAGE")
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val updataManger = UpdateManager(this@MainActivity, false)
                    updataManger.UpdateApk()
                }

                override fun onDenied() {

                }
            })
            .request()

    }


}

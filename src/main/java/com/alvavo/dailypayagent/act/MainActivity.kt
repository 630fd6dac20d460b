/*
 * Hosts four main tabs in a ViewPager that is kept in step with a CommonTabLayout, and switches
 * the status-bar font colour for each page. The fragment list, the titles and the two icon arrays
 * are matched by index, so entry i of each describes page i. On start it asks LoginViewModel for
 * the user's own data, an update check and an account-status check, and it repeats the status
 * check on every resume. A non-null download URL opens an update dialog, and a false isNormal
 * clears the token and sends the user back to LoginActivity.
 */
package com.alvavo.dailypayagent.act

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.SimpleFragmentPagerAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.dialog.BaseDialog
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.fragment.DataFragment
import com.alvavo.dailypayagent.fragment.HomeFragment
import com.alvavo.dailypayagent.fragment.OperationFragment
import com.alvavo.dailypayagent.fragment.PersonFragment
import com.alvavo.dailypayagent.model.TabEntity
import com.alvavo.dailypayagent.viewmodel.LoginViewModel

/***
 * 主页面
 * */
class MainActivity : BaseVmActivity<LoginViewModel>() {

    override fun viewModelClass(): Class<LoginViewModel>  =  LoginViewModel::class.java

    /**
     * Unselected-state icons, paired by index with mIconSelectIds and mTitles; each of the three
     * arrays holds four entries.
     */
    private val mIconUnselectIds = intArrayOf( R.drawable.main_home_check, R.drawable.main_operation_check, R.drawable.main_data_check, R.drawable.main_mine_check )

    /**
     * The selected-state icons come from Constant rather than R.drawable. Their order (home,
     * operation, data, mine) has to match mTitles.
     */
    private val mIconSelectIds = intArrayOf( Constant.homeTrue , Constant.operrationTrue,     Constant.messageTrue , Constant.mineTrue)

    private val mTitles = arrayOf("工作平台", "运营工具", "数据统计", "个人中心")

    /**
     * Filled in initView by looping over mTitles.indices, so both icon arrays must be at least as
     * long as mTitles.
     */
    private val mTabEntities = ArrayList<CustomTabEntity>()

    /**
     * The insertion order here becomes the ViewPager's page order, so it must follow mTitles.
     */
    private val mFragments = ArrayList<Fragment>()

    override fun layoutRes() = R.layout.activity_main

    override fun initView() {
        super.initView()
        mFragments.add(HomeFragment.getInstance())
        mFragments.add(OperationFragment.getInstance())
        mFragments.add(DataFragment.getInstance())
        mFragments.add(PersonFragment.getInstance())
        // The initial status bar uses light font (statusBarDarkFont false), which matches page 0,
        // the page selected at the end of initView.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarDarkFont(false,0.2f)
            .init()
        //使用图标和文本
        for (i in mTitles.indices) {
            val title = mTitles[i]
            val select = mIconSelectIds[i]
            val unselect = mIconUnselectIds[i]
            mTabEntities.add(TabEntity(title, select, unselect))
        }
        findViewById<ViewPager>(R.id.viewpager).adapter = SimpleFragmentPagerAdapter(supportFragmentManager, mFragments, mTitles)
        // Setting the offscreen limit to the fragment count (4) keeps all pages alive, so
        // switching tabs does not recreate fragments.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mFragments.size
        findViewById<CommonTabLayout>(R.id.commotablayout).setTabData(this.mTabEntities)
        // Tab taps move the pager, and the pager listener below writes back currentTab, so the two
        // views stay in step whichever one the user changes.
        findViewById<CommonTabLayout>(R.id.commotablayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.commotablayout).currentTab = position
                // Pages 1 and 3 get dark status-bar font, while pages 0 and 2 get light font. For
                // example, swiping from page 0 to page 1 switches the font to dark.
                if (position ==1|| position == 3){
                    ImmersionBar.with(this@MainActivity)
                        .transparentStatusBar()
                        .fitsSystemWindows(false)
                        .statusBarDarkFont(true,0.2f)
                        .init()
                }else {
                    ImmersionBar.with(this@MainActivity)
                        .transparentStatusBar()
                        .fitsSystemWindows(false)
                        .statusBarDarkFont(false,0.2f)
                        .init()
                }
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
        //设置默认显示第几个Page
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)
    }

    /**
     * These three calls run once after the view is set up, and their outcomes reach this screen
     * through the LiveData fields observed in observe().
     */
    override fun initData() {
        super.initData()
        mViewModel.getSelf()
        mViewModel.checkUpdata(getString(R.string.agentId),false)
        mViewModel.checkIsUsed()
    }

    /**
     * The status check runs again every time the activity returns to the foreground, so a changed
     * account status is picked up without restarting the app.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.checkIsUsed()
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            downUrl.observe(this@MainActivity, Observer {url->
                url?.let {
                    BaseDialog(
                        this@MainActivity, "更新提示", "发现新版本，请点击“下载新版”按钮下载最新版本",
                        "下载新版", "暂不更新", object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                showToast("下载中，请稍后")
                               mViewModel.downApk(url)
                            }
                        }, null
                    ).show()
                }

            })
            isNormal.observe(this@MainActivity, Observer {
                // A true value refreshes the token. A false value clears it, starts LoginActivity
                // and finishes this activity through ActivityManager, so the user must sign in
                // again.
                if (it)
                    mViewModel.refreshToken()
                else{
                    mViewModel.clearToken()
                    ActivityManager.start(LoginActivity::class.java)
                    ActivityManager.finish(MainActivity::class.java)
                }
            })

        }
    }
}

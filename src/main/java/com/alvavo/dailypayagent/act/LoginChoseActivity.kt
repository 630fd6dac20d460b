/*
 * Lets the user pick one of several accounts, passed in as a Gson-serialized UserInfo list under
 * the "LoginList" extra, and asks LoginViewModel to log in as the chosen userId. The view model's
 * submitting flag shows and hides the loading indicator. A true loginResult shows a toast and,
 * after 1800 ms, starts MainActivity and finishes both this screen and LoginActivity.
 */
package com.alvavo.dailypayagent.act

import android.os.Handler
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.LoginChoseAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.model.UserInfo
import com.alvavo.dailypayagent.viewmodel.LoginViewModel

/**
 * 选择登陆账号页面
 * */
class LoginChoseActivity : BaseVmActivity<LoginViewModel>(){

    override fun viewModelClass(): Class<LoginViewModel>  =  LoginViewModel::class.java

    override fun layoutRes() = R.layout.activity_login_chose

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).setText("选择要登录账号")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {finish()  }
        val json = intent.getStringExtra("LoginList")
        // The anonymous TypeToken subclass keeps the generic ArrayList<UserInfo> type, so Gson
        // builds UserInfo elements rather than untyped maps.
        val result = Gson().fromJson<ArrayList<UserInfo>>(json, object : TypeToken<ArrayList<UserInfo>>() {}.type)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = LoginChoseAdapter(R.layout.item_login_chose).apply {
            setList(result)
            // position indexes the same result list handed to setList, so the tapped row maps to
            // its userId. Nothing is sent when the "isSale" extra is absent.
            setOnItemClickListener{ adapter, view, position ->
                intent.getStringExtra("isSale")?.let {
                    mViewModel.choseAcount(it,result[position].userId)
                }
            }
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.submitting.observe(this, Observer {
            if (it) showLoading() else dismissLoading()
        })
        mViewModel.loginResult.observe(this, Observer {
            // A false result does nothing here; only true leads to navigation.
            if (it){
                toastView(this,"登陆成功")
                // The 1800 ms delay lets the success toast show before MainActivity starts and
                // both login screens are finished through ActivityManager.
                Handler().postDelayed(Runnable {
                    ActivityManager.start(MainActivity::class.java)
                    ActivityManager.finish(LoginChoseActivity::class.java)
                    ActivityManager.finish(LoginActivity::class.java)
                },1800)

            }
        })
    }

}

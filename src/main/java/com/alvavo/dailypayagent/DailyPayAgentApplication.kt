/*
 * Application entry point that exposes itself through instance and sets up libraries once per
 * process: OkGo networking, crash reporting, the default pull-to-refresh header and analytics.
 */
package com.alvavo.dailypayagent

import android.app.Application
import com.baidu.mobstat.StatService
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.bugly.crashreport.CrashReport

class DailyPayAgentApplication : Application() {
    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: DailyPayAgentApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        OkGo.getInstance().init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        // Used for every SmartRefreshLayout that has no header of its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, layout ->
            //设置头部背景颜色
            layout.setPrimaryColorsId(R.color.white_gray,R.color.title_color)
            ClassicsHeader(context) //指定为经典Header
        })

        // Authorization is granted before start() so analytics can begin collecting.
        StatService.setAuthorizedState(this,true)
        StatService.start(this)
    }
}

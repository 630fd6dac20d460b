/*
 * Builds one shared OkHttp client and exposes five ApiService instances, each bound to a different
 * base URL but all sending requests through that same client. Each request passes the logging
 * interceptor first, then an interceptor that adds the Authorization and OemAgentId headers. The
 * object's properties are set up on first access and read DailyPayAgentApplication.instance, so
 * that instance must exist before any service is used.
 */
package com.alvavo.dailypayagent.net

import android.content.pm.ApplicationInfo
import android.util.Log
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.DailyPayAgentApplication
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.UserInfoStore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private val BASE_URL = "https://bankagentapi.example"
    private val AUTH_BASE_URL = "https://id.example"
    private val NEW_BASE_URL = "https://agentapi.example"
    private val FILE_BASE_URL = "https://sundry.example"
    private val ADRESS_BASE_URL = "https://basicdata.example"

    /**
     * The level is fixed once, when the object is initialized, from the FLAG_DEBUGGABLE bit of the
     * running app.
     */
    private val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Log.i("RetrofitClient", message)
        }
    }).setLevel(if (DailyPayAgentApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE) // bodies are logged in a debug build only

    /**
     * callTimeout caps the whole call at 90 seconds, even when connect and read each stay under
     * their own 90-second limits. The header lambda runs per request, so a changed
     * UserInfoStore.token applies to later calls without rebuilding the client. Because the logger
     * is added before the header interceptor, logged requests do not show these two headers.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .callTimeout(90L, TimeUnit.SECONDS)
        .connectTimeout(90L, TimeUnit.SECONDS) //添加连接超时
        .readTimeout(90L, TimeUnit.SECONDS) //读取超时
        .addInterceptor(httpLoggingInterceptor)
        .addInterceptor { chain -> //添加统一拦截器
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", UserInfoStore.token)  //公用的请求头
                    .addHeader(
                        "OemAgentId",
                        DailyPayAgentApplication.instance.getString(R.string.agentId)
                    )
                    .build()
            )
        }
        .build()


    /**
     * 商户创建Retrofit客户端
     */
    val apiService: ApiService = creatRetrofit(BASE_URL)
    /**
     * Same ApiService interface as apiService, so the same methods can be called against another
     * host.
     */
    val authApiService: ApiService = creatRetrofit(AUTH_BASE_URL)

    /**
     * 新的创建Retrofit客户端
     */
    val newApiService: ApiService = creatRetrofit(NEW_BASE_URL)
    val fileApiService: ApiService = creatRetrofit(FILE_BASE_URL)

    /**
     * 获取省市区
     */
    val adressApiService: ApiService = creatRetrofit(ADRESS_BASE_URL)

    /**
     * Each call builds its own Retrofit with Gson conversion over the shared client; the base URL
     * goes through Constant.server first rather than being used as given.
     */
    private fun creatRetrofit(url: String): ApiService = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(Constant.server(url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

}

/*
 * Declares the agent and sales client's HTTP endpoints as a Retrofit interface, covering login and
 * tokens, passwords and phones, rates, sales staff, merchants, trade statistics, remittances,
 * sub-agents, cashiers, stores and notices. Retrofit generates the implementation, and each
 * suspend function sends one request when it is called from a coroutine. Arguments are placed by
 * annotation into the query string, a form body (only with @FormUrlEncoded), the URL path, or a
 * body serialized by the converter. Most calls return an ApiResult wrapper, but downloadFile
 * returns the raw streamed ResponseBody and the two address calls return bare lists.
 * @JvmSuppressWildcards stops Kotlin from emitting wildcard generics such as Map<String, ? extends
 * Object>, which Retrofit cannot resolve.
 */
package com.alvavo.dailypayagent.net

import com.alvavo.dailypayagent.model.ResultNewUserInfo
import com.alvavo.dailypayagent.model.TodayStatsData
import com.alvavo.dailypayagent.model.UpdataModel
import com.alvavo.dailypayagent.model.UserInfo
import com.alvavo.dailypayagent.model.reslut.CashLitBean
import com.alvavo.dailypayagent.model.reslut.ProvinceBean
import com.alvavo.dailypayagent.model.reslut.ResltAgentChildList
import com.alvavo.dailypayagent.model.reslut.ResultAgentDetail
import com.alvavo.dailypayagent.model.reslut.ResultAnalyze
import com.alvavo.dailypayagent.model.reslut.ResultCashList
import com.alvavo.dailypayagent.model.reslut.ResultContractRate
import com.alvavo.dailypayagent.model.reslut.ResultDataSummary
import com.alvavo.dailypayagent.model.reslut.ResultDefaultRate
import com.alvavo.dailypayagent.model.reslut.ResultDiscount
import com.alvavo.dailypayagent.model.reslut.ResultFacepay
import com.alvavo.dailypayagent.model.reslut.ResultGetAdreeNameItem
import com.alvavo.dailypayagent.model.reslut.ResultIsBind
import com.alvavo.dailypayagent.model.reslut.ResultMerchantCount
import com.alvavo.dailypayagent.model.reslut.ResultMerchantDetail
import com.alvavo.dailypayagent.model.reslut.ResultMerchantList
import com.alvavo.dailypayagent.model.reslut.ResultMerchantManagerList
import com.alvavo.dailypayagent.model.reslut.ResultMerchantRateBean
import com.alvavo.dailypayagent.model.reslut.ResultNoticeList
import com.alvavo.dailypayagent.model.reslut.ResultOEMStyle
import com.alvavo.dailypayagent.model.reslut.ResultOrderDetail
import com.alvavo.dailypayagent.model.reslut.ResultRanking
import com.alvavo.dailypayagent.model.reslut.ResultRatio
import com.alvavo.dailypayagent.model.reslut.ResultRemitsDetail
import com.alvavo.dailypayagent.model.reslut.ResultRemitsList
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.model.reslut.ResultSalesListNew
import com.alvavo.dailypayagent.model.reslut.ResultSalsmanCountDetail
import com.alvavo.dailypayagent.model.reslut.ResultSalsmanCountList
import com.alvavo.dailypayagent.model.reslut.ResultStatistics
import com.alvavo.dailypayagent.model.reslut.ResultStoreList
import com.alvavo.dailypayagent.model.reslut.ResultToken
import com.alvavo.dailypayagent.model.reslut.ResultTransitionList
import com.alvavo.dailypayagent.model.reslut.ResultTrends
import com.alvavo.dailypayagent.model.reslut.ResultUpdateRate
import com.alvavo.dailypayagent.model.reslut.ResultWarning
import com.alvavo.dailypayagent.model.reslut.StoreLitBean

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 使用挂起函数定义的接口，返回值大多使用封装的 ApiResult 包裹
 */

@JvmSuppressWildcards
interface ApiService {

    /**------------------------------------------ 登录 -------------------------------------------
     *
     *登录 下载文件
     */

    //下载文件，直接返回 ResponseBody
    @Streaming
    @GET
    suspend fun  downloadFile(@Url url: String): ResponseBody

    //检查版本更新
    @GET("api/oem/GetAppVersion")
    suspend fun checkisUpdata(@Query("AgentID") agentId: String,
                              @Query("type") type: Int = 1,
                              @Query("Role") role: Int = 2): ApiResult<UpdataModel>

    /**
     * 检测当前账号是否需要单点登录
     */
    @GET("/api/user/Check")
    suspend fun userCheck(@Query("agentId") agentId: String,
                          @Query("loginId") loginId: Int =0,
                          @Query("reLogin") reLogin: Int = 0): ApiResult<Boolean>

    /**
     *  判断代理商是否绑定手机号
     * @param currentUserId
     */
    @GET("/api/user/IsBindPhone")
    suspend fun userIsBindPhone(
        @Query("agentId") currentUserId: String,
    ): ApiResult<ResultIsBind>

    //校验旧密码
    @FormUrlEncoded
    @POST("/api/user/CheckOldPassword")
    suspend fun userCheckOldPassword(@Field("AgentId") currentUserId: String,
                                     @Field("OldPassword") pwd: String): ApiResult<Boolean>

    //校验验证码
    @FormUrlEncoded
    @POST("/api/user/CheckValidateCode")
    suspend fun userCheckValidateCode(@Field("Phone") phone: String?,
                                      @Field("ValidateCode") smsCode: String): ApiResult<Boolean>

    //修改密码
    @FormUrlEncoded
    @POST("/api/user/ModifyPassword")
    suspend fun userModifyPwd(@FieldMap param: HashMap<String, Any>): ApiResult<Boolean>

    //代理商登录
    @POST("/Auth/agent")
    suspend fun loginAuthAgent(@Body param: HashMap<String, Any>): ApiResult<ResultToken>

    //销售登录
    @POST("/Auth/sale")
    suspend fun loginAuthSale(@Body param: HashMap<String, Any>): ApiResult<ResultToken>

    //代理商刷新token
    @POST("/Auth/agent/refresh")
    suspend fun refreshTokenAgent(@Body param: HashMap<String, String>): ApiResult<ResultToken>

    //销售刷新token
    @POST("/Auth/sale/refresh")
    suspend fun refreshTokenSale(@Body param: HashMap<String, Any>): ApiResult<ResultToken>

    //发送验证码
    @POST("/Common/normal/smsCode")
    suspend fun sendcode(@Body param: HashMap<String, Any>): ApiResult<Boolean>

    //销售 检测是否需要单点登录
    @GET("/api/sale/Check")
    suspend fun saleCheck(@Query("saleId") saleId: String): ApiResult<Boolean>

    //销售 判断是否绑定手机号
    @GET("/api/Sale/IsBindPhone")
    suspend fun saleIsBindPhone(
        @Query("saleId") currentUserId: String,
    ): ApiResult<ResultIsBind>

    //销售 校验旧密码
    @FormUrlEncoded
    @POST("/api/Sale/CheckOldPassword")
    suspend fun saleCheckOldPassword(@Field("SaleId") currentUserId: String,
                                     @Field("OldPassword") pwd: String): ApiResult<Boolean>

    //销售 校验验证码
    @FormUrlEncoded
    @POST("/api/Sale/CheckValidateCode")
    suspend fun saleCheckValidateCode(@Field("Phone") phone: String?,
                                      @Field("ValidateCode") smsCode: String): ApiResult<Boolean>

    //销售 修改密码
    @FormUrlEncoded
    @POST("/api/sale/ModifyPassword")
    suspend fun saleModifyPwd(@FieldMap param: HashMap<String, Any>): ApiResult<Boolean>

    //修改费率
    @FormUrlEncoded
    @POST("/api/personal/ModifyUserRate")
    suspend fun modifyUserRate(@FieldMap param: HashMap<String, Any>): ApiResult<ResultUpdateRate>

    //签约费率
    @GET("/api/personal/contractrate")
    suspend fun contractrate(
        @Query("currentUserId") currentUserId: String,
        @Query("currentUserRole") currentUserRole: Int,
    ): ApiResult<List<ResultContractRate>>


    //默认费率
    @FormUrlEncoded
    @POST("/api/personal/UserDefaultRate")
    suspend fun getUserDefaultRate(
        @Field("currentUserId") currentUserId: String,
        @Field("currentUserRole") currentUserRole: Int,
    ): ApiResult<ResultDefaultRate>

    //销售列表
    @GET("/api/Sale/saleslist")
    suspend fun saleslist(
        @Query("currentUserId") currentUserId: String,
        @Query("currentUserRole") currentUserRole: Int,
        @Query("State") state: Int, @Query("SaleName") salename: String,
    ): ApiResult<List<ResultSalesList>>

    //销售列表（不分页）
    @GET("/user/v1/Sales")
    suspend fun saleslistNew(
        @Query(value = "NoPaging") noPaging: Boolean = true): ApiResult<ResultSalesListNew>



    //进件商户列表
    @GET("/api/inmerchant/getlist")
    suspend fun getmerchantlist(
        @Query("currentUserId") currentUserId: String,
        @Query("currentUserRole") currentUserRole: Int,
        @Query("user") user: String="",
        @Query("merchantState") merchantState: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int=10,
    ): ApiResult<ResultMerchantList>

    //添加代理商下的销售
    @GET("/api/Sale/AddSale")
    suspend fun addSales(@QueryMap map: Map<String, Any>): ApiResult<Boolean>

    //修改代理商下的销售
    @GET("/api/Sale/UpdateSale")
    suspend fun updateSales(@QueryMap map: Map<String, Any>): ApiResult<Boolean>


    //获取 OEM 样式
    @GET("/api/oem/GetStyle")
    suspend fun getOEMSetting(@Query("oemAgentId")
                              oemAgentId: String): ApiResult<ResultOEMStyle>


    //data下的订单详情
    @GET("/api/data/transdetails")
    suspend fun transdetails(
        @Query("orderNo") orderNo: String,
    ): ApiResult<ResultOrderDetail>


    //data下的交易统计图
    @GET("/api/data/merchantstats")
    suspend fun merchantstats(@QueryMap map: Map<String, Any?>): ApiResult<ResultMerchantCount>


    //data下的交易汇总
    @GET("/api/data/transsummary")
    suspend fun transsummary(@QueryMap map: Map<String, Any?>): ApiResult<ResultDataSummary>

    //data下的交易流水
    @GET("/api/data/transrecord")
    suspend fun transrecord(@QueryMap map: Map<String, Any?>): ApiResult<ResultTransitionList>

    //data下的销售报表
    @GET("/api/Data/SalesReports")
    suspend fun salesReports(@QueryMap map: Map<String, Any?>): ApiResult<ResultSalsmanCountList>

    //查看销售统计明细
    @GET("/api/Data/SalesStats")
    suspend fun getSalsmanCountDetail(@QueryMap map: Map<String, Any?>): ApiResult<ResultSalsmanCountDetail>



    //data下的交易今日实时信息
    @GET("api/data/todaystats")
    suspend fun todaystats(@Query("currentUserId")
                           currentUserId: String,
                           @Query("currentUserRole")
                           currentUserRole: Int): ApiResult<TodayStatsData>


    // data下的优惠明细
    @GET("/api/data/getorderdiscount")
    suspend fun getorderdiscount(
        @Query("outTradeNo") orderNo: String,
    ): ApiResult<ResultDiscount>

    //根据地区编码获取地址名称
    @GET("/api/Address/{regioncode}/recursion")
    suspend fun getAdreeNameByCode(@Path("regioncode")
                                   regioncode: String): ArrayList<ResultGetAdreeNameItem>

    /**
     * Fetches the whole address hierarchy in one request with no parameters, returned as
     * ProvinceBean entries. Like getAdreeNameByCode just above, it returns a bare ArrayList rather
     * than ApiResult, so there is no wrapper to check for failure. With a plain return type, a
     * Retrofit suspend call throws an HttpException on a non-2xx status, and the caller must catch
     * it. The leading "/" makes Retrofit resolve this path against the host root of the base URL,
     * which drops any path segment the base URL carries. Only checkisUpdata and todaystats omit
     * the slash, so they stay relative to that path.
     */
    @GET("/api/Address/tree")
    suspend fun getAdreeTree(): ArrayList<ProvinceBean>

    // 个人中心 获取验证码
    @GET("/v1/UserCenter/{phone}")
    suspend fun sendcodePerson( @Path("phone") phone: String): ApiResult<Boolean>

    // 个人中心修改手机号
    @PUT("/v1/UserCenter")
    suspend fun updatePhone(@Body param: HashMap<String, String>): ApiResult<Boolean>

    /**
     * 获取个人信息、登陆
     */

    //  获取账户列表
    @GET("/v1/Auth/{callerType}/account")
    suspend fun getAccount( @Path("callerType") callerType: Int):
            ApiResult<ArrayList<UserInfo>>

    // 用户登录   通过手机号登录
    @POST("/Auth/mobile/{callerType}")
    suspend fun codeAuthlogin( @Path("callerType") callerType: Int,
                               @Body param: HashMap<String, Any>):
            ApiResult<ResultToken>

    //用户登录 通过手机号登录   选择多账户之后
    @POST("/v1/Auth/{callerType}/{id}")
    suspend fun codeAuthloginChose(@Path("callerType") callerType: String,
                                   @Path("id") id: String):
            ApiResult<ResultToken>


    // 获取个人信息
    @GET("/v1/Auth/self")
    suspend fun getSelf( ): ApiResult<ResultNewUserInfo>

    ////////////************* 登录 ends **************////////////////


    //上传 base64 文件
    @POST("/files/uploadbase64")
    suspend fun uploadFile(@Body map: Map<String, String>): ApiResult<String>



    //详细数据 趋势
    @GET("/v1/users/Datas/trends")
    suspend fun getTrends( @Query("RequestTime")
                           RequestTime: Int):ApiResult<ResultTrends>

    //无交易预警
    @GET("/v1/users/Datas/untransaction")
    suspend fun getWarning(@Query("WarningType")
                           WarningType: Int,@Query("page")
                           page: Int,@Query("rows")
                           rows: Int  ):ApiResult<ResultWarning>


    //运营分析
    @GET("/v1/users/Datas/analyze")
    suspend fun getAnalyze( @Query("RequestTime")RequestTime: Int ):ApiResult<ResultAnalyze>

    //当面付数据
    @GET("/v1/users/Datas/facepay")
    suspend fun getFacepay(@Query("RequestTime") RequestTime: Int,
                           @Query("page") page: Int = 1,
                           @Query("rows") rows: Int = 1000): ApiResult<ResultFacepay>


    //出款记录 出款单列表
    @GET("/v1/users/Remits")
    suspend fun getRemitslist(
        @Query("RemitTime") RemitTime: String,
        @Query("RemitStatus") RemitStatus: Int,
        @Query("MerchantNameOrId") MerchantNameOrId: String,
        @Query("page") page: Int,@Query("rows") rows: Int):
            ApiResult<ResultRemitsList>

    //出款记录 出款单详情
    @GET("/v1/users/Remits/{userId}/{remitId}")
    suspend fun getRemitsDetail(
        @Path("userId") userId: String,
        @Path("remitId")remitId: String
    ): ApiResult<ResultRemitsDetail>

    //按出款时间查询出款详情
    @GET("/v1/users/Remits/{userId}")
    suspend fun getNoticesDetail(
        @Path("userId") userId: String,
        @Query("RemitTime") RemitTime: String): ApiResult<ResultRemitsDetail>

    /**
     * 排行榜
     * @param  Sort          排序类型
     * @param  SortField    排序字段
     */
    @GET("/v1/users/Datas/ranking")
    suspend fun getRanking( @Query("Sort") Sort: String,
                            @Query("SortField") SortField: String,
                            @Query("RequestTime")RequestTime: Int,
                            @Query("page") page: Int,@Query("rows") rows: Int):ApiResult<ResultRanking>


    //占比数据
    @GET("/v1/users/Datas/ratio")
    suspend fun getRatio( @Query("RequestTime")RequestTime: Int):ApiResult<ResultRatio>


    /**-------------------- 客户端 新增-------------------- */

    //交易下滑商户
    @GET("/v1/users/Datas/summaryDecline")
    suspend fun getSummaryDecline(
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ):
            ApiResult<ResultWarning>

    //统计数据
    @GET("/v1/users/Datas/statistics")
    suspend fun getStatistics( ): ApiResult<ResultStatistics>

    /**------------------------     1.2.代理商子列表    -----------------------------------------------------*/
    @GET("/agent/v1/Agents")
    suspend fun getAgentChildlist(
        @Query("Agent") agent: String,
        @Query("Condition") condition: Int,
        @Query("Sort") sort: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10
    ): ApiResult<ResltAgentChildList>


    @GET("/agent/v1/Agents/{agentId}")
    suspend fun getAgentDetail(@Path("agentId")agentId: String):
            ApiResult<ResultAgentDetail>

    //是否有添加代理的权限
    @GET("/agent/v1/Agents/Auth")
    suspend fun isAddAgent():
            ApiResult<Boolean>

    //添加代理商
    @POST("/agent/v1/Agents")
    suspend fun addAgent(@Body map: HashMap<String,Any>):
            ApiResult<Boolean>


    //修改代理商
    @PUT("/agent/v1/Agents/{id}")
    suspend fun editAgent(@Path("id") id:String,@Body map:Map<String,Any>):
            ApiResult<Boolean>

        //收银员列表
        @GET("/user/v1/Cashiers")
        suspend fun getCashlist(
        @Query("userId") userId: String,@Query("page")
            page: Int,@Query("rows") rows: Int):
                ApiResult<ResultCashList>

        //门店列表
        @GET("/user/v1/stores")
        suspend fun getStorelist(
        @Query("userId") userId: String,@Query("page")
            page: Int,@Query("rows") rows: Int):
                ApiResult<ResultStoreList>

        //获取收银员详情
        @GET("/user/v1/cashiers/{cashid}")
        suspend fun getCashDetail(@Path("cashid")cashid: String):
                ApiResult<CashLitBean>

        //获取门店详情
        @GET("/user/v1/stores/{storeid}")
        suspend fun getStoreDetail(@Path("storeid")storeid: String):
                ApiResult<StoreLitBean>


        //添加收银员
        @POST("/user/v1/cashiers")
        suspend fun addCash(@Body map: HashMap<String,Any?>):
                ApiResult<Boolean>


        //修改收银员
        @PUT("/user/v1/cashiers/{cashid}")
        suspend fun editCash(
        @Path("cashid")
        cashid: String,@Body
            map: Map<String, Any?>
        ): ApiResult<Boolean>

        //商户列表
        @GET("/user/v1/Users")
        suspend fun getSuccessMerchantlist(
                @Query("agentID") agentID : String? ,
                @Query("userNameOrId") userNameOrId: String,
                @Query("saleId") saleId : String ,
                @Query("merchantType") merchantType: Int,
                @Query("page")
                page: Int,@Query("rows") rows: Int= 10):
                ApiResult<ResultMerchantManagerList>


        //添加门店
        @POST("/user/v1/Stores/{userid}")
        suspend fun addStore(@Path("userid")userid: String?,
                             @Body map: HashMap<String,String>):
                ApiResult<Boolean>
        //修改门店信息
        @PUT("/user/v1/Stores/{storeid}")
        suspend fun editStore(@Path("storeid")
                              storeid: String,
                              @Body
                              map: Map<String, String>): ApiResult<Boolean>


        //修改商户所属销售
        @PUT("/user/v1/Users/{UserId}")
        suspend fun updataSaleByMerchant(@Path("UserId") userId: String,
                                         @Body body: Map<String, String>): ApiResult<Boolean>


        /**
         * Reads a merchant's rates. getMerchantRate and editMerchantRate share the
         * /user/v1/Rates/{id} template and differ only in HTTP method. For example,
         * getMerchantRate("m1") sends GET /user/v1/Rates/m1, and editMerchantRate("m1", map) sends
         * PUT to that same URL. Both must therefore be given the same id to read and then write
         * one merchant's rates. The rates arrive wrapped in ApiResult<ResultMerchantRateBean>.
         */
        @GET("/user/v1/Rates/{id}")
        suspend fun getMerchantRate( @Path("id")
                                     id: String): ApiResult<ResultMerchantRateBean>

        @PUT("/user/v1/Rates/{id}")
        suspend fun editMerchantRate(@Path("id")
                                     id: String,
                                     @Body
                                     map: Map<String, Any>):ApiResult<Boolean>


    @GET("/user/v1/Users/{merchantId}")
    suspend fun getMerchantDetail(@Path("merchantId")
                                  merchantId: String):
            ApiResult<ResultMerchantDetail>

    /**
     * Pages through notices using page and rows. Neither parameter has a default, unlike
     * getAgentChildlist and getSuccessMerchantlist, whose rows default to 10, so every caller must
     * supply both. For example, getNoticeslist(2, 20) sends GET /agent/v1/Notices?page=2&rows=20.
     * That page of notices comes back inside ApiResult<ResultNoticeList>.
     */
    @GET("/agent/v1/Notices")
    suspend fun getNoticeslist( @Query("page") page: Int, @Query("rows") rows: Int):
            ApiResult<ResultNoticeList>
}

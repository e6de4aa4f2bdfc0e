/*
 * Declares the backend's HTTP endpoints as a Retrofit service whose methods return RxJava
 * Observables, so nothing is sent until a caller subscribes. NetWorkUtil.create() builds the
 * implementation after NetWorkUtil.build() has set the base URL, the Authorization header and the
 * Gson converter. Relative paths resolve against that base URL, while methods taking @Url use the
 * given address instead. Most responses are wrapped in Entity, EntityRows or EntityList.
 * faceCompare yields the raw body as a String, and downloadFile yields an unparsed ResponseBody.
 */
package com.solrotra.hjtsupervise.network

import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.domain.Entity
import com.solrotra.hjtsupervise.domain.EntityList
import com.solrotra.hjtsupervise.domain.EntityRows
import com.solrotra.hjtsupervise.domain.GjtDictList
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.domain.GjtMessageDeatil
import com.solrotra.hjtsupervise.domain.HelpAndFeedback
import com.solrotra.hjtsupervise.domain.HomeData
import com.solrotra.hjtsupervise.domain.HomeModule
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.domain.UserInfo
import com.solrotra.hjtsupervise.domain.upgrade
import com.solrotra.hjtsupervise.util.AppUtil

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiManage {

    /** 绑定手机号*/
    @POST("CWRService/MessageShare?action=updateBindPhone")
    fun bindMobile(@Body body: Any): Observable<Entity<Any>>

    /** 校验当前绑定的手机号*/
    @POST("CWRService/ServletUpdateUserInf?action=currentBindPhone")
    fun checkBindPhone(@Body body: Any): Observable<Entity<Any>>

    /**检查App升级*/
    @GET
    fun getUpgradeInfo(
        @Url url: String,
        @Query("packageName") packageName: String = AppUtil.getPackageName(App.app),
        @Query("versionCode") versionCode: Int = AppUtil.getVersionCode(App.app)
    ): Observable<Entity<upgrade>>

    /**登录*/
    @POST("app/superv/account/login")
    fun postLogin(@Body body: Any): Observable<Entity<String>>

    /**人脸对比*/
    @POST
    fun faceCompare(
        @Url url: String,
        @Body body: Any
    ): Observable<String>

    /**获取巡检项目首页信息*/
    @GET("app/superv/indexsts/counttotalindex")
    fun getHomeData(): Observable<Entity<HomeData>>

    /**查询巡检员基础信息*/
    @GET("app/superv/account/querybaseinfo")
    fun queryBaseInfo(): Observable<Entity<UserInfo>>

    /**更新用户公司*/
    @POST("CWRService/ServletUpdateUserInf?action=updateUserCompany")
    fun updateUserCompany(@Body body: Any): Observable<Entity<Any>>

    /**更新用户头像*/
    @POST("CWRService/ServletUpdateUserInf?action=updateUserPhoto")
    fun updateUserPhoto(@Body body: Any): Observable<Entity<Any>>

    /**更新用户姓名*/
    @POST("CWRService/ServletUpdateUserInf?action=updateUserName")
    fun updateUserName(@Body body: Any): Observable<Entity<Any>>

    /**查询公司字典列表*/
    @POST("CWRService/DictListCompany")
    fun getDictListCompany(@Body body: Any): Observable<Entity<GjtDictList>>

    /**查询环境归集通消息列表*/
    @POST("CWRService/MessageShare?action=messageList")
    fun getMessageList(@Body body: Any): Observable<EntityRows<GjtMessage>>

    /**查询环境归集通消息列表详情*/
    @POST("CWRService/MessageShare?action=queryMessageDetails")
    fun getMessageDetails(@Body body: Any): Observable<Entity<GjtMessageDeatil>>

    /**更新环境归集通消息状态*/
    @POST("CWRService/MessageShare?action=updateMessageStatus")
    fun updateMessageStatus(@Body body: Any): Observable<EntityRows<GjtMessage>>

    /**修改环境归集通消息处置类型*/
    @POST("CWRService/MessageShare?action=updateMessageDeal")
    fun updateMessageDeal(@Body body: Any): Observable<EntityRows<GjtMessage>>

    /**搜索环境归集通消息*/
    @POST("CWRService/MessageShare?action=search")
    fun searchMessageList(@Body body: Any): Observable<EntityRows<GjtMessage>>

    /**修改密码*/
    @POST("app/superv/account/modifypassword")
    fun modifyPassword(@Body body: Any): Observable<Entity<Any>>

    /**根据手机号获取验证码*/
    @GET("sms/getverifycode")
    fun sendSms(
        @Query("phone") mobile: String?,
        @Query("plat") type: String? = "COM_APP"
    ): Observable<Entity<Any>>

    /**校验手机验证码*/
    @GET("sms/checkverifycode")
    fun mobileSafeCheck(
        @Query("phone") mobile: String?,
        @Query("verifycode") verifycode: String?,
        @Query("plat") type: String? = "COM_APP"
    ): Observable<Entity<String>>

    /**重置密码*/
    @POST("app/superv/account/resetpassword")
    fun resetPassword(@Body body: Any): Observable<Entity<String>>

    /**注册*/
    @POST("app/superv/account/register")
    fun register(@Body body: Any): Observable<Entity<String>>

    /**帮助与反馈*/
    @GET("app/superv/help/helpandfeedback")
    fun getHelpAndFeedback(): Observable<Entity<HelpAndFeedback>>

    /**获取登录记录*/
    @GET("admin/user/loginRecord")
    fun loginRecord(): Observable<Entity<String>>

    /**查询监管点位清单*/
    @GET("hjt/superv/listtree")
    fun getSuperUnitList(
        @Query("orgType") orgType: Int?,
        @Query("supervId") supervId: String?,
    ): Observable<Entity<SuperUnit>>

    /**下载文件*/
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    /**获取用户的管辖项目*/
    @GET("admin/sup/project/rangeProject")
    fun getRangeProject(@QueryMap map: HashMap<String, Any>): Observable<EntityList<Project>>

    /**查看首页菜单显示设置*/
    @GET("app/superv/index/listmenu")
    fun fetchHomeMenu(): Observable<EntityList<HomeModule>>

    /**项目列表*/
    @POST("app/superv/project/report/list")
    fun getProjectList(@Body params: HashMap<String, Any>): Observable<EntityList<Project>>

    /**关注项目列表*/
    @GET("app/superv/project/pagefollowproject")
    fun getFollowProjectList(
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 20
    ): Observable<EntityList<Project>>


}

/*
 * Caches the login token, the user info and the last user name both in memory and in SharedPreXML.
 * Reads use the in-memory copy and fall back to storage only when it is empty, while saves write
 * to both. Login and user-info changes are announced with MessageEvent posts on the default
 * EventBus, so screens can refresh. The cached fields belong to the companion object and are
 * shared by the whole process.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context

import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.UserInfo
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

class LoginUtil {

    companion object {
        private var TOKEN:String = ""
        private var mUserInfo:UserInfo? = null
        var mHistoryName: String? = null
        /**
         * Storage and memory are both cleared before the event is posted, so listeners that call
         * isLogin or getToken already see the logged-out state.
         */
        fun loginOut(context: Context = App.app) {
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML,"")
            SharedPreXML(context).setString(Constants.USER_INFO_XML,"")
            TOKEN = ""
            mUserInfo = null
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE,"登陆状态改变",null))
            LogUtils.d("登录缓存","loginOut")
        }

        fun isLogin(context: Context = App.app): Boolean {
            // When TOKEN is empty, the stored token is copied into TOKEN even if it is empty too,
            // so after a logout every call reads storage again.
            return if(StringUtil.isNotEmpty(TOKEN)) true else StringUtil.isNotEmpty(SharedPreXML(context).getString(Constants.USER_TOKEN_XML,"").apply { this@Companion.TOKEN = this })
        }

        fun getLoginData(context: Context = App.app.applicationContext): UserInfo? {
            if(mUserInfo != null){
                return mUserInfo
            }
             val string = SharedPreXML(context).getString(Constants.USER_INFO_XML,"")
            return if(StringUtil.isEmpty(string)){
                null
            } else{
                // The parsed result is not put into mUserInfo, so the JSON is parsed again on
                // every call until saveLoginData fills the cache. If null was saved, the stored
                // text is "null", and fromJson turns it back into null.
                Gson().fromJson(string,UserInfo::class.java)
            }
        }
        fun saveLoginData(context: Context = App.app,data: UserInfo?) {
            this.mUserInfo = data
            SharedPreXML(context).setString(Constants.USER_INFO_XML,Gson().toJson(data))
            // This posts USER_INFO_UPDATE rather than LOGIN_STATUS_CHANGE, so login listeners are
            // not triggered by profile saves.
            EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_UPDATE,"登陆状态改变",null))
        }

        fun saveToken(context: Context = App.app,token:String) {
            this.TOKEN = token
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML,TOKEN)
            // The event is posted only after both copies hold the new token, so listeners read the
            // updated value.
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE,"登陆状态改变",null))
        }
        fun getToken(context: Context = App.app): String {
            return if(StringUtil.isNotEmpty(TOKEN)) TOKEN else SharedPreXML(context).getString(Constants.USER_TOKEN_XML,"").apply { this@Companion.TOKEN = this@apply }
        }

        fun getHistoryUserName(context: Context = App.app):String?{
            if(StringUtil.isNotEmpty(mHistoryName)){
                return mHistoryName
            }
            // The stored name is cached only when it is non-empty. Otherwise null is returned and
            // storage is read again on the next call.
            val readObject = SharedPreXML(context).getString(Constants.USER_HISTORY)
            if(StringUtil.isNotEmpty(readObject)){
                mHistoryName = readObject
                return mHistoryName
            }
            return null
        }
        fun saveHistoryUserName(context: Context,str:String){
            this.mHistoryName = str
            SharedPreXML(context).setString(Constants.USER_HISTORY,str)
        }
    }
}

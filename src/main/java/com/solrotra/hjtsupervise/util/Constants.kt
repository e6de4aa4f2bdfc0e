/*
 * Holds app-wide settings as members of a companion object named Cont. These include server and
 * web host strings, keys for saved settings, request and error codes, event ids, and mutable
 * runtime state such as location and download flags. Java reads members marked @JvmField or const
 * as static fields of Constants, and reaches plain val and var members through getters and setters
 * on Constants.Cont. The mutable fields are shared across the process with no synchronization, so
 * any assignment changes what every other reader sees. Only webHost computes a value, choosing
 * between the two web hosts on each read.
 */
package com.solrotra.hjtsupervise.util

class Constants {

    companion object Cont {

        @JvmField
        var BASE_HOST: String = "http://localhost:8765/"

        /**
         * Built once, when the companion is initialized, from the starting value of BASE_HOST.
         * Reassigning BASE_HOST later does not change this string. Callers append an id, so id 42
         * gives BASE_HOST followed by "user/workerhome/news/detail?id=42".
         */
        val NEWS_DETAIL_URL: String = BASE_HOST + "user/workerhome/news/detail?id="

        var BASE_HOST_NEW: String = ""

        val BASE_WEB_HOST_Debug: String = "http://test.example/app/super/"


        val BASE_WEB_HOST: String = "http://prod.example/const-supervisor-app-h5/"          //监管注册正式环境


        /**
         * Neither webHost nor any other member here appends this suffix, so each caller must add
         * it to the host itself.
         */
        val BASE_WEB_HOST_SUFFIX: String = "?from=app" //H5公用参数



        @JvmField
        var BASE_WEB_HOST_NEW: String = ""

        val CLIENT_ID: String = "YOUR_CLIENT_ID"


        //app使用信息

        @JvmField
        var IsCompleteLoginRecord = false

        @JvmField
        var APP_LAUNCH_TIME: Long = 1000

        @JvmField
        var DOUBLE_CLICK_TIME: Long = 0

        @JvmField
        var NET_WORK_STATUS_ABLE = true //默认网络是通畅的

        @JvmField
        var CURR_LOCATION_CITY: String = ""//当前定位城市
        @JvmField
        var CURR_LOCATION_LATITUDE: String = ""//当前定位纬度
        @JvmField
        var CURR_LOCATION_LONGITUDE: String = ""//当前定位经度
        @JvmField
        var CURR_LOCATION_CITY_CODE: Long = 450400//当前定位城市code

        @JvmField
        var CURR_SELECT_CITY: String = ""//选择城市
        @JvmField
        var CURR_SELECT_CITY_CODE: Long = 0//当前选择城市code
        @JvmField
        var isCanShowSelectCompanyDialog: Boolean = false//登录是否弹出公司选择弹窗

        @JvmField
        var SEARCH_HISTORY: String = "search_history"//搜索记录前缀
        var SEARCH_HISTORY_MAX_COUNT: Int = 8// 最大搜索记录

        @JvmField
        var REQUEST_CODE_PHOTO_CAMERA = 1003//拍摄照片返回码
        @JvmField
        var REQUEST_CODE_PHOTO_GALLERY = 1004//相册照片返回码


        @JvmField
        var isStopDownApp = true //是否停止下载

        @JvmField
        var isDownApp = true //是否正在下载

        @JvmField
        var downAppBcast = "com.ujsh.download.action" //后台下载广播字段标识


        @JvmField
        var BIND_CARD_RATIO_CONFIG = "90"

        //刷新类型
        @JvmField
        var LOAD_TYPE_FIRST = 1

        @JvmField
        var LOAD_TYPE_REFRESH = 2

        @JvmField
        var LOAD_TYPE_MORE = 3

        val FILE_DOWN_PATH = "hjtSuperviseFile/"//文件下载目录

        /**
         * A plain val, so Java reads it as Constants.Cont.getPAGE_SIZE() rather than as a field.
         */
        val PAGE_SIZE = 10

        //错误码

        @JvmField
        var NET_NO_DATA: Int = 200//接口请求成功，但返回数据错误

        @JvmField
        var NET_NO_NETWORD: Int = 600//网络链接失败

        @JvmField
        var NET_NO_FAIL: Int = 203 //接口返回满足失败的类型

        @JvmField
        var NET_NO_404: Int = 404//接口地址错误

        @JvmField
        var NET_NO_500: Int = 500 //接口异常

        @JvmField
        var NET_NO_PERMISSION: Int = 700 //无权限


        //版本更新

        var UP_CHANNEL: Int = 0

        var UP_CHANNEL_IS_NEED: Int = 0


        @JvmField
        var COOKIE_STORE_XML: String = "coolie_store_xml"

        @JvmField
        var CURR_SELECT_CITY_CODE_XML: String = "CURR_SELECT_CITY_CODE_XML"

        @JvmField
        var CURR_SELECT_CITY_XML: String = "CURR_SELECT_CITY_XML"

        /**
         * Callers see only the string value, not the field name, so editing the string changes the
         * key they read and write.
         */
        @JvmField
        var USER_TOKEN_XML: String = "USER_TOKENG_XML"

        @JvmField
        var USER_OLD_PLATFORM_SESSIONID_XML: String = "USER_OLD_PLATFORM_SESSIONID_XML"

        var USER_ID_XML: String = "USER_ID_XML"

        var USER_INFO_XML: String = "USER_INFO_XML"

        var USER_HISTORY: String = "USER_HISTORY"

        var DEVICE_LAST_KE_XML: String = "DEVICE_LAST_KE_XML"

        var DEVICE_LAST_SR_XML: String = "DEVICE_LAST_SR_XML"

        var DEVICE_TYPE_XML: String = "DEVICE_TYPE_XML"

        @JvmField
        val DEVICE_TYPE_KT = "KT"

        @JvmField
        val DEVICE_TYPE_SR = "SR"


        var CJ_USER_TYPE_XML: String = "CJ_USER_TYPR_XML"

        var CJ_WORK_CLASS_XML: String = "CJ_WORK_CLASS_XML"

        var CJ_COMPANY_XML: String = "CJ_COMPANY_XML"


        var PROJECT_ID_LAST_XML: String = "PROJECT_ID_LAST_XML"

        var PROJECT_CITY_NAME_LAST_XML: String = "PROJECT_CITY_NAME_LAST_XML"


        //请求码

        val ACTIVITY_REQUEST = 100

        val ACTIVITY_RESULT = 101

        val ACTIVITY_RESULT_READ_CARD = 1011

        val ACTIVITY_RESULT_CREATE_BZ = 1012


        //短信验证码码

        val SMS_TYPE_LOGIN = "0000"//登录

        val SMS_TYPE_CHECK_SAFE = "0010" //验证安全

        val SMS_TYPE_BIND_MOBILE = "0011" //绑定手机

        var CHECK_FACE_SERVICE = true

        val EVENT_ID_BIND_CARD_SUCCESS = "bindCardSuccess"//绑卡成功
        val EVENT_ID_BIND_CARD_FAIL = "bindCardfail"//绑卡失败
        val EVENT_ID_CHECK_FACE_SUCCESS = "checkFaceSuccess"//刷脸成功
        val EVENT_ID_CHECK_FACE_FAIL = "checkFacefail"//刷脸失败
        val EVENT_ID_CHECK_FACE_BEFORE_STUDY = "checkFaceBeforeStudy"//上岗前刷脸
        val EVENT_ID_CHECK_FACE_AFTER_STUDY = "checkFaceAfterStudy"//学习过程中刷脸
        val EVENT_ID_CHECK_FACE_RE_BIND_CARD = "checkFaceReBindCard"//换绑银行卡刷脸成功
        val EVENT_ID_STUDY_VOICE_DZ = "studyVoiceDZ"//学习过程中语音提示
        val EVENT_ID_STUDY_VOICE_COUNT = "studyVoiceCount"//学习语音条目
        val EVENT_ID_APPLY_LIU_LIANG = "applyLiuLiang"//申请流量
        val EVENT_ID_COMPLETE_STUDY_VOICE = "completeStudyVoice"//完成所有语音学习
        val CHANGEBINDBANKCARDSUCCESS = "changeBindBankCardSuccess"//换绑银行卡成功
        val CHANGEBINDBANKCARDFAIL = "changeBindBankCardFail"//换绑银行卡失败
        val EVENT_ID_CLICKHOMEADV = "clickHomeAdv"//点击首页广告
        val EVENT_ID_LOOKHOMEADV = "lookHomeAdv"//查看广告

        /**
         * A const val is inlined at each use site at compile time and can be used inside
         * annotations, unlike the plain val members.
         */
        const val STATIC_HTML_ABOUT = "http://prod.example/const-h5-static/yunnan-about-com/about.html"//关于我们

        const val STATIC_HTML_AGREEMENT = "http://prod.example/const-h5-static/yunnan/mobile-agreement.html"//用户协议

        //应用编码
        const val SUPERV_APP_APPLICATION_POLLING = "SUPERV_APP_APPLICATION_POLLING"

        const val SUPERV_APP_APPLICATION_PROJECTAUDIT = "SUPERV_APP_APPLICATION_PROJECTAUDIT"

        const val SUPERV_APP_APPLICATION_PROJECTCHECK = "SUPERV_APP_APPLICATION_PROJECTCHECK"

        const val SUPERV_APP_APPLICATION_PROMISE = "SUPERV_APP_APPLICATION_PROMISE"


        //全局fragment

        @JvmField
        val MAIN_FRAGMENT = 0//主页


        /**
         * 获取web链接，优先使用BASE_WEB_HOST_NEW
         */
        @JvmStatic
        val webHost: String get() {
            // BASE_WEB_HOST_NEW wins whenever it is not empty. With its default of "", the result
            // is BASE_WEB_HOST. The check runs on every read, so assigning BASE_WEB_HOST_NEW takes
            // effect for the next caller.
            return if (StringUtil.isNotEmpty(BASE_WEB_HOST_NEW)) BASE_WEB_HOST_NEW else BASE_WEB_HOST
        }
    }

}

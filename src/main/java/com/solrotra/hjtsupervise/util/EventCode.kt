/*
 * Defines the integer event codes that travel inside MessageEvent objects over EventBus;
 * LoginUtil, for example, posts LOGIN_STATUS_CHANGE and USER_INFO_UPDATE. All codes live as
 * mutable properties on the companion object Cont, and the @JvmField ones compile to static fields
 * on EventCode for Java callers.
 */
package com.solrotra.hjtsupervise.util

class EventCode {
    /**
     * Because the properties are var, any caller can reassign a code at runtime, and every sender
     * and receiver comparing against it will then use the new value.
     */
    companion object Cont {
        // 一般事件
        @JvmField
        var GET_LOCATION_CITY = 10103
        /**
         * 登录状态改变
         */
        @JvmField
        var LOGIN_STATUS_CHANGE = 10104
        /**
         * 用户信息改变
         */
        @JvmField
        var USER_INFO_CHANGE = 10105
        /**
         * 用户信息更新
         */
        @JvmField
        var USER_INFO_UPDATE = 10106

        @JvmField
        var UPDATE_APP = 10107

        // 人脸识别登录

        //启动人脸识别登录
        @JvmField
        var FACE_CHECK = 2000
        /**
         * Sits next to FACE_CHECK (2000) and must stay distinct from it so receivers can tell the
         * two events apart.
         */
        @JvmField
        var FACE_CHECK2 = 1999

        //SDK 初始化成功
        @JvmField
        var FACE_CHECK_SDK_INIT_SUCCESS = 2003
        //SDK 失败
        @JvmField
        var FACE_CHECK_SDK_INIT_FAIL = 2004
        //更新Token
        @JvmField
        var FACE_RESET_PWD_SUCCESS = 2005
        //人脸比较成功，比较结束
        @JvmField
        var FACE_COMPARE_SUCCESS = 30008
        //手机绑定状态改变
        @JvmField
        var BIND_MOBILE_CHANGE = 30009
        //消息中心 消息已读
        @JvmField
        var MESSAGE_IS_READ = 30010

        //当前网络定位失败
        @JvmField
        var LOCATION_FAIL_NET = 30011
        //定位失败
        @JvmField
        var LOCATION_FAIL = 30012

        @JvmField
        var MESSAGE_SIGN_SUCCESS = 30014

        /**
         * 修改个人中心信息
         */
        @JvmField
        var UPDATE_MY_FRAGMENT_UI = 30018

        //项目修改事件

        @JvmField
        var FRAGMENT_PROJECT_PARAMS_ATTE = 4001  // 碳票

        var FRAGMENT_PROJECT_PARAMS_REAL_NAME = 4002 //实名认证

        var FRAGMENT_PROJECT_PARAMS_PAY = 4003  //是否需要齐次数据

        var FRAGMENT_PROJECT_PARAMS_BIND_BANK = 4004 //是否需要绑定银行卡

        var FRAGMENT_PROJECT_PARAMS_PROV_COM = 4005  //是否需要给省厅推送企业信息

        var FRAGMENT_PROJECT_PARAMS_NAME = 4006       //修改名字

        var UPDATE_APPROVAL_LIST = 4007               //我的申请列表

        var UPDATE_BIND_CARD_RADIO_CONFIG = 4008      //绑定银行卡
    }
}

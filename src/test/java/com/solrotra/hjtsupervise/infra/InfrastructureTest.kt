/*
 * Robolectric tests of shared plumbing: LoginUtil session storage and the event it posts on
 * logout, ExceptionHandle's mapping of failures to codes and messages, PermissionGen's annotated
 * callbacks, and ActivityManager's finish-all. The permission test uses a subclass whose override
 * lacks the annotation, checking that callbacks still reach that override.
 */
package com.solrotra.hjtsupervise.infra

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.android.framework.utils.ActivityManager
import com.google.gson.JsonParseException
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.UserInfo
import com.solrotra.hjtsupervise.network.gsonconverterfactory.ApiException
import com.solrotra.hjtsupervise.network.subscriber.ExceptionHandle
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class InfrastructureTest {

    @Test
    fun loginUtilSavesReadsBackAndLogsOut() {
        val events = ArrayList<MessageEvent>()
        // An anonymous subscriber collects every MessageEvent posted on the default EventBus while
        // it is registered.
        val listener = object {
            @Subscribe
            fun on(event: MessageEvent) {
                events.add(event)
            }
        }
        EventBus.getDefault().register(listener)
        LoginUtil.saveToken(token = "T-1")
        LoginUtil.saveLoginData(data = UserInfo(accountName = "张三", loginName = "zhangsan"))
        assertTrue(LoginUtil.isLogin())
        assertEquals("T-1", LoginUtil.getToken())
        assertEquals("zhangsan", LoginUtil.getLoginData()!!.loginName)

        // Clearing first means only the events posted by logout are counted.
        events.clear()
        LoginUtil.loginOut()
        EventBus.getDefault().unregister(listener)
        assertFalse(LoginUtil.isLogin())
        assertNull(LoginUtil.getLoginData())
        assertEquals(listOf(EventCode.LOGIN_STATUS_CHANGE), events.map { it.code })
    }

    @Test
    fun exceptionHandleMapsHttpParseAndServerErrors() {
        // Builds a Retrofit HttpException with the given status code and an empty body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("text/plain"), "")))
        // A 401 response is reported with the NO_404 code and message.
        ExceptionHandle.handleException(http(401)).let {
            assertEquals(Constants.NET_NO_404, it.code)
            assertEquals(ViewStatusEnum.NO_404.msg, it.message)
        }
        assertEquals(Constants.NET_NO_500, ExceptionHandle.handleException(http(502)).code)
        ExceptionHandle.handleException(JsonParseException("bad")).let {
            assertEquals(Constants.NET_NO_500, it.code)
            assertEquals(ViewStatusEnum.NO_JSON_PARSE_EXCEPTION.msg, it.message)
        }
        // The ApiException's string code is parsed to the integer code, and its message is passed
        // through.
        ExceptionHandle.handleException(ApiException("203", "账号或密码错误")).let {
            assertEquals(203, it.code)
            assertEquals("账号或密码错误", it.message)
        }
        // An empty server message falls back to the no-network message.
        assertEquals(ViewStatusEnum.NO_NETWORD.msg, ExceptionHandle.handleException(ApiException("203", "")).message)
        assertEquals(Constants.NET_NO_NETWORD, ExceptionHandle.handleException(java.net.ConnectException()).code)
    }

    /**
     * Records each permission callback with its request code, so the order and the codes can be
     * compared.
     */
    open class Asker : Activity() {
        val answers = ArrayList<String>()

        @PermissionSuccess
        open fun granted(requestCode: Int) {
            answers.add("ok $requestCode")
        }

        @PermissionFail
        fun refused(requestCode: Int) {
            answers.add("no $requestCode")
        }
    }

    /** Overrides the success method without the annotation, as the app's activities do. */
    class SubAsker : Asker() {
        override fun granted(requestCode: Int) {
            answers.add("sub $requestCode")
        }
    }

    @Test
    fun permissionGenCallsBackSuccessAndFail() {
        val activity = Robolectric.buildActivity(SubAsker::class.java).create().get()
        // CAMERA is granted, so request 7 succeeds at once. CALL_PHONE is not, so request 8 is
        // sent to the system instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        PermissionGen.needPermission(activity, 7, arrayOf(Manifest.permission.CAMERA))
        PermissionGen.needPermission(activity, 8, arrayOf(Manifest.permission.CALL_PHONE))
        // Only the granted request has answered so far, and it answered through the subclass
        // override.
        assertEquals(listOf("sub 7"), activity.answers)
        assertEquals(8, shadowOf(activity).lastRequestedPermission.requestCode)

        // A denial for request 8 reaches the fail method. A grant reported under code 9 reaches
        // the success override with code 9.
        PermissionGen.onRequestPermissionsResult(activity, 8, arrayOf(Manifest.permission.CALL_PHONE),
                intArrayOf(PackageManager.PERMISSION_DENIED))
        PermissionGen.onRequestPermissionsResult(activity, 9, arrayOf(Manifest.permission.CALL_PHONE),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("sub 7", "no 8", "sub 9"), activity.answers)
    }

    @Test
    fun activityManagerFinishesEveryScreenItHolds() {
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        val kept = Robolectric.buildActivity(Activity::class.java).create().get()
        ActivityManager.getInstance().addActivity(first)
        ActivityManager.getInstance().addActivity(second)
        ActivityManager.getInstance().addActivity(kept)
        // The removed activity is no longer held, so finishActivitys must leave it running.
        ActivityManager.getInstance().removeActivity(kept)
        ActivityManager.getInstance().finishActivitys()
        assertTrue(first.isFinishing && second.isFinishing)
        assertFalse(kept.isFinishing)
    }
}

package com.solrotra.hjtsupervise.util

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.solrotra.hjtsupervise.domain.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * One location fix through the Baidu client. doLocation sets the options and the listener; the
 * caller then starts mLocationClient. The result fills Constants.CURR_LOCATION_* and is posted on
 * EventBus: GET_LOCATION_CITY with the city, LOCATION_FAIL_NET when the position is known but its
 * city could not be looked up, LOCATION_FAIL when there is no position.
 */
class BDLocationUtils(context: Context) {

    val mLocationClient = LocationClient(context)

    fun doLocation() {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setOpenGps(true)
        option.setIsNeedAddress(true)
        //只定位一次
        option.setScanSpan(0)
        mLocationClient.locOption = option
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                onLocation(location)
            }
        })
    }

    private fun onLocation(location: BDLocation?) {
        if (location == null || (location.locType != BDLocation.TypeGpsLocation
                        && location.locType != BDLocation.TypeNetWorkLocation)) {
            EventBus.getDefault().post(MessageEvent(EventCode.LOCATION_FAIL, "定位失败", null))
            return
        }
        Constants.CURR_LOCATION_LATITUDE = location.latitude.toString()
        Constants.CURR_LOCATION_LONGITUDE = location.longitude.toString()
        val city = location.city
        if (StringUtil.isEmpty(city)) {
            EventBus.getDefault().post(MessageEvent(EventCode.LOCATION_FAIL_NET, "当前网络定位失败", null))
            return
        }
        Constants.CURR_LOCATION_CITY = city
        EventBus.getDefault().post(MessageEvent(EventCode.GET_LOCATION_CITY, "定位成功", city))
    }
}

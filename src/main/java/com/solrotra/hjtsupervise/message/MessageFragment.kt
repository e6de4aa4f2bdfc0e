package com.solrotra.hjtsupervise.message

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseViewPagerAdapter
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.message.search.SearchMesageActivity
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import kotlinx.android.synthetic.main.activity_message.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : MyBaseFragment() {
    private var mTabList: MutableList<String> = ArrayList()
    private val mFragmentList: MutableList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    private var mIndex = 0


    override fun onInitView(rootView: View) {
        registerEventBus()
        mTabList.add("全部")
        mTabList.add("待处理")
        mTabList.add("已处理")
        initTabAndViewPager()
        initTitle()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun enabledImmersionBar(): Boolean {
        return false
    }

    private fun initTabAndViewPager() {
        if (mTabList.size == 0) {
            return
        }

        mTabList.forEachIndexed { index, _ ->

            val messageListFragment = MessageListFragment()
            val bundle = Bundle()
            bundle.putString("columnId", index.toString())
            messageListFragment.arguments = bundle
            mFragmentList.add(messageListFragment)
        }

        if (mTabList.size <= 4) {
            tabLayoutMsg.setTabSpaceEqual(true)
        } else {
            tabLayoutMsg.setTabSpaceEqual(false)
            tabLayoutMsg.tabPadding = 10f
        }


        viewPagerMsg.adapter = BaseViewPagerAdapter(childFragmentManager, mTabList, mFragmentList)

        tabLayoutMsg.setViewPager(viewPagerMsg)
        viewPagerMsg.offscreenPageLimit = 2
        viewPagerMsg.currentItem = mIndex

    }


    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "消息中心"
        imgRight.setImageResource(R.mipmap.gjt_ico_xxgx_search)
        toolbar.navigationIcon = null
        immersionBar.statusBarDarkFont(true, 0.2f).fitsSystemWindows(true)
            .barColor("#ffffff").init()

        imgRight.visibility = View.VISIBLE
        imgRight.setOnClickListener {
            toActivity(SearchMesageActivity::class.java)
        }
    }

    fun setTabMsg(position: Int, num: Int) {
        tabLayoutMsg.showMsg(0, num)
        tabLayoutMsg.showMsg(1, num)
        tabLayoutMsg.setMsgMargin(0, 45f, 6f)
        tabLayoutMsg.setMsgMargin(1, 45f, 6f)
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        if (msg.code == EventCode.MESSAGE_IS_READ) {
            val count = msg.data as Int
            if (count != 0) {
                setTabMsg(1, 0)
            } else {
                tabLayoutMsg.hideMsg(0)
                tabLayoutMsg.hideMsg(1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()


        LogUtils.d("onDestroy")
    }

    override fun onPause() {
        super.onPause()

        LogUtils.d("onPause")
    }


}

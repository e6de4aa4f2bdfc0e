/*
 * Shows a home dashboard of statistics, a banner, a grid of function entries and help tips, and
 * opens the matching web pages on tap. onInitView sets up the views, clicks and static tips in
 * order, shows the bundled banner, and then calls loadData. loadData sends two requests through
 * call: the statistics response goes to setView and on to setRateView, and the menu response goes
 * into mData and the adapter. Pull-to-refresh and a login-status event both run loadData again.
 * Each page is opened with a "url" extra built from Constants.Cont.webHost, a page name and
 * BASE_WEB_HOST_SUFFIX, plus "noTitle" set to true.
 */
package com.solrotra.hjtsupervise.home

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toFormat
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.Advert
import com.solrotra.hjtsupervise.domain.FuncType
import com.solrotra.hjtsupervise.domain.HomeData
import com.solrotra.hjtsupervise.domain.HomeModule
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.approval.ApprovalListActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.DateUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.GlideBannerImageLoader
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.ProjectTipsDialog
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : MyBaseFragment() {

    /**
     * Created in initRecyclerView; the span lookup and the menu callback use safe calls on it, so
     * they do nothing while it is still null.
     */
    private var mAdapter: HomeFuncListAdapter? = null
    /**
     * Holds the latest menu list from fetchHomeMenu and is replaced on every successful load.
     */
    private var mData: List<HomeModule>? = null

    override fun setLayoutId(): Int = R.layout.fragment_home

    override fun onInitView(rootView: View) {

        registerEventBus()

        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout(refreshLayout)
        initTipsData()
        // initRecyclerView runs before loadData, so the adapter already exists when the menu
        // response arrives; otherwise the list would be stored in mData but not shown.
        initRecyclerView()
        initClick()
        // Passing null takes the default branch and shows the single bundled banner image until
        // data arrives.
        setBannerView(null)
        loadData()
    }


    /**
     * 首页功能相关
     */
    private fun initRecyclerView() {


        mAdapter = HomeFuncListAdapter()
        var layoutManager = GridLayoutManager(
            view!!.findViewById<RecyclerView>(R.id.recyclerView).context,
            4
        )
        // Group header items take all 4 spans, so each sits on its own row, and other items take 1
        // span, giving four per row. For example, a group with 6 functions renders as a header
        // row, then a row of 4 and a row of 2.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAdapter?.getItemViewType(position) == HomeFuncListAdapter.GROUP_ITEM_TYPE) {
                    4
                } else {
                    1
                }
            }

        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Taps on function items are forwarded to onClickFuncItem, which picks a page from the
        // item's resCode.
        mAdapter?.mOnClickListener = object : HomeFuncListAdapter.OnClickListener {
            override fun onClickItem(bean: FuncType) {
                onClickFuncItem(bean)
            }

        }


    }

    /**
     * An empty resCode, or a code that matches none of the four branches, does nothing. Project
     * audit opens ApprovalListActivity, and the other three open PublicWebviewActivity; all four
     * pass a web page URL.
     */
    private fun onClickFuncItem(bean: FuncType) {
        if (!StringUtil.isEmpty(bean.resCode)) {
            when (bean.resCode) {
                "SUPERV_APP_APPLICATION_PROJECTAUDIT" -> {
                    var intent = Intent()
                    intent.putExtra("url", Constants.Cont.webHost + "projectApprovalList" + Constants.Cont.BASE_WEB_HOST_SUFFIX)
                    intent.putExtra("noTitle", true)
                    toActivity(ApprovalListActivity::class.java, intent)
                }

                "SUPERV_APP_APPLICATION_PROJECTCHECK" -> { //随机抽检
                    var intent = Intent()
                    intent.putExtra("url", Constants.Cont.webHost + "randomSampling" + Constants.Cont.BASE_WEB_HOST_SUFFIX)
                    intent.putExtra("noTitle", true)
                    toActivity(PublicWebviewActivity::class.java, intent)
                }
                "SUPERV_APP_APPLICATION_POLLING" -> {
                    var intent = Intent()
                    intent.putExtra("url", Constants.Cont.webHost + "pollingList" + Constants.Cont.BASE_WEB_HOST_SUFFIX)
                    intent.putExtra("noTitle", true)
                    toActivity(PublicWebviewActivity::class.java, intent)
                }
                "SUPERV_APP_APPLICATION_PROMISE" -> {//创建金质工地
                    var intent = Intent()
                    intent.putExtra("url", Constants.Cont.webHost + "mainGoldMakeView" + Constants.Cont.BASE_WEB_HOST_SUFFIX)
                    intent.putExtra("noTitle", true)
                    toActivity(PublicWebviewActivity::class.java, intent)
                }
            }
        }
    }

    // 帮助提示信息
    private val mTipsPrjInfo: MutableList<CharSequence> = mutableListOf()
    /**
     * The four tip lists are filled only by initTipsData and are shown by the help icons wired in
     * initClick.
     */
    private val mTipsAtte: MutableList<CharSequence> = mutableListOf()
    private val mTipsSalary: MutableList<CharSequence> = mutableListOf()

    private val mTipsRN: MutableList<CharSequence> = mutableListOf()
    /**
     * Each list holds the numbered explanation lines for one dashboard panel, and initClick passes
     * it to ProjectTipsDialog as is.
     */
    private fun initTipsData() {
        mTipsPrjInfo.add("1．在建工程总数:注册进平台超过15天、主管单位不为空且状态为在建的工程总数。")
        mTipsPrjInfo.add("2．在职总人数:当前在职的建筑工人总数。")

        mTipsRN.add("1．人员采集完成率:采集工程数/在建工程总数。")
        mTipsRN.add("2．工资卡绑定率:工资卡绑卡数/在职工人总数。")
        mTipsRN.add("3．发薪专户绑定率:专户绑定工程数/在建工程总数。")

        mTipsSalary.add("1． x月工资发放人数:当月平添工资发放总人数。")
        mTipsSalary.add("2．x月工资发放工程数:X月前注册的工程中，有发薪月份为X月（发薪当月）的工资发放成功记录的工程数。")
        mTipsSalary.add("3．x月工资发放率:X月工资平台发放数/X月前注册工程数。")

        mTipsAtte.add("1.当日考勤人数:在职建筑工人中，有考勤的人数，只要有考勤记录即算(统计前一天考勤数据)。")
        mTipsAtte.add("2．月考勤合格工程数:符合人脸考勤标准的工程中月考勤合格的工程数。")
        mTipsAtte.add("3．月考勤合格率:月考勤合格工程数/符合考核工程数。")
    }

    /**
     * Pull-to-refresh reloads both the statistics and the menu.
     */
    override fun onRefresh() {
        super.onRefresh()
        loadData()
    }

    /**
     * Both requests show the same loading dialog, and every success and failure callback dismisses
     * it and ends the refresh. So the first callback to run closes the dialog, whichever request
     * it belongs to.
     */
    private fun loadData() {
        showLoadingDialog()
        //主信息
        call(
            NetWorkUtil.create().getHomeData(),
            {
                dismissLoadingDialog()
                finishRefresh()
                // it.data may be null; setView then leaves all statistic views unchanged.
                setView(it.data)

            },
            {
                dismissLoadingDialog()
                finishRefresh()
                toast(it.message)
            })

        // 首页功能列表
        call(
            NetWorkUtil.create().fetchHomeMenu(),
            {
                // The whole list is replaced and the adapter is told that everything changed, so
                // no per-item diffing happens.
                mData = it.data
                mAdapter?.setData(mData)
                mAdapter?.notifyDataSetChanged()

                dismissLoadingDialog()
                finishRefresh()

            },
            {
                finishRefresh()
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * The statistics are written only when data is non-null and limitDate is non-empty; otherwise
     * every view keeps its previous text. initView is called first but currently has an empty
     * body.
     */
    private fun setView(data: HomeData?) {
        initView()
        if(data!=null&& !StringUtil.isEmpty(data.limitDate)){
            if (StringUtil.isNotEmpty(data.limitDate)) {
                data.limitDate?.let {
                    var strDate =
                        DateUtil.parseDateToStr(Date(it.toLong()), "yyyy.MM.dd")
                    view!!.findViewById<TextView>(R.id.testBaseReportTime).text =
                        "数据统计截止至：" + strDate
                }
            }
            // The ",###" pattern groups thousands, so 12345 is shown as "12,345".
            // buildingProjectNum is nullable, so a missing value sets null text.
            view!!.findViewById<TextView>(R.id.textTotalProjectCount).text =
                data.buildingProjectNum?.toFormat(",###")
            view!!.findViewById<TextView>(R.id.textTotalUserZC).text =
                data.workingUserNum.toFormat(",###")
            view!!.findViewById<TextView>(R.id.textRYCJL).text = data.collectUserCompRate
            view!!.findViewById<TextView>(R.id.textBKGCS).text = data.bindCardRate
            view!!.findViewById<TextView>(R.id.textGZZHBDL).text = data.bindAcctRate
            //工资代发tab
            if (data.monthSalaryIssueUserNum >= 10000) {
                view!!.findViewById<TextView>(R.id.textTotalFHTJProjec).text =
                    (data.monthSalaryIssueUserNum.toDouble() / 10000).toFormat("0.0")
                view!!.findViewById<TextView>(R.id.textTotalFHTJProjecUnit).text =
                    "万人"
            } else {
                view!!.findViewById<TextView>(R.id.textTotalFHTJProjec).text =
                    data.monthSalaryIssueUserNum.toString()
                view!!.findViewById<TextView>(R.id.textTotalFHTJProjecUnit).text =
                    "人"
            }

            view!!.findViewById<TextView>(R.id.textTotalKQHGProject).text =
                data.monthSalaryIssueProjectNum.toFormat(",###")
            view!!.findViewById<TextView>(R.id.textTotalDRHGAtte).text = data.monthSalaryIssueRate

            //工资代发tab
            if (StringUtil.isNotEmpty(data.payMonth)) {
                // A month with a leading zero has its zeros removed, so "05" becomes "5". A month
                // such as "10" does not start with "0" and is left as it is.
                var month:String?=data.payMonth
                if(data.payMonth!!.trim().startsWith("0")){
                    month = data.payMonth!!.trim().replace("0","")
                }
                view!!.findViewById<TextView>(R.id.textCurrSalaryRankStr).text =
                  month+"月工资代发率"
                view!!.findViewById<TextView>(R.id.textCurrSalaryPrjCountStr).text =
                    month+"月工资代发工程数"
            }

            //当日考勤
            if (data.dayAttendUserNum >= 10000) {
                view!!.findViewById<TextView>(R.id.textTodayAtteUserNum).text =
                    (data.dayAttendUserNum.toDouble() / 10000).toFormat("0.0")
                view!!.findViewById<TextView>(R.id.textTodayAtteUserNumUnit).text =
                    "万人"
            } else {
                view!!.findViewById<TextView>(R.id.textTodayAtteUserNum).text =
                    data.dayAttendUserNum.toString()
                view!!.findViewById<TextView>(R.id.textTodayAtteUserNumUnit).text =
                    "人"
            }

            view!!.findViewById<TextView>(R.id.textMonthAttePrjNum).text =
                data.monthAttendPassProjectNum.toFormat(",###")
            view!!.findViewById<TextView>(R.id.textMonthAttePassRate).text =
                data.monthAttendPassRate

            //排名展示
            setRateView(data)
        }


    }

    /**
     * Each of the five ranking badges gets its rank number and rank type from the matching
     * HomeData fields.
     */
    private fun setRateView(data: HomeData) {

        setBgRateView(
            view!!.findViewById<TextView>(R.id.textCollectUserCompRateRank),
            data.collectUserCompRateRank,
            data.collectUserCompRateRankType
        )

        setBgRateView(
            view!!.findViewById<TextView>(R.id.textGjtBindCardRateRank),
            data.bindCardRateRank,
            data.bindCardRateRankType
        )

        setBgRateView(
            view!!.findViewById<TextView>(R.id.textSalaryAccountBindRateRank),
            data.bindAcctRateRank,
            data.bindAcctRateRankType
        )

        setBgRateView(
            view!!.findViewById<TextView>(R.id.textMonthSalarySubRateRank),
            data.monthSalaryIssueRateRank,
            data.monthSalaryIssueRateRankType
        )

        setBgRateView(
            view!!.findViewById<TextView>(R.id.textMonthAttePassRateRank),
            data.monthAttendPassRateRank,
            data.monthAttendPassRateRankType
        )

    }

    /**
     * A rank of zero or less hides the badge. Otherwise it shows the number, with a yellow
     * background for levelRank 1, deep for 3 and blue for any other value. For example, rank 2
     * with level 2 shows "2" on blue.
     */
    private fun setBgRateView(textView: TextView, rank: Int = 1, levelRank: Int = 1) {
        if(rank<=0){
            textView.visibility = View.GONE
        }else{
            textView.text = rank.toString()
            textView.visibility = View.VISIBLE
            when {
                levelRank == 1 -> textView.setBackgroundResource(R.mipmap.jgd_block_color_number_yellow)
                levelRank == 3 -> textView.setBackgroundResource(R.mipmap.jgd_block_color_number_deep)
                else -> textView.setBackgroundResource(R.mipmap.jgd_block_color_number_blue)
            }
        }

    }

    /**
     * setView calls this on every statistics update.
     */
    private fun initView() {}

    private fun setBannerView(bannerList: List<Advert>?) {
        // A null or empty list falls to the else branch, which shows only the bundled banner
        // image, turning pages every 5000 ms.
        when {
            bannerList != null && !bannerList.isEmpty() -> {
                val bannerImageList = mutableListOf<Any>()
                view!!.findViewById<Banner>(R.id.banner).setOnBannerListener { }
                view!!.findViewById<Banner>(R.id.banner).setImages(bannerImageList)
                    .setImageLoader(GlideBannerImageLoader()).setDelayTime(5000).start()
            }
            else -> {
                val bannerImageList = mutableListOf<Any>()
                bannerImageList.add(R.mipmap.gjt_banner_jgdsx)
                view!!.findViewById<Banner>(R.id.banner).setImages(bannerImageList)
                    .setImageLoader(GlideBannerImageLoader()).setDelayTime(5000).start()
            }
        }

    }

    /**
     * The six panels open KPIActivity with a pageType string naming the panel. The four help icons
     * open ProjectTipsDialog with the matching tip list and title; activity!! requires the
     * fragment to be attached when tapped.
     */
    private fun initClick() {
        view!!.findViewById<LinearLayout>(R.id.layoutPrjInfo).setOnClickListener {
            toKPIActivity("prjInfo")
        }

        view!!.findViewById<ConstraintLayout>(R.id.layoutCaiJi).setOnClickListener {
            toKPIActivity("caiji")
        }

        view!!.findViewById<ConstraintLayout>(R.id.layoutBindCard).setOnClickListener {
            toKPIActivity("bindCard")
        }

        view!!.findViewById<ConstraintLayout>(R.id.layoutBindBank).setOnClickListener {
            toKPIActivity("bindBank")
        }

        view!!.findViewById<LinearLayout>(R.id.layoutSalary).setOnClickListener {
            toKPIActivity("salary")
        }

        view!!.findViewById<LinearLayout>(R.id.layoutAtte).setOnClickListener {
            toKPIActivity("atte")
        }


        //帮助提示信息
        view!!.findViewById<ImageView>(R.id.imgTIpsPriInfo).setOnClickListener {
            var dialog = ProjectTipsDialog(activity!!)
            dialog.setData(mTipsPrjInfo)
            dialog.setTitle("工程基础信息")
            dialog.show()
        }

        //帮助提示信息
        view!!.findViewById<ImageView>(R.id.imgTipRN).setOnClickListener {
            var dialog = ProjectTipsDialog(activity!!)
            dialog.setData(mTipsRN)
            dialog.setTitle("实名制推进进度")
            dialog.show()
        }
        //帮助提示信息
        view!!.findViewById<ImageView>(R.id.imgTIpsSalary).setOnClickListener {
            var dialog = ProjectTipsDialog(activity!!)
            dialog.setData(mTipsSalary)
            dialog.setTitle("工资代发")
            dialog.show()
        }
        //帮助提示信息
        view!!.findViewById<ImageView>(R.id.imgTIpsAtte).setOnClickListener {
            var dialog = ProjectTipsDialog(activity!!)
            dialog.setData(mTipsAtte)
            dialog.setTitle("考勤数据")
            dialog.show()
        }

    }

    /**
     * The panel type is appended after the suffix as "&pageType=", for example "...allindicators"
     * + suffix + "&pageType=salary".
     */
    private fun toKPIActivity(type: String) {
        var intent = Intent()
        intent.putExtra(
            "url",
            Constants.Cont.webHost + "allindicators" + Constants.Cont.BASE_WEB_HOST_SUFFIX + "&pageType=" + type
        )
        intent.putExtra("noTitle", true)
        toActivity(KPIActivity::class.java, intent)
    }


    /**
     * 事件处理
     */
    @Subscribe(
        priority = 100, sticky = false, threadMode = ThreadMode.MAIN
    )
    /**
     * Only LOGIN_STATUS_CHANGE is handled, and data reloads only when LoginUtil reports a
     * logged-in user, so logout events change nothing here. The annotation delivers events on the
     * main thread, so loadData can touch views directly.
     */
    fun event(msg: MessageEvent) {
        if (msg.code == EventCode.LOGIN_STATUS_CHANGE) {
            if (LoginUtil.isLogin()) {
                loadData()
            }
        }
    }
}

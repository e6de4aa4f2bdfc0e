/*
 * Robolectric tests of MainActivity's home tab after a fresh backend and login: statistics
 * figures, rank badges, tip dialogs, KPI blocks, the function menu and the approval list web
 * screen. start() waits until the figures and the menu have loaded, so each test begins with data
 * on screen. Screens started from the home tab are read from the shadow activity queue through
 * next(). A badge is summarized as its text plus background resource id, or "gone" when hidden, so
 * one list comparison checks number and colour together. The figure-rules test calls
 * HomeFragment's private setView by reflection to render crafted HomeData without the network.
 */
package com.solrotra.hjtsupervise.home

import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.TestSupport.waitFor
import com.solrotra.hjtsupervise.domain.HomeData
import com.solrotra.hjtsupervise.project.approval.ApprovalListActivity
import com.solrotra.hjtsupervise.project.WEB
import com.solrotra.hjtsupervise.project.logIn
import com.solrotra.hjtsupervise.project.pull
import com.solrotra.hjtsupervise.project.webUrl
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        logIn("lisi", "Ls123456")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The figures and the menu come from separate loads, so the wait covers both.
        waitFor { text(R.id.textTotalUserZC) != "" && menu().adapter!!.itemCount > 0 }
    }

    /** The next screen started, past the permission request MainActivity makes on start. */
    private fun next() = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component != null }
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun menu() = main.findViewById<RecyclerView>(R.id.recyclerView)
    private fun cell(position: Int): View {
        // Rows are bound asynchronously, so the wait lasts until the holder at this position
        // exists.
        waitFor { menu().findViewHolderForAdapterPosition(position) != null }
        return menu().findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun badge(id: Int) = main.findViewById<TextView>(id).let {
        if (it.visibility == View.GONE) "gone" else it.text.toString() + "/" + shadowOf(it.background).createdFromResId
    }

    @Test
    fun figuresShowOnOpenAgainOnPullToRefreshAndAfterALogin() {
        // Gives the number of the previous month, from 1 to 12. In January, for example, adding -1
        // gives December, get returns 11, and the +1 makes it 12.
        val month = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.get(Calendar.MONTH) + 1
        assertEquals("数据统计截止至：" + SimpleDateFormat("yyyy.MM.dd").format(Date()), text(R.id.testBaseReportTime))
        assertEquals(listOf("9", "3,053", "84.21%", "83.26%", "88.89%", "2188", "人", "7", "77.78%",
                "${month}月工资代发率", "${month}月工资代发工程数", "2014", "人", "6", "66.67%"),
                listOf(R.id.textTotalProjectCount, R.id.textTotalUserZC, R.id.textRYCJL, R.id.textBKGCS, R.id.textGZZHBDL,
                        R.id.textTotalFHTJProjec, R.id.textTotalFHTJProjecUnit, R.id.textTotalKQHGProject, R.id.textTotalDRHGAtte,
                        R.id.textCurrSalaryRankStr, R.id.textCurrSalaryPrjCountStr, R.id.textTodayAtteUserNum,
                        R.id.textTodayAtteUserNumUnit, R.id.textMonthAttePrjNum, R.id.textMonthAttePassRate).map { text(it) })
        // The lists are in RANKS order, pairing each rank number with the background colour its
        // rank type chose.
        assertEquals(listOf("1/$YELLOW", "2/$DEEP", "1/$YELLOW", "1/$YELLOW", "1/$YELLOW"), RANKS.map { badge(it) })

        // The figure is blanked so that the wait below can only pass once the pull has really
        // reloaded the data.
        main.findViewById<TextView>(R.id.textTotalUserZC).text = ""
        pull(main.findViewById(R.id.refreshLayout), 400f)
        waitFor { text(R.id.textTotalUserZC) == "3,053" }

        // Logging in as another account reloads the tab. That account has different totals and no
        // rank badges at all.
        logIn("zhangsan", "Zs123456")
        waitFor { text(R.id.textTotalProjectCount) == "18" }
        assertEquals(List(5) { "gone" }, RANKS.map { badge(it) })
    }

    @Test
    fun figureRulesFormatCountsMonthsBadgesAndTheCalendarYear() {
        val home = main.supportFragmentManager.findFragmentByTag("0") as HomeFragment
        val setView = HomeFragment::class.java.getDeclaredMethod("setView", HomeData::class.java).apply { isAccessible = true }
        fun show(d: HomeData) = setView.invoke(home, d)
        // A fixed end-of-year moment is passed as epoch milliseconds in a string, the form
        // limitDate is read in.
        val endOfYear = Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 30, 12, 0) }.timeInMillis.toString()
        show(HomeData(limitDate = endOfYear, buildingProjectNum = 12345.0, workingUserNum = 0.0,
                monthSalaryIssueUserNum = 10000, monthSalaryIssueProjectNum = 1234567.0, dayAttendUserNum = 9999,
                monthAttendPassProjectNum = 0.0, payMonth = "03",
                collectUserCompRateRank = 4, collectUserCompRateRankType = 2, bindCardRateRank = 0, bindCardRateRankType = 1,
                bindAcctRateRank = 2, bindAcctRateRankType = 1, monthSalaryIssueRateRank = 7, monthSalaryIssueRateRankType = 3,
                monthAttendPassRateRank = 1, monthAttendPassRateRankType = 0))
        assertEquals("数据统计截止至：2024.12.30", text(R.id.testBaseReportTime))
        // Counts get thousands separators. 10000 people switch to the ten-thousand unit and show
        // "1.0", while 9999 stays as is with the plain unit. payMonth "03" drops its leading zero.
        assertEquals(listOf("12,345", "0", "1.0", "万人", "1,234,567", "9999", "人", "0", "3月工资代发率"),
                listOf(R.id.textTotalProjectCount, R.id.textTotalUserZC, R.id.textTotalFHTJProjec, R.id.textTotalFHTJProjecUnit,
                        R.id.textTotalKQHGProject, R.id.textTodayAtteUserNum, R.id.textTodayAtteUserNumUnit,
                        R.id.textMonthAttePrjNum, R.id.textCurrSalaryRankStr).map { text(it) })
        // Rank 0 hides its badge. Type 1 gives yellow and type 3 gives deep, while types 0 and 2
        // both give blue.
        assertEquals(listOf("4/$BLUE", "gone", "2/$YELLOW", "7/$DEEP", "1/$BLUE"), RANKS.map { badge(it) })

        // A two-digit month such as "10" is shown unchanged.
        show(HomeData(endOfYear, 1.0, 0.0, monthSalaryIssueProjectNum = 0.0, monthAttendPassProjectNum = 0.0, payMonth = "10"))
        assertEquals("10月工资代发工程数", text(R.id.textCurrSalaryPrjCountStr))
        // With an empty limitDate and these positional values, rendering still completes and the
        // project count reads "1".
        show(HomeData("", 5.0, 0.0, monthSalaryIssueProjectNum = 0.0, monthAttendPassProjectNum = 0.0))
        assertEquals("1", text(R.id.textTotalProjectCount))
    }

    @Test
    fun eachTipIconOpensItsDialog() {
        // Each tip icon maps to the dialog title it must show and the number of lines in its
        // content.
        val tips = mapOf(R.id.imgTIpsPriInfo to ("工程基础信息" to 2), R.id.imgTipRN to ("实名制推进进度" to 3),
                R.id.imgTIpsSalary to ("工资代发" to 3), R.id.imgTIpsAtte to ("考勤数据" to 3))
        for ((icon, tip) in tips) {
            main.findViewById<View>(icon).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val lines = dialog.findViewById<LinearLayout>(R.id.content)
            assertEquals(tip, dialog.findViewById<TextView>(R.id.textTitle).text.toString() to lines.childCount)
            dialog.findViewById<View>(R.id.imgClose).performClick()
            // The close icon must dismiss the dialog before the next icon is tried.
            assertEquals(false, dialog.isShowing)
        }
    }

    @Test
    fun eachKpiBlockOpensItsPageWithoutTitleBar() {
        val blocks = listOf(R.id.layoutPrjInfo to "prjInfo", R.id.layoutCaiJi to "caiji", R.id.layoutBindCard to "bindCard",
                R.id.layoutBindBank to "bindBank", R.id.layoutSalary to "salary", R.id.layoutAtte to "atte")
        for ((block, type) in blocks) {
            main.findViewById<View>(block).performClick()
            val next = next()!!
            assertEquals(KPIActivity::class.java.name, next.component!!.className)
            // Each block opens KPIActivity on the web root with from=app and its own pageType.
            assertEquals(WEB + "allindicators?from=app&pageType=" + type, next.getStringExtra("url"))
            // Only the attendance page is actually started, to check that it loads its URL and
            // hides the title bar.
            if (type == "atte") {
                val kpi = Robolectric.buildActivity(KPIActivity::class.java, next).setup().get()
                waitFor { webUrl(kpi) != null }
                assertEquals(WEB + "allindicators?from=app&pageType=atte", webUrl(kpi))
                assertEquals(View.GONE, kpi.findViewById<FrameLayout>(R.id.layoutTitle).visibility)
            }
        }
    }

    @Test
    fun menuShowsModulesAsRowsAndOpensEachFunction() {
        val rv = menu()
        assertEquals("监管应用", cell(0).findViewById<TextView>(R.id.textGroupName).text.toString())
        assertEquals(listOf("单位工程审批", "双随机抽查", "移动巡检", "金质工地"),
                (1..4).map { cell(it).findViewById<TextView>(R.id.textFuncName).text.toString() })
        // The group header at position 0 spans all four columns, which makes it a full-width row.
        assertEquals(4, (rv.layoutManager as android.support.v7.widget.GridLayoutManager).spanSizeLookup.getSpanSize(0))

        // The fourth function is not built yet: it toasts and starts nothing.
        cell(4).performClick()
        assertEquals("敬请期待~", ShadowToast.getTextOfLatestToast())
        assertNull(next())
        // The first three functions each open a page named after their web route, with noTitle
        // set.
        val pages = listOf(ApprovalListActivity::class.java to "projectApprovalList",
                PublicWebviewActivity::class.java to "randomSampling", PublicWebviewActivity::class.java to "pollingList")
        for ((i, page) in pages.withIndex()) {
            cell(i + 1).performClick()
            val next = next()!!
            assertEquals(page.first.name, next.component!!.className)
            assertEquals(WEB + page.second + "?from=app", next.getStringExtra("url"))
            assertEquals(true, next.getBooleanExtra("noTitle", false))
        }
    }

    @Test
    fun approvalListBacksOutOpensAttachmentsAndReloadsAfterAnApproval() {
        cell(1).performClick()
        val list = Robolectric.buildActivity(ApprovalListActivity::class.java, next()).setup()
        val approval = list.get()
        waitFor { webUrl(approval) != null }
        assertEquals(WEB + "projectApprovalList?from=app", webUrl(approval))
        // Takes the platform WebView inside the X5WebView and calls its client directly. This
        // mimics the page asking for a bridge URL.
        fun bridge(url: String) {
            val page = (approval.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView).view as android.webkit.WebView
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url)
        }
        fun back(a: ApprovalListActivity) = a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

        // An openFile bridge call opens another ApprovalListActivity on the file URL plus
        // from=app, titled as an attachment and with the title bar shown.
        bridge("bridge://app/webview/openFile/pageInit?url=http://files.example/a.docx")
        val file = shadowOf(approval).nextStartedActivity
        assertEquals(listOf(ApprovalListActivity::class.java.name, "http://files.example/a.docx?from=app", "附件", false),
                listOf(file.component!!.className, file.getStringExtra("url"), file.getStringExtra("title"), file.getBooleanExtra("noTitle", true)))
        val attachment = Robolectric.buildActivity(ApprovalListActivity::class.java, file).setup().get()
        waitFor { webUrl(attachment) != null }
        // Back on the attachment screen finishes it.
        back(attachment)
        assertTrue(attachment.isFinishing)

        // Resuming without any approval in between keeps the list page unchanged.
        list.pause().resume()
        assertEquals(WEB + "projectApprovalList?from=app", webUrl(approval))
        // After the updateApprovalList bridge call, the next resume reloads the list by running
        // the page's filter script.
        bridge("bridge://app/base/updateApprovalList/x")
        list.pause().resume()
        assertEquals("javascript:loadByFilterEvent()", webUrl(approval))

        // A fresh list screen built from the same intent also finishes on back.
        val again = Robolectric.buildActivity(ApprovalListActivity::class.java, list.intent).setup().get()
        waitFor { webUrl(again) != null }
        back(again)
        assertTrue(again.isFinishing)
    }

    /**
     * RANKS follows the order of the rank fields in HomeData, and the three mipmaps are the badge
     * backgrounds the badge() summary reports.
     */
    private companion object {
        val YELLOW = R.mipmap.jgd_block_color_number_yellow
        val DEEP = R.mipmap.jgd_block_color_number_deep
        val BLUE = R.mipmap.jgd_block_color_number_blue
        val RANKS = listOf(R.id.textCollectUserCompRateRank, R.id.textGjtBindCardRateRank, R.id.textSalaryAccountBindRateRank,
                R.id.textMonthSalarySubRateRank, R.id.textMonthAttePassRateRank)
    }
}

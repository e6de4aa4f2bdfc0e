/*
 * Drives the project tab, its filters, the search screen, the project detail page and the
 * followed-projects list under Robolectric, against the seeded backend that TestSupport resets
 * before each test. Each test logs in by calling the login API directly, builds MainActivity, and
 * then polls with waitFor because answers arrive asynchronously. Views are read through small
 * helpers that wait for a RecyclerView holder at a position before touching it. The tall screen
 * qualifier lets a whole page of rows be laid out at once. A short NetPage test at the end checks
 * how empty pages are merged.
 */
package com.solrotra.hjtsupervise.project

import android.app.Activity
import android.os.SystemClock
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.TestSupport.waitFor
import com.solrotra.hjtsupervise.network.NetPage
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.detail.ProjectDetailActivity
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.screen.RightScreenDialog
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logs in through the backend stand-in as the login screen does: the token, then the account's base info. */
fun logIn(name: String, password: String) {
    // The password goes out as its MD5 hex in upper case. blockingFirst makes both calls finish
    // before the screen under test is built, and the token is saved before the base-info query is
    // sent.
    val body = hashMapOf("loginName" to name, "password" to StringUtil.md5ToHex(password).toUpperCase())
    LoginUtil.saveToken(token = NetWorkUtil.create().postLogin(body).blockingFirst().data!!)
    LoginUtil.saveLoginData(data = NetWorkUtil.create().queryBaseInfo().blockingFirst().data)
}

/** Drags on a refresh layout: down (dy > 0) to refresh, up (dy < 0) to load more. */
fun pull(v: View, dy: Float) {
    // All four events share one down time. The first move goes 40 px in the direction of dy, the
    // next one reaches the full distance, and the finger lifts there; with dy = -400 it ends 400
    // px above the centre, which loads the next page.
    val t = SystemClock.uptimeMillis()
    val x = v.width / 2f
    val y = v.height / 2f
    for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + Math.signum(dy) * 40,
            MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, at, 0))
    }
}

const val WEB = "http://prod.example/const-supervisor-app-h5/"

/** The URL a web screen's X5 view was last asked to load (null before it is made). */
fun webUrl(a: Activity): String? =
    (a.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as? X5WebView)?.let {
        // The X5 view's inner view is read as a platform WebView so that Robolectric's shadow can
        // report the URL it last loaded.
        shadowOf(it.view as android.webkit.WebView).lastLoadedUrl
    }

/**
 * The tall screen lets every row of a ten-row page be laid out; row() and names() wait for a
 * holder at each position and would time out on rows that are never bound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h5000dp")
class ProjectTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // Each test starts from the seeded backend data and a logged-out state, so logins and
        // filters from earlier tests do not carry over.
        TestSupport.freshBackend()
        LoginUtil.loginOut()
    }

    private fun openMain(name: String, password: String) {
        logIn(name, password)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun openProjectTab() {
        openMain("zhangsan", "Zs123456")
        main.findViewById<View>(R.id.layoutProject).performClick()
        // The tab counts as ready once its adapter has any item, the count header at position 0
        // included.
        waitFor { main.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.itemCount ?: 0 > 0 }
    }

    /** The project tab's own view: the home tab has views with the same ids (layoutBindBank, layoutAtte). */
    private fun <T : View> tab(id: Int): T = main.supportFragmentManager.findFragmentByTag("1")!!.view!!.findViewById<T>(id)
    private fun list(a: Activity = main) = a.findViewById<RecyclerView>(R.id.recycleView)
    private fun row(position: Int, a: Activity = main): View {
        // The holder appears only after the adapter has new data and a layout pass has run, hence
        // the wait.
        waitFor { list(a).findViewHolderForAdapterPosition(position) != null }
        return list(a).findViewHolderForAdapterPosition(position)!!.itemView
    }
    /**
     * Non-breaking spaces in row text become plain spaces, so expected strings can use ordinary
     * spaces.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString().replace('\u00a0', ' ')
    /**
     * Visits every adapter position, waiting at each one, and keeps only rows that have a
     * project-name view, which drops the count header at position 0.
     */
    private fun names(a: Activity = main) = (0 until list(a).adapter!!.itemCount).map { row(it, a) }
            .filter { it.findViewById<View>(R.id.textProjectName) != null }.map { it.text(R.id.textProjectName) }
    private fun header() = row(0).text(R.id.textProjectCount)
    /**
     * Gives null when the empty prompt is missing or hidden, so waitFor can also wait for it to go
     * away.
     */
    private fun emptyText(a: Activity = main) = a.findViewById<TextView>(R.id.empty_prompt_text_view)
            ?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun projectTabPagesRefreshesAndShowsRows() {
        openProjectTab()
        // The header counts all 11 matching projects, while the first page shows only 10 rows.
        assertEquals("一共筛选出 11 个工程", header())
        assertEquals(10, names().size)
        assertEquals(listOf("北江市第一中学教学楼工程", "北江建工集团有限公司", "赵敏", "冯洁", "绑卡率:100%"), LABELS.map { row(1).text(it) })
        with(row(2)) {
            assertEquals(listOf("尚未完成实名", "已绑定专户", "当月考勤合格", "上月尚未发放工资", "绑卡率:97.8%"), STATES.map { text(it) })
            // Each state view is enabled only when its condition holds; in this row the real-name
            // and last-month pay states are not met.
            assertEquals(listOf(false, true, true, false, true), STATES.map { findViewById<View>(it).isEnabled })
            assertEquals(View.VISIBLE, findViewById<View>(R.id.textPay).visibility)
        }

        // Dragging up loads the second page, bringing the rows to 11; dragging down then refreshes
        // back to a first page of 10.
        pull(list().parent as View, -400f)
        waitFor { names().size == 11 }
        assertEquals("南湖二号桥工程", names().last())
        pull(list().parent as View, 400f)
        waitFor { names().size == 10 }
    }

    @Test
    fun quickFiltersSetTheirKeyRelabelTheirTabAndReload() {
        openProjectTab()
        // Opens a quick-filter tab's popup, clicks the option at the given position and checks
        // that the choice closes the popup.
        fun choose(tab: Int, option: Int) {
            tab<View>(tab).performClick()
            val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(pop.isShowing)
            val options = pop.contentView.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor { options.findViewHolderForAdapterPosition(option) != null }
            options.findViewHolderForAdapterPosition(option)!!.itemView.findViewById<View>(R.id.superText).performClick()
            assertFalse(pop.isShowing)
        }
        // The filters combine: the real-name option narrows 11 to 4, the bank option narrows 4 to
        // 1, and the attendance option leaves none, which shows the empty prompt.
        choose(R.id.layoutRealName, 1)
        waitFor { header() == "一共筛选出 4 个工程" }
        choose(R.id.layoutBindBank, 2)
        waitFor { header() == "一共筛选出 1 个工程" }
        assertEquals(listOf("西区安置房一期工程"), names())
        choose(R.id.layoutAtte, 2)
        waitFor { emptyText() == "暂无内容" }
        // Each tab now carries its chosen option's label, yet the real-name tab is not marked
        // selected.
        assertEquals(listOf("已实名采集", "未绑定专户", "考勤不合格", false),
                listOf(R.id.textRealName, R.id.textBindBank, R.id.textAtte).map { tab<TextView>(it).text.toString() } +
                        tab<View>(R.id.textRealName).isSelected)

        // Setting the options back to position 0 in reverse order undoes each step, giving 1, then
        // 4, then 11, and restores the default labels.
        choose(R.id.layoutAtte, 0)
        waitFor { emptyText() == null && header() == "一共筛选出 1 个工程" }
        choose(R.id.layoutBindBank, 0)
        waitFor { header() == "一共筛选出 4 个工程" }
        choose(R.id.layoutRealName, 0)
        waitFor { header() == "一共筛选出 11 个工程" }
        assertEquals(listOf("实名采集", "绑定专户", "当月考勤"),
                listOf(R.id.textRealName, R.id.textBindBank, R.id.textAtte).map { tab<TextView>(it).text.toString() })
    }

    @Test
    fun screenDialogPicksGroupsAndUnitThenConfirmsOrResets() {
        openProjectTab()
        tab<View>(R.id.layoutScreen).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RightScreenDialog
        val groups = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = groups.adapter!!
        // The holder for position 6 is made and bound by hand so the unit row can be clicked
        // before the unit list has arrived, which gives the loading toast.
        val unitRow = adapter.createViewHolder(groups, 0).also { adapter.bindViewHolder(it, 6) }.itemView
        unitRow.findViewById<View>(R.id.layout).performClick()
        assertEquals("正在获取主管单位数据，请稍后", ShadowToast.getTextOfLatestToast())

        // Group 6 is usable only after the dialog's unit list is filled and its row has been laid
        // out.
        waitFor { dialog.mSuperUnitList.isNotEmpty() && groups.findViewHolderForAdapterPosition(6) != null }
        fun group(i: Int): View {
            waitFor { groups.findViewHolderForAdapterPosition(i) != null }
            return groups.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Positions 0 to 5 are condition groups; position 6 is the unit row.
        assertEquals(listOf("状态", "实名采集", "绑定专户", "当月考勤", "上月发薪", "绑卡率"), (0..5).map { group(it).text(R.id.textConditionName) })
        fun chip(g: Int, c: Int) = group(g).findViewById<FlexboxLayout>(R.id.layoutFlex).getChildAt(c)
        assertEquals(listOf("未开工", "在建", "暂停", "在办竣工手续", "竣工"), (0..4).map { chip(0, it).text(R.id.textConditionValue) })
        // The second status chip starts out selected.
        assertTrue(chip(0, 1).findViewById<View>(R.id.textConditionValue).isSelected)

        group(6).findViewById<View>(R.id.layout).performClick()
        // The unit picker opens as a second dialog, and its views are found by walking its whole
        // tree.
        val picker = all(ShadowDialog.getLatestDialog().window!!.decorView)
        val wheels = picker.filterIsInstance<NumberPicker>()
        // The first wheel lists the top units. The second lists an entry for all of them followed
        // by the first unit's sub-units, so setting it to 1 picks the first sub-unit.
        assertEquals(listOf("北江市住建局", "南湖市住建局"), wheels[0].displayedValues.toList())
        assertEquals(listOf("全部", "北江市东区住建局", "北江市西区住建局"), wheels[1].displayedValues.toList())
        wheels[1].value = 1
        picker.first { (it as? TextView)?.text == "确定" }.performClick()
        assertEquals("北江市东区住建局", group(6).text(R.id.textSupUnitName))
        // Picking the second real-name chip and confirming leaves 2 projects and relabels the
        // quick real-name tab, so the dialog and the tab share that filter.
        chip(1, 1).performClick()
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        waitFor { header() == "一共筛选出 2 个工程" }
        assertEquals(listOf("北江市第一中学教学楼工程", "东区滨江步道工程"), names())
        assertEquals("已实名采集", tab<TextView>(R.id.textRealName).text.toString())

        tab<View>(R.id.layoutScreen).performClick()
        waitFor { dialog.isShowing }
        // Reset clears the unit and the real-name choice. Choosing only the first status then
        // gives a different pair of projects, whose rows hide the attendance and pay views.
        dialog.findViewById<View>(R.id.textReset).performClick()
        chip(0, 0).performClick()
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        waitFor { header() == "一共筛选出 2 个工程" && names()[0] == "西区安置房二期工程" }
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.textAtte, R.id.textPay).map { row(1).findViewById<View>(it).visibility })
        assertEquals("实名采集", tab<TextView>(R.id.textRealName).text.toString())
        tab<View>(R.id.layoutScreen).performClick()
        waitFor { dialog.isShowing }
        // Reset and confirm with nothing chosen brings back all 11.
        dialog.findViewById<View>(R.id.textReset).performClick()
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        waitFor { header() == "一共筛选出 11 个工程" }

        // the dialog's other constructors list the same groups
        val themed = RightScreenDialog(main, R.style.DialogRight)
        // This Dialog constructor is protected, so it is reached through an anonymous subclass.
        val cancelable = object : RightScreenDialog(main, true, DialogInterface.OnCancelListener {}) {}
        for (other in listOf(themed, cancelable)) {
            assertEquals(adapter.itemCount, other.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        }
    }

    /**
     * Walks the tree depth first, listing each view before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun searchWarnsOnEmptyInputHighlightsResultsAndSaysWhenNone() {
        openProjectTab()
        tab<View>(R.id.editSearch).performClick()
        val next = shadowOf(main).nextStartedActivity
        val search = Robolectric.buildActivity(SearchProjectActivity::class.java, next).setup().get()
        val edit = search.findViewById<EditText>(R.id.editSearch)
        // The keyboard action with empty text and the search button with blank text each give
        // their own warning.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入要搜索的工程名称", ShadowToast.getTextOfLatestToast())
        edit.setText("  ")
        search.findViewById<View>(R.id.textSearch).performClick()
        assertEquals("请输入要查询的工程名称", ShadowToast.getTextOfLatestToast())

        edit.setText("北江")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Six items: the count header plus five matching projects.
        waitFor { list(search).adapter!!.itemCount == 6 }
        assertEquals("一共筛选出 5 个工程", row(0, search).text(R.id.textProjectCount))
        val name = row(1, search).findViewById<TextView>(R.id.textProjectName).text as Spanned
        // Exactly one colour span is expected, and it covers just the keyword.
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals("北江" to search.resources.getColor(R.color.color_5257A6),
                name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString() to span.foregroundColor)

        edit.setText("不存在的工程")
        search.findViewById<View>(R.id.textSearch).performClick()
        waitFor { emptyText(search) == "未找到内容，换个关键字再搜搜看~" }
        // Clearing the input shows the history, newest search first.
        search.findViewById<View>(R.id.imgClear).performClick()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layoutHistory).visibility)
        assertEquals(listOf("不存在的工程", "北江"), chips(search))
        // Clicking the second chip searches that word again and moves it to the front.
        search.findViewById<FlexboxLayout>(R.id.flexboxLayoutHistory).getChildAt(1).performClick()
        waitFor { list(search).adapter!!.itemCount == 6 && emptyText(search) == null }
        assertEquals(listOf("北江", "不存在的工程"), chips(search))
    }

    private fun chips(a: Activity) = a.findViewById<FlexboxLayout>(R.id.flexboxLayoutHistory).let { f ->
        (0 until f.childCount).map { (f.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun searchHistoryKeepsEightNewestWithoutRepeatsPerLoginName() {
        // Each screen is built without an intent and runs the given words through the search
        // button, so the history it shows is what earlier searches saved.
        fun searchAll(vararg words: String): Activity {
            val search = Robolectric.buildActivity(SearchProjectActivity::class.java).setup().get()
            for (w in words) {
                search.findViewById<EditText>(R.id.editSearch).setText(w)
                search.findViewById<View>(R.id.textSearch).performClick()
            }
            return search
        }
        logIn("zhangsan", "Zs123456")
        // Trace: after k1 to k9, only the eight newest (k9 down to k2) remain; searching k3 again
        // moves it to the front instead of adding a copy.
        assertEquals(listOf("k3", "k9", "k8", "k7", "k6", "k5", "k4", "k2"),
                chips(searchAll("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k3")))
        logIn("lisi", "Ls123456")
        // History is kept per login name: the other account sees none, and the first account's
        // history returns when it logs back in.
        assertEquals(View.GONE, searchAll().findViewById<View>(R.id.layoutHistory).visibility)
        logIn("zhangsan", "Zs123456")
        assertEquals("k3", chips(searchAll())[0])
    }

    @Test
    fun rowOpensProjectDetailPage() {
        openProjectTab()
        row(1).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ProjectDetailActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(ProjectDetailActivity::class.java, next).setup().get()
        waitFor { webUrl(detail) != null }
        // The detail page loads the web page for the clicked project's id and hides its own title
        // bar.
        assertEquals(WEB + "project?from=app&projectId=P001", webUrl(detail))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutTitle).visibility)
    }

    @Test
    fun myTabListsTheAccountsFollowedProjectsOnceEachAndPagesOn() {
        openMain("zhangsan", "Zs123456")
        main.findViewById<View>(R.id.layoutMy).performClick()
        waitFor { main.findViewById<View>(R.id.layoutMyProject) != null }
        main.findViewById<View>(R.id.layoutMyProject).performClick()
        val mine = Robolectric.buildActivity(MyProjectActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("关注的工程", mine.findViewById<TextView>(R.id.textCenterTitle).text.toString())
        // Reads the adapter's data rather than its views, so rows off screen count too.
        val shown = { (list(mine).adapter as ProjectListAdapter).mData.orEmpty().map { it.projectName } }
        waitFor { shown().size >= 10 }
        // Both first-page loads (the fragment's and the screen's onResume) answer within this time.
        repeat(40) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // The list must hold exactly the first ten followed projects, so a second first-page
        // answer appended on top would show up here as repeats.
        assertEquals(FOLLOWED.take(10), shown())
        pull(list(mine).parent as View, -400f)
        // Loading more brings in the remaining eight, 18 in all and in order.
        waitFor { shown().size != 10 }
        assertEquals(FOLLOWED, shown())
    }

    private companion object {
        /**
         * The row views whose texts the first data row is checked against, in order.
         */
        val LABELS = listOf(R.id.textProjectName, R.id.textSGName, R.id.textSupHrName, R.id.textSupIndustryName, R.id.textBindCard)
        val STATES = listOf(R.id.textReadName, R.id.textBindBank, R.id.textAtte, R.id.textPay, R.id.textBindCard)
        /**
         * The 18 followed projects, in the order the list shows them.
         */
        val FOLLOWED = listOf("北江市第一中学教学楼工程", "北江大桥改建工程", "西区安置房一期工程", "西区安置房二期工程", "新区污水处理厂工程",
                "老城区道路提升工程", "东区产业园厂房工程", "北江图书馆工程", "老城区棚户区改造工程", "南湖湿地公园工程", "东区消防站工程",
                "西区社区服务中心工程", "老城区供水管网工程", "南湖会展中心工程", "东区滨江步道工程", "西区农贸市场工程", "老城区老年公寓工程", "南湖二号桥工程")
    }
}

class NetPageEmptyPageTest {

    @Test
    fun anEmptyLaterPageKeepsTheRowsAndAnEmptyFirstPageClearsThem() {
        val page = NetPage<Int>(2)
        page.init()
        // After a first page of two rows, an empty later page gives back the rows kept so far and
        // reports no next page.
        page.handle(listOf(1, 2))
        assertEquals(listOf(1, 2), page.handle(emptyList()))
        assertFalse(page.hasNext())
        // After init, a null first page gives an empty list.
        page.init()
        assertEquals(emptyList<Int>(), page.handle(null))
    }
}

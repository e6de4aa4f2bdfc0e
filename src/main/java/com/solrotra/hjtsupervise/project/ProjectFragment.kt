/*
 * Hosts the project tab: a search field that opens the search screen, three drop-down condition
 * popups, a right-side screen dialog and an embedded ProjectListFragment that shows the results.
 * Filter choices live in the ProjectParamsGroup objects held by mProjectCondition. A popup item
 * click or a screen-dialog confirm relabels the matching tabs through setTabTextViewStr, then asks
 * the list fragment to loadData. onInitView wires the title, the tab clicks and the child fragment
 * before it registers for event-bus messages. Those messages reset the conditions on login and
 * update the screen dialog.
 */
package com.solrotra.hjtsupervise.project

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.commonpop.CommonPopupWindow
import com.solrotra.hjtsupervise.widget.dialog.nearbyproject.ProjectNearbyDialog
import com.solrotra.hjtsupervise.widget.dialog.screen.RightScreenDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectFragment : MyBaseFragment() {

    override fun enabledImmersionBar() = false

    override fun setLayoutId(): Int = R.layout.fragment_project

    /**
     * Set once in initFragment. Popup item clicks, screen-dialog confirms and login events all
     * reload results through it, and each call is null-safe.
     */
    private var mProjectListFragment: ProjectListFragment? = null

    /**
     * Every popup adapter and tab label reads the condition groups from this one object. The login
     * handler resets selections through getInstance() and then relabels from this field, so both
     * must refer to the same instance.
     */
    var mProjectCondition: ProjectConditionData = ProjectConditionData.getInstance()

    override fun onInitView(rootView: View) {
        initTitle()
        initClick()
        initFragment()
        registerEventBus()
    }

    private fun initFragment() {
        // The list fragment gets the "type" and "hasHeadView" arguments before it is added. It is
        // added and shown under the tag "project" inside fragmentContainer.
        mProjectListFragment = setFragmentLoadingDialogListener(ProjectListFragment()) as ProjectListFragment
        val bundle = Bundle()
        bundle.putInt("type", TYPE_DEFAULT)
        bundle.putBoolean("hasHeadView", true)
        mProjectListFragment?.arguments = bundle
        childFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, mProjectListFragment!!,"project")
            show(mProjectListFragment!!)
        }.commit()
    }

    private fun initClick() {

        // Each tab first opens its popup or dialog and then highlights its own label. The popup's
        // dismiss listener clears that highlight again.
        view!!.findViewById<LinearLayout>(R.id.layoutRealName).setOnClickListener {
            showRealNameDialog()
            setSelectFilterTitle(view!!.findViewById(R.id.textRealName))
        }
        view!!.findViewById<LinearLayout>(R.id.layoutBindBank).setOnClickListener {
            showBindBankDialog()
            setSelectFilterTitle(view!!.findViewById(R.id.textBindBank))
        }
        view!!.findViewById<LinearLayout>(R.id.layoutAtte).setOnClickListener {
            showAtteDialog()
            setSelectFilterTitle(view!!.findViewById(R.id.textAtte))
        }
        view!!.findViewById<LinearLayout>(R.id.layoutScreen).setOnClickListener {
            showScreenDialog()
            // The screen tab highlights textAtteScreen, which is not one of the labels that
            // setTabTextViewStr rewrites.
            setSelectFilterTitle(view!!.findViewById(R.id.textAtteScreen))
        }
    }

    /**
     * Clears the three condition tabs and the screen tab, then marks only the passed one. Passing
     * null, as the popup dismiss listeners do, leaves all four unselected.
     */
    private fun setSelectFilterTitle(view: TextView?) {
        this.view!!.findViewById<TextView>(R.id.textRealName).isSelected = false
        this.view!!.findViewById<TextView>(R.id.textBindBank).isSelected = false
        this.view!!.findViewById<TextView>(R.id.textAtte).isSelected = false
        this.view!!.findViewById<TextView>(R.id.textAtteScreen).isSelected = false
        view?.isSelected = true
    }

    private var mRealNamePop: CommonPopupWindow? = null
    private var mBindBankPop: CommonPopupWindow? = null
    private var mAttePop: CommonPopupWindow? = null
    private var mRealNamePopAdapter: ProjectPopConditionAdapter? = null
    private var mBindBankPopAdapter: ProjectPopConditionAdapter? = null
    private var mAttePopAdapter: ProjectPopConditionAdapter? = null

    private var mScreenDialog: RightScreenDialog? = null // 筛选框

    /**
     * Builds a full-width drop-down that closes on an outside touch. Its viewDismiss area also
     * closes it.
     */
    private fun createPopDialog(view: View): CommonPopupWindow {
        val dialog = CommonPopupWindow.Builder(context)
            .setView(view)
            .setAnimationStyle(R.style.pop_anim)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOutsideTouchable(true)
            .create()
        view.findViewById<View>(R.id.viewDismiss).setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }

    @SuppressLint("InflateParams")
    private fun showAtteDialog() {
        // Each popup is inflated and given its adapter only once, then reused on later taps.
        if (null == mAttePop) {
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mAttePop = createPopDialog(view)
            mAttePopAdapter =
                initRecycleView(view.findViewById(R.id.recyclerView), mProjectCondition.atteData, mAttePop)
        }
        // Redraws the rows on every show. The group's selection can change while the popup is
        // hidden, for example through the login reset.
        mAttePopAdapter?.notifyDataSetChanged()
        mAttePop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine)) // 展示到viewLine下面
        // This listener is reassigned on every show. Any dismiss, including the one after an item
        // click, clears all tab highlights.
        mAttePop?.setOnDismissListener {
            setSelectFilterTitle(null)
        }
    }

    @SuppressLint("InflateParams")
    private fun showBindBankDialog() {
        if (null == mBindBankPop) {
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mBindBankPop = createPopDialog(view)
            mBindBankPopAdapter =
                initRecycleView(view.findViewById(R.id.recyclerView), mProjectCondition.bindBankData, mBindBankPop)
        }
        mBindBankPopAdapter?.notifyDataSetChanged()
        mBindBankPop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine)) // 展示到viewLine下面
        mBindBankPop?.setOnDismissListener {
            setSelectFilterTitle(null)
        }
    }

    @SuppressLint("InflateParams")
    private fun showRealNameDialog() {
        if (null == mRealNamePop) {
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mRealNamePop = createPopDialog(view)
            mRealNamePopAdapter =
                    initRecycleView(view.findViewById(R.id.recyclerView), mProjectCondition.realNameData, mRealNamePop)
        }
        mRealNamePopAdapter?.notifyDataSetChanged()
        mRealNamePop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine)) // 展示到viewLine下面
        mRealNamePop?.setOnDismissListener {
            setSelectFilterTitle(null)
        }

    }

    private fun showScreenDialog() {
        // On first use the dialog is created, given its confirm handler and sent to fetch data. A
        // dialog that already exists refetches only when mSuperUnitList is empty. When data
        // arrives with a non-null SuperUnit, the dialog is refreshed and shown.
        if (mScreenDialog == null) {
            mScreenDialog = RightScreenDialog(activity!!)
            mScreenDialog?.setCanceledOnTouchOutside(true)
            mScreenDialog?.setOnDialogClickListener(object: RightScreenDialog.OnClickListener {
                override fun onClickConfirm() {
                    // On confirm, all three tab labels are rewritten from the groups, because the
                    // screen dialog can change any of them. The list is reloaded afterwards.
                    setTabTextViewStr(mProjectCondition.atteData)
                    setTabTextViewStr(mProjectCondition.realNameData)
                    setTabTextViewStr(mProjectCondition.bindBankData)
                    mProjectListFragment?.loadData() // 加载表格数据
                }
            })
            mScreenDialog!!.fetchData(object: RightScreenDialog.OnFetchListener {
                override fun onCallback(superUnit: SuperUnit?) {
                    // 显示数据
                    if (superUnit != null)
                    {
                        mScreenDialog?.updateView()
                        mScreenDialog?.show()
                    }
                }
            })
        } else {
            if (mScreenDialog!!.mSuperUnitList.isEmpty()) {
                mScreenDialog!!.fetchData(object: RightScreenDialog.OnFetchListener {
                    override fun onCallback(superUnit: SuperUnit?) {
                        // 显示数据
                        if (superUnit != null)
                        {
                            mScreenDialog?.updateView()
                            mScreenDialog?.show()
                        }
                    }
                })
            }
        }
        // Both branches reach these calls, so each tap shows the dialog straight away. The fetch
        // callbacks only refresh and show it again once data has come back.
        mScreenDialog?.updateView()
        mScreenDialog?.show()
    }

    private fun showNearbyProjectDialog(data: List<Project>) {
        val projectNearbyDialog = ProjectNearbyDialog(activity!!)
        // The dialog receives the item count as text together with the list. Tapping an item opens
        // that project's detail through the list fragment and then closes the dialog.
        projectNearbyDialog.setProjectData(data.size.toString(), data)
        projectNearbyDialog.setOnClickListener(object : ProjectNearbyDialog.OnClickListener {
            override fun onItemClick(bean: Project?) {
                // 查看这条数据
                mProjectListFragment?.toProjectDetailActivity(bean)
                projectNearbyDialog.dismiss()
            }
        })
        projectNearbyDialog.show()
    }


    private fun initTitle() {
        with(immersionBar) {
            // 指定标题
            titleBar(view!!.findViewById<Toolbar>(R.id.toolbar))
            statusBarDarkFont(false, 0.2f)
            init()
        }
        // The search box only navigates to SearchProjectActivity; it does not filter in place.
        view!!.findViewById<EditText>(R.id.editSearch).setOnClickListener {
            // 跳转
            toActivity(SearchProjectActivity::class.java)
        }
    }

    /**
     * Each popup gets a vertical list over one condition group. Tapping an item closes the popup,
     * relabels that group's tab and reloads the list.
     */
    private fun initRecycleView(recycleView: RecyclerView, data: ProjectParamsGroup, popView: CommonPopupWindow?): ProjectPopConditionAdapter {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager

        val adapter = ProjectPopConditionAdapter(data)
        adapter.mOnClickListener = (object : ProjectPopConditionAdapter.OnClickListener {
            override fun onItemClick(bean: ProjectParamsGroup) {
                // 关闭
                popView?.dismiss()
                setTabTextViewStr(bean)

                // 加载表格数据
                mProjectListFragment?.loadData()
            }
        })
        recycleView.adapter = adapter
        return adapter
    }

    /**
     * The tab shows the name of the last selected child. If the selected value is empty, or
     * nothing is selected, it falls back to the group title. Example: a selected child with name
     * "Yes" and value "1" gives "Yes"; no selection leaves both as "" and the title is shown
     * instead.
     */
    private fun setTabTextViewStr(group: ProjectParamsGroup) {
        var name = ""
        var value = ""
        group.child?.filter {
            it.isSelect
        }?.forEach {
            name = it.name
            value = it.value
        }
        // group.value chooses which tab to relabel. An unknown key gives null, and then the text
        // updates are skipped.
        val textView = when (group.value) {
            "isRealName" -> {
                view!!.findViewById<TextView>(R.id.textRealName)
            }
            "isCurMonthAtte" -> {
                view!!.findViewById<TextView>(R.id.textAtte)
            }
            "isBindBank" -> {
                view!!.findViewById<TextView>(R.id.textBindBank)
            }
            else -> {
                null
            }
        }
        textView?.text = name
        if (StringUtil.isEmpty(value)){ // 判空处理 未选中
            textView?.text = group.title
        }
    }

    /**
     * Runs on the main thread with priority 100, so this subscriber receives the event ahead of
     * lower-priority ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                // 初始化数据
                if (LoginUtil.isLogin()) {
                    // On login the shared condition selections are reset, the three tabs are
                    // relabelled to match, and the list is reloaded.
                    ProjectConditionData.getInstance().initSelectData("", "", "", "2")

                    setTabTextViewStr(mProjectCondition.atteData)
                    setTabTextViewStr(mProjectCondition.realNameData)
                    setTabTextViewStr(mProjectCondition.bindBankData)

                    // 刷新列表
                    mProjectListFragment?.loadData()
                } else {
                    // On logout the screen dialog is dropped, so the next tap on the screen tab
                    // builds a new one and fetches fresh data.
                    mScreenDialog = null
                }
            }
            EventCode.Cont.UPDATE_BIND_CARD_RADIO_CONFIG -> {
                // 筛选面板 更新绑卡数据的显示状态
                mScreenDialog?.updateBindCardRadioConfig()
            }
            else -> {
            }
        }
    }

    /**
     * Type codes for ProjectListFragment's "type" argument; this fragment passes TYPE_DEFAULT.
     */
    companion object cont {
        val TYPE_DEFAULT = 0

        val TYPE_SEARCH = 1

        val TYPE_MY = 2 // 我的项目
    }

}

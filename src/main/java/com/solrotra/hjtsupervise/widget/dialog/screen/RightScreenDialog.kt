/*
 * A right-side filter dialog that lists the condition groups from ProjectConditionData through
 * ScreenDialogAdapter and offers a two-level picker for the supervising unit. Each option item
 * carries two flags: when the dialog shows, isSelect is copied into isCacheSelect, and Confirm
 * copies isCacheSelect back into isSelect before notifying mListener. Reset writes isSelect
 * directly and then refreshes the cache. The picker depends on fetchData having run first.
 * fetchData loads the unit tree, filter cuts it down to the logged-in user's branch, and
 * updateData turns it into the picker's index-aligned title and unit lists.
 */
package com.solrotra.hjtsupervise.widget.dialog.screen

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.android.framework.extension.toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.ProjectConditionData
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil

/**
 * 右侧筛选框
 */
open class RightScreenDialog : Dialog {

    private var mBtnCancel: TextView? = null
    private var mBtnReset: TextView? = null
    private var mBtnConfirm: TextView? = null
    private var mTextTitle: TextView? = null

    private var mRecyclerView: RecyclerView? = null
    /**
     * Filtered unit tree set by updateData. It stays null until a fetch succeeds, and while it is
     * null the picker will not open.
     */
    private var mSuperUnit: SuperUnit? = null
    /**
     * The adapter's unit as of the last setSelectData call, which updateView restores.
     */
    private var mSelectedSuperUnit: SuperUnit? = null

    private var iscancelable = true
    private var isBackCancelable = true
    var mListener: OnClickListener? = null
    private var mAdapter: ScreenDialogAdapter? = null
    private var mContext: Context? = null
    /**
     * Every constructor assigns this before setContent, because initRecyclerView hands it to the
     * adapter.
     */
    lateinit var mData:List<ProjectParamsGroup>

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        mContext = context
        mData = ProjectConditionData.getInstance().projectParamsGroupList
        setContent()
    }

    /**
     * Only this constructor sets FLAG_NOT_TOUCH_MODAL, so touches outside the window go to the
     * windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH, so the dialog is still told about those
     * outside touches.
     */
    constructor(context: Context) : super(context, R.style.DialogRight) {
        mContext = context
        mData = ProjectConditionData.getInstance().projectParamsGroupList
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        setContent()


    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        mData = ProjectConditionData.getInstance().projectParamsGroupList
        setContent()
    }

    /**
     * For each group whose value is one of the six parameter keys, marks only the child whose
     * value equals the matching argument and clears the others; groups with other keys are left
     * alone. isBindCard feeds the bind-card-rate group, while isBindBank feeds a separate group.
     * Example: resetData passes "2" for projectStatus, so only the status child with value "2"
     * stays selected.
     */
    private fun initSelectData(
        isRealName: String,
        isBindBank: String,
        isCurMonthAtte: String,
        isPay: String,
        projectStatus: String,
        isBindCard: String
    ) {
        mData.forEach { bean ->
            when (bean.value) {
                ProjectConditionData.PARAMS_ISREALNAME -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == isRealName)
                    }
                }
                ProjectConditionData.PARAMS_PROJECTSTATUS -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == projectStatus)
                    }
                }
                ProjectConditionData.PARAMS_ISCURMONTHATTE -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == isCurMonthAtte)
                    }
                }
                ProjectConditionData.PARAMS_BINDBANKRATE -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == isBindCard)
                    }
                }
                ProjectConditionData.PARAMS_ISBINDBANK -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == isBindBank)
                    }
                }
                ProjectConditionData.PARAMS_ISPAY -> {
                    bean.child?.forEach {
                        it.isSelect = (it.value == isPay)
                    }
                }
            }
        }
        // Inside apply, this is the adapter, so this clears the adapter's chosen unit, not the
        // dialog's tree.
        this.mAdapter?.apply {
            this.mSuperUnit = null
            this.notifyDataSetChanged()
        }
    }

    /**
     * Index-aligned picker data: position i in each list describes the same first-level unit, and
     * mSuperUnitList[i][j] is the unit shown as mOptionItems2[i][j].
     */
    private var mOptionItems1: MutableList<String> = ArrayList<String>()
    private var mOptionItems2: MutableList<MutableList<String>> = ArrayList<MutableList<String>>()
    var mSuperUnitList:MutableList<List<SuperUnit>> = ArrayList()

    /**
     * Copies display names from bindCardData's children onto bind-card-rate children that have the
     * same value; children with no match keep their current names.
     */
    fun updateBindCardRadioConfig() {
        mData.forEach { bean ->
            when (bean.value) {
                ProjectConditionData.PARAMS_BINDBANKRATE -> {
                    bean.child?.forEach { current ->
                        ProjectConditionData.getInstance().bindCardData.child?.forEach { source ->
                            if (current.value == source.value) {
                                current.name = source.name
                            }
                        }
                    }
                }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * With true it commits (isSelect takes isCacheSelect); with false it snapshots (isCacheSelect
     * takes isSelect). The supervising-unit step runs in both modes.
     */
    fun setSelectData(isConfirm: Boolean = true) {
        mData.forEach { group ->
            group.child?.forEach {
                if (isConfirm) {
                    it.isSelect = it.isCacheSelect
                } else {
                    it.isCacheSelect = it.isSelect
                }
            }
            // A synthetic "全部" entry carries its parent's value, so it is swapped for the real
            // first-level unit. Example: choosing "全部" under unit A (value 10) stores A itself.
            // The group must have at least one child, because the unit value is written into child
            // 0.
            if (group.type == ProjectConditionData.PARAMS_SUP_UNIT) {
                val selectedUnit = mAdapter?.mSuperUnit
                if (selectedUnit != null && selectedUnit.title == "全部") {
                    val r = mSuperUnit!!.children.firstOrNull {
                        it.value == selectedUnit.value
                    }

                    if(r != null){
                        mAdapter?.mSuperUnit = r
                    }
                }
                group.child?.get(0)?.value = mAdapter?.mSuperUnit?.value
            }
        }
        mSelectedSuperUnit = mAdapter?.mSuperUnit
    }

    /**
     * Inflates the layout, wires the buttons, and pins the window to the right edge with full
     * width and wrapped height.
     */
    private fun setContent() {
        setContentView(R.layout.dialog_right_screen)
        mTextTitle = findViewById(R.id.textTitle)
        mBtnCancel = findViewById(R.id.textBtnCancel)
        mBtnReset = findViewById(R.id.textReset)
        mBtnConfirm = findViewById(R.id.textConfirm)
        mRecyclerView = findViewById(R.id.recyclerView)
        initRecyclerView()
        val container = findViewById<View>(R.id.layoutContainer)
        container.setOnClickListener {
            //阻止冒泡,防止点击右下边隐藏dialog
        }

        mBtnCancel?.setOnClickListener { dismiss() }
        mBtnReset?.setOnClickListener { resetData() }
        // Commits before calling the listener so that it reads the confirmed selections, then
        // closes the dialog.
        mBtnConfirm?.setOnClickListener {
            setSelectData()
            mListener?.onClickConfirm()
            dismiss()
        }
        setCancelable(iscancelable)
        setCanceledOnTouchOutside(isBackCancelable)
        val dialogWindow = window
        dialogWindow!!.setGravity(Gravity.RIGHT)

        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT //设置高度
        dialogWindow.attributes = lp

        // Any touch that no child view consumes reaches the decor view and closes the dialog; the
        // empty container click handler keeps touches on the panel from getting here.
        dialogWindow.decorView.setOnTouchListener { v, event ->
            dismiss()
            true
        }

        // On every show, the cache is taken from the committed selections and the list is redrawn.
        setOnShowListener {
            LogUtils.d("显示拉")
            setSelectData(false)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Resets every filter, with project status set to value "2" and the unit cleared, then copies
     * the result into the cache so that both flags agree.
     */
    private fun resetData() {
       initSelectData("", "", "", "", "2", "")
       setSelectData(false)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager
        mAdapter = ScreenDialogAdapter(
            mData
        )
        mRecyclerView?.adapter = mAdapter
        // Only the supervising-unit group reacts to clicks. The picker is drawn inside this
        // dialog's decor view, and options1 and options2 index mSuperUnitList in the same way they
        // index the two title lists.
        mAdapter?.mOnClickListener = (object : ScreenDialogAdapter.OnClickListener {
            override fun onClick(selectStr: String, position: Int) {
                val bean = mData[position]
                if (bean.type == ProjectConditionData.PARAMS_SUP_UNIT) {
                    if(mSuperUnit != null){
                        val pvOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->
                            mAdapter!!.mSuperUnit = mSuperUnitList.get(options1).get(options2)
                            mAdapter!!.notifyDataSetChanged()

                        }).setTitleText("主管单位")
                            .setDecorView(window.decorView as ViewGroup)
                            .setTitleSize(16)
                            .setSubCalSize(15)
                            .setContentTextSize(21)
                            .setCancelColor(context.resources.getColor(R.color.color_5257A6)) //设置取消按钮文字颜色
                            .setSubmitColor(context.resources.getColor(R.color.color_5257A6))
                            .build<String>()
                            .apply {
                                setPicker(mOptionItems1, mOptionItems2)
                                show()
                            }
                    }else{
                        mContext?.let {
                            it.toast("正在获取主管单位数据，请稍后")
                        }
                    }
                }
            }
        })

    }

    fun setOnDialogClickListener(l: OnClickListener) {
        mListener = l
    }

    interface OnClickListener {
        fun onClickConfirm()
    }

    /**
     * Receives mSuperUnit after a fetch, whether it succeeded or failed. On failure this is
     * whatever tree was loaded before, which may be null.
     */
    interface OnFetchListener{
        fun onCallback(superUnit: SuperUnit?)
    }

    /**
     * Puts the adapter back on the last committed unit, dropping a picker choice that was never
     * confirmed.
     */
    fun updateView() {
        this.mAdapter?.apply {
            mSuperUnit = mSelectedSuperUnit
            notifyDataSetChanged()
        }
    }


    /**
     * Returns after a toast, without calling the listener, when there is no login data. Otherwise
     * it requests the unit tree for the user's orgType and supervId.
     */
    fun fetchData(listener:OnFetchListener? = null) {
        var userInfo = LoginUtil.getLoginData()
        if(userInfo == null){
            mContext?.let {
                it.toast("个人信息获取失败")
            }
            return
        }
        val orgType = userInfo.orgType
        val supervId = userInfo.supervId
        NetWorkUtil.create().getSuperUnitList(orgType, supervId).call(
            {
                updateData(filter(it.data))
                listener?.onCallback(this@RightScreenDialog.mSuperUnit)
            },
            {
                listener?.onCallback(this@RightScreenDialog.mSuperUnit)
            }
        )
    }

    /**
     * Returns null when there is no input or no login. If the user's id is the root's value, the
     * whole tree is kept and each first-level unit gets a "全部" entry at index 0. If the id matches
     * a first-level unit, a copy of the root holds only that unit, with "全部" prepended. Otherwise
     * the first second-level match is wrapped in a copy of its parent. Example: id B2 under B
     * gives root→B'→[B2]. No match returns null. The input's child lists are changed in place.
     */
    private fun filter(superUnit: SuperUnit?): SuperUnit? {
        if(superUnit == null || LoginUtil.getLoginData() == null){
            return null
        }
        val mySuperId = LoginUtil.getLoginData()!!.supervId
        if(mySuperId == superUnit.value){//当前是一级管理单位
            superUnit.children.forEach {
                val allSuper = SuperUnit()
                allSuper.title = "全部"
                allSuper.orgType = it.orgType
                allSuper.pid = it.pid
                allSuper.value = it.value
                it.children.add(0,allSuper)
            }
            return superUnit
        }
        val modifyLevel = SuperUnit()
        modifyLevel.title = superUnit.title
        modifyLevel.orgType = superUnit.orgType
        modifyLevel.pid = superUnit.pid
        modifyLevel.value = superUnit.value
        modifyLevel.children = ArrayList()
        val firstLevel = superUnit.children.firstOrNull {
            it.value == mySuperId
        }
        if(firstLevel == null){
            superUnit.children.forEach {
                val secondLevel = it.children.firstOrNull {
                    it.value == mySuperId
                }
                if(secondLevel == null){
                }else{
                    val tempSecond = SuperUnit()
                    tempSecond.children = ArrayList()
                    tempSecond.value = it.value
                    tempSecond.pid = it.pid
                    tempSecond.orgType = it.orgType
                    tempSecond.title = it.title
                    tempSecond.children.add(secondLevel)
                    modifyLevel.children.add(tempSecond)
                    return modifyLevel
                }
            }
            return null
        }else {
            val allSuper = SuperUnit()
            allSuper.title = "全部"
            allSuper.orgType = firstLevel.orgType
            allSuper.pid = firstLevel.pid
            allSuper.value = firstLevel.value
            firstLevel.children.add(0, allSuper)
            modifyLevel.children.add(firstLevel)
            return modifyLevel
        }

    }

    /**
     * A null tree leaves every field unchanged. Otherwise it appends one entry per first-level
     * unit to each of the three aligned lists.
     */
    private fun updateData(superUnit: SuperUnit?) {
        if(superUnit != null){
            mSuperUnit = superUnit

            for (item in mSuperUnit!!.children) {
                mOptionItems1.add(item.title)
                mOptionItems2.add(item.children.map {
                    it.title
                }.toMutableList())
                mSuperUnitList.add(item.children)
            }
        }
    }

    /**
     * Same as updateData, except children whose title equals their parent's are kept out of the
     * list, and the last of them is placed at index 0.
     */
    private fun resortUnit(superUnit: SuperUnit?) {
        if(superUnit != null){
            mSuperUnit = superUnit

            for (item in mSuperUnit!!.children) {
                mOptionItems1.add(item.title)
                val list = ArrayList<SuperUnit>()
                var tempUnit:SuperUnit? = null
                for (child in item.children) {
                    if(child.title == item.title){
                        tempUnit = child
                    }else{
                        list.add(child)
                    }
                }
                if(tempUnit != null){
                    list.add(0,tempUnit)
                }
                mOptionItems2.add(list.map {
                    it.title
                }.toMutableList())
                mSuperUnitList.add(list)
            }
        }
    }


}

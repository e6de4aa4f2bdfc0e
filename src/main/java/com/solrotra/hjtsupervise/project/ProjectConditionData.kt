/*
 * Keeps one shared set of project filter groups, each a ProjectParamsGroup with a title, a
 * parameter key and a list of ProjectParamsChild options carrying a selection flag. Each group is
 * built on first request by a private builder and cached in its own field, so later callers
 * receive and mutate the same objects. projectParamsGroupList gathers seven of those cached groups
 * in a fixed order, and initSelectData walks that list to set the selection flags of four groups
 * from given values.
 */
package com.solrotra.hjtsupervise.project

import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.util.Constants

class ProjectConditionData{
    /**
     * The holder object is initialised on the first call of getInstance, which makes creation lazy
     * and happen only once per class loader.
     */
    private object inner{
        val mProjectConditionData: ProjectConditionData = ProjectConditionData()
    }

    companion object{
        /**
         * Every caller gets the same instance, so selection flags changed through initSelectData
         * are seen by every screen that reads these groups.
         */
        fun getInstance(): ProjectConditionData = inner.mProjectConditionData

        /**
         * These strings become each group's value, which initSelectData matches against to decide
         * which group an argument applies to.
         */
        const val PARAMS_ISREALNAME = "isRealName"
        const val PARAMS_PROJECTSTATUS = "projectStatus"
        const val PARAMS_ISBINDBANK = "isBindBank"
        const val PARAMS_ISCURMONTHATTE = "isCurMonthAtte"
        const val PARAMS_ISPAY = "isLastMonthPay"
        const val PARAMS_BINDBANKRATE = "bindCardMark"
        const val PARAMS_SUP_UNIT = "supervId"
    }


    /**
     * Each cache field stays null until its getter first builds the group; after that the getter
     * returns the same object.
     */
    private var mProvComData: ProjectParamsGroup? = null
    private var mProjectStatusData: ProjectParamsGroup? = null
    private var mRealNameData: ProjectParamsGroup? = null
    private var mBindBankData: ProjectParamsGroup? = null
    private var mAtteData : ProjectParamsGroup? = null
    private var mPayData : ProjectParamsGroup? = null
    private var mBindBankRateData : ProjectParamsGroup? = null
    private var mDistanceData : ProjectParamsGroup? = null
    private var mSupUnit : ProjectParamsGroup? = null

    private val mProjectParamsGroupList = ArrayList<ProjectParamsGroup>()
    /**
     * Fills the list only while it is empty, so the seven groups are appended once, in this order:
     * status, real name, bank account, attendance, pay, card rate, supervising unit; later reads
     * return the same list and the same cached group objects.
     */
    val projectParamsGroupList: List<ProjectParamsGroup> get() {
        if(mProjectParamsGroupList.isEmpty()){
            mProjectParamsGroupList.add(getProjectStatusData())
            mProjectParamsGroupList.add(realNameData)
            mProjectParamsGroupList.add(bindBankData)
            mProjectParamsGroupList.add(atteData)
            mProjectParamsGroupList.add(getPayData())
            mProjectParamsGroupList.add(getBindBankRateData())
            mProjectParamsGroupList.add(getSupUnit())
        }
        return mProjectParamsGroupList
    }

    fun getProjectStatusData(): ProjectParamsGroup {
        if(mProjectStatusData == null){
            mProjectStatusData = setProjectStatusData()
        }
        // The field is non-null here because the branch above assigned it when it was empty.
        return mProjectStatusData!!
    }

    val realNameData: ProjectParamsGroup get() {
        if(mRealNameData == null){
            mRealNameData = setRealNameData()
        }
        return mRealNameData!!
    }

    val bindBankData: ProjectParamsGroup get() {
        if(mBindBankData == null){
            mBindBankData = setBindBankData()
        }
        return mBindBankData!!
    }

    val atteData: ProjectParamsGroup get() {
        if(mAtteData == null){
            mAtteData = setCurMonthAtte()
        }
        return mAtteData!!
    }

    fun getPayData():ProjectParamsGroup{
        if(mPayData == null){
            mPayData = setPayData()
        }
        return mPayData!!
    }

    fun getBindBankRateData():ProjectParamsGroup{
        if(mBindBankRateData == null){
            mBindBankRateData = setBindBankRateData()
        }
        return mBindBankRateData!!
    }

    /**
     * Unlike the other groups, this one also gets its type set to the key, and holds a single
     * child with empty name and value that starts selected.
     */
    fun getSupUnit():ProjectParamsGroup{
        if(mSupUnit == null){
            mSupUnit = getProjectParamsGroup("主管单位",PARAMS_SUP_UNIT)
            mSupUnit!!.type = PARAMS_SUP_UNIT
            mSupUnit?.child?.add(
                getProjectParamsChild(
                    "",
                    "",
                    true
                )
            )
        }
        return mSupUnit!!
    }



    /**
     * The status group has no catch-all option; values run from 1 to 5 and 2 is the one selected
     * by default.
     */
    private fun setProjectStatusData(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "状态",
            PARAMS_PROJECTSTATUS
        )
        data.child?.add(
            getProjectParamsChild(
                "未开工",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "在建",
                "2",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "暂停",
                "3",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "在办竣工手续",
                "4",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "竣工",
                "5",
                false
            )
        )
        return data
    }

    /**
     * The yes/no groups share one shape: a first option with an empty value selected by default,
     * then options with values 1 and 0.
     */
    private fun setRealNameData(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "实名采集",
            PARAMS_ISREALNAME
        )
        data.child?.add(
            getProjectParamsChild(
                "全部",
                "",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "已实名采集",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "未实名采集",
                "0",
                false
            )
        )
        return data
    }

    private fun setBindBankData(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "绑定专户",
            PARAMS_ISBINDBANK
        )
        data.child?.add(
            getProjectParamsChild(
                "全部",
                "",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "已绑定专户",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "未绑定专户",
                "0",
                false
            )
        )
        return data
    }

    private fun setCurMonthAtte(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "当月考勤",
            PARAMS_ISCURMONTHATTE
        )
        data.child?.add(
            getProjectParamsChild(
                "全部",
                "",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "考勤合格",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "考勤不合格",
                "0",
                false
            )
        )
        return data
    }

    private fun setPayData(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "上月发薪",
            PARAMS_ISPAY
        )
        data.child?.add(
            getProjectParamsChild(
                "全部",
                "",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "有发薪",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "无发薪",
                "0",
                false
            )
        )
        return data
    }

    /**
     * The two option labels embed Constants.BIND_CARD_RATIO_CONFIG, read when this builder runs.
     */
    private fun setBindBankRateData(): ProjectParamsGroup{
        val data = getProjectParamsGroup(
            "绑卡率",
            PARAMS_BINDBANKRATE
        )
        data.child?.add(
            getProjectParamsChild(
                "全部",
                "",
                true
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "绑卡率≥${Constants.BIND_CARD_RATIO_CONFIG}%",
                "1",
                false
            )
        )
        data.child?.add(
            getProjectParamsChild(
                "绑卡率＜${Constants.BIND_CARD_RATIO_CONFIG}%",
                "0",
                false
            )
        )
        return data
    }

    /**
     * Calls the builder on each read instead of using the cache, so every access yields a new
     * group whose selections are not shared with the one in projectParamsGroupList.
     */
    val bindCardData: ProjectParamsGroup get() {
        return setBindBankRateData()
    }

    private fun getProjectParamsGroup(title: String, value: String): ProjectParamsGroup {
        val data = ProjectParamsGroup()
        data.title = title
        data.value = value
        // Each group gets its own new list, so the child?.add calls in the builders append to it
        // rather than being skipped.
        data.child = ArrayList()
        return data
    }

    /**
     * isSelect defaults to false when the caller omits it.
     */
    private fun getProjectParamsChild(name: String,value: String,isSelect: Boolean = false) : ProjectParamsChild{
        return ProjectParamsChild(name,value,isSelect)
    }

    /**
     * Reads projectParamsGroupList, building it first if empty, and for each group whose value is
     * one of four keys sets every child's flag to whether its value equals the matching argument.
     * For example isRealName "0" selects only the option with value 0 and clears the other two; a
     * value no child has, such as projectStatus "6", leaves that group with nothing selected.
     * Attendance, card-rate and supervising-unit groups are left unchanged.
     */
    fun initSelectData(isRealName: String,isBindBank: String,isPay: String,projectStatus: String){
        projectParamsGroupList.forEach {
            when(it.value){
                PARAMS_ISREALNAME -> {
                    it.child?.forEach {child ->
                        child.isSelect = child.value == isRealName
                    }
                }
                PARAMS_PROJECTSTATUS -> {
                    // Here it is the child, shadowing the group from the outer loop.
                    it.child?.forEach {
                        it.isSelect = it.value == projectStatus
                    }
                }
                PARAMS_ISBINDBANK -> {
                    it.child?.forEach {
                        it.isSelect = it.value == isBindBank
                    }
                }
                PARAMS_ISPAY -> {
                    it.child?.forEach {
                        it.isSelect = it.value == isPay
                    }
                }
            }
        }
    }

}

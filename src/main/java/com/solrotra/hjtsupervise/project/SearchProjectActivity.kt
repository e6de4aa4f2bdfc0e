/*
 * Runs the project search screen. A keyword typed in the box, or tapped from the saved history, is
 * trimmed and passed to an embedded ProjectListFragment, which loads the matching projects. Past
 * keywords live in shared preferences as one string joined by "^^", newest first and capped at
 * Constants.SEARCH_HISTORY_MAX_COUNT, and each one is shown as a tappable chip in a flexbox.
 * onInitView builds the key, then reads the history, then draws the chips, and this order matters
 * because the chips are rebuilt from mSearchHistoryStr.
 */
package com.solrotra.hjtsupervise.project

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.RxTimerUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.google.android.flexbox.FlexboxLayout
import kotlinx.android.synthetic.main.activity_search_project.*

class SearchProjectActivity : MyBaseActivity() {
    // In-memory copy of the saved history, with entries joined by mSplitStr; an empty string means
    // there is no history.
    private var mSearchHistoryStr: String = ""
    private val mSplitStr: String = "^^"
    // onInitView adds the login name to this key, so each account keeps its own history; the key
    // must be complete before getHistory reads it.
    private var mHistoryKeyName: String = Constants.SEARCH_HISTORY

    override fun setLayoutId(): Int {
        return R.layout.activity_search_project
    }

    private var mProjectListFragment: ProjectListFragment? = null

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initFragment()
        postDelayed()
        // If getLoginData() returns null, Kotlin string concatenation appends the text "null" to
        // the key.
        mHistoryKeyName = mHistoryKeyName + LoginUtil.getLoginData()?.loginName
        getHistory()
        setHistoryView()
    }

    private fun initFragment() {
        // The fragment gets the search type and the head-view flag through arguments set before
        // the transaction commits.
        val fragment = setFragmentLoadingDialogListener(ProjectListFragment())
        mProjectListFragment = fragment as ProjectListFragment
        val bundle = Bundle()
        bundle.putInt("type", ProjectFragment.cont.TYPE_SEARCH)
        bundle.putBoolean("hasHeadView", true)
        mProjectListFragment?.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, "searchProject").show(fragment).commit()
    }

    private fun postDelayed() {
        // Each tick subtracts 500, so starting at 500 the first tick brings time to 0, which
        // cancels the timer and focuses the box with the keyboard raised.
        var time: Long = 500
        RxTimerUtil.interval(time, object : RxTimerUtil.IRxNext {
            override fun doNext(it: Long) {
                time -= 500
                if (time <= 0) {
                    RxTimerUtil.cancel()//由于上面记录了次数，所以此时停止计时器
                    editSearch.requestFocus()
                    showSoftKeyBoard(editSearch)
                }
            }
        })
    }

    private fun initTitle() {
        immersionBar.titleBar(toolbar)
                .statusBarColor(R.color.statusBarColor)
                .flymeOSStatusBarFontColor(R.color.white)
                .statusBarDarkFont(false, 1f)
                .keyboardEnable(true)
                .init()
        imgBack.setOnClickListener {
            finish()
        }

        textSearch.setOnClickListener {
            search()
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear icon follows whether there is text; an emptied box brings the history
            // chips back and clears the fragment's results.
            override fun afterTextChanged(s: Editable?) {
                setImgClearView(StringUtil.isNotEmpty(editSearch.text.toString()))
                if (StringUtil.isEmpty(editSearch.text.toString())) {
                    setHistoryView()
                    mProjectListFragment?.clearAllView()
                }
            }

        })

        editSearch.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // The clear icon shows only while the box has focus and holds text.
                setImgClearView(hasFocus && StringUtil.isNotEmpty(editSearch.text.toString()))
                editSearch.isCursorVisible = hasFocus
            }
        })
        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search key always consumes the event. This check uses the untrimmed text, so
                // input of only spaces passes here and then triggers search()'s own empty-input
                // toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keyWord = editSearch.text.toString()
                    if (StringUtil.isEmpty(keyWord)) {
                        toast("请输入要搜索的工程名称")
                    } else {
                        search()
                        hideSoftKeyBoard()
                    }
                    return true
                }
                return false
            }

        })
        imgClear.setOnClickListener {
            editSearch.setText("")
        }
    }

    private fun setImgClearView(isShow: Boolean) {
        imgClear.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun search() {
        // Trimming here means the keyword saved to history and sent to the fragment has no leading
        // or trailing spaces.
        val keyWord = editSearch.text.toString().trim()
        if (StringUtil.isEmpty(keyWord)) {
            toast("请输入要查询的工程名称")
        } else {
            editSearch.clearFocus()
            fragmentContainer.visibility = View.VISIBLE
            // Saving first also redraws the chips, and the next line then hides the whole history
            // area while results are shown.
            saveInHistory(keyWord)
            layoutHistory.visibility = View.GONE
            mProjectListFragment?.mProjectName = keyWord
            mProjectListFragment?.loadData()
        }
    }

    private fun getHistory() {
        mSearchHistoryStr = SharedPreXML(this).getString(mHistoryKeyName, "")
    }

    // Puts keyWord at the front and drops any older copy of it. For example, history "b^^a" with
    // keyword "a" gives "a", then "a^^b" with a count of 2, and the old "a" is skipped.
    private fun saveInHistory(keyWord: String) {
        if (StringUtil.isEmpty(mSearchHistoryStr)) {
            mSearchHistoryStr = keyWord
            SharedPreXML(this).setString(mHistoryKeyName, mSearchHistoryStr)
        } else {
            var keyCount = 1 //先加上要添加的个数
            var newKeys = keyWord//第一个是要添加项
            mSearchHistoryStr.split(mSplitStr).forEach {
                //将历史记录拼接成一个字符串
                if (it != keyWord) {
                    newKeys = newKeys + mSplitStr + it
                    keyCount++
                }
            }
            // Each save adds at most one entry, so cutting the text after the last separator
            // removes just the oldest entry.
            if (keyCount > Constants.SEARCH_HISTORY_MAX_COUNT) {
                val index = newKeys.lastIndexOf(mSplitStr)
                //去掉最后一项历史记录
                newKeys = newKeys.substring(0, index)
            }
            mSearchHistoryStr = newKeys
        }
        SharedPreXML(this).setString(mHistoryKeyName, mSearchHistoryStr)
        setHistoryView()
    }

    private fun setHistoryView() {
        // The chips are rebuilt from scratch on every call, so calling this again never duplicates
        // them.
        flexboxLayoutHistory.removeAllViews()
        val split = mSearchHistoryStr.split(mSplitStr)
        if (StringUtil.isEmpty(mSearchHistoryStr)) {
            layoutHistory.visibility = View.GONE
            return
        } else {
            layoutHistory.visibility = View.VISIBLE
        }
        split.forEach {
            if (StringUtil.isEmpty(it)) {
                // Because forEach is inline, this return leaves setHistoryView itself, so an empty
                // segment stops any later chips from being added.
                return
            }
            val textView = createTextView(it)
            flexboxLayoutHistory.addView(textView)
            textView.setOnClickListener {
                // Copying the chip text into the box and searching also moves that keyword to the
                // front of the history.
                editSearch.setText((it as TextView).text)
                search()
            }
        }
    }

    // Builds one single-line chip with an ellipsis at the end. The text size is taken in pixels
    // from dimension x24, and the chip has top and right margins of x20 for spacing inside the
    // flexbox.
    private fun createTextView(text: String): TextView {
        val textView = TextView(this@SearchProjectActivity)
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(resources.getColor(R.color.color_666666))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x24))
        textView.text = text
        textView.setBackgroundResource(R.drawable.bg_flex_item)
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, resources.getDimension(R.dimen.x20).toInt(), resources.getDimension(R.dimen.x20).toInt(), 0)
        textView.layoutParams = params
        return textView
    }
}

/*
 * Shows the followed-projects screen: it sets a centred toolbar title, adds one
 * ProjectListFragment configured through arguments, and asks that fragment to reload its data
 * every time the activity resumes.
 */
package com.solrotra.hjtsupervise.project

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity

class MyProjectActivity : MyBaseActivity() {
    private var mProjectListFragment: ProjectListFragment? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_my_project
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initFragment()
    }

    private fun initFragment(){
        mProjectListFragment = ProjectListFragment()
        val bundle = Bundle()
        // Arguments are attached before the transaction so they are in place when the fragment is
        // added.
        bundle.putInt("type", ProjectFragment.cont.TYPE_MY)
        //关注的工程列表不显示头部
        bundle.putBoolean("hasHeadView",false)
        mProjectListFragment?.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer,mProjectListFragment!!,"myProject")
            .show(mProjectListFragment!!)
            .commit()
    }

    private fun initTitle(){
        val mToolBar =findViewById<Toolbar>(R.id.toolbar)
        // Blanks the toolbar's own title so the text shows only in the centred TextView.
        mToolBar.title=""
        val mTvTitle = findViewById<TextView>(R.id.textCenterTitle)
        mTvTitle.text="关注的工程"
        setSupportActionBar(findViewById(R.id.toolbar))

        immersionBar
            .titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(false,0.2f)
            .init()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list on every resume; the ?. call skips it while the fragment field is still
        // null.
        mProjectListFragment?.loadData()
    }
}

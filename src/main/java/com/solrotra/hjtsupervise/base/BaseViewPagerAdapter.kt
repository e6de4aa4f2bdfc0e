/*
 * Feeds a ViewPager one page per fragment in the given list, with optional tab titles.
 */
package com.solrotra.hjtsupervise.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class BaseViewPagerAdapter(fm: FragmentManager, private val mTitles: List<String>?, private val mFragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {


    override fun getPageTitle(position: Int): CharSequence {
        // A null or empty title list gives every page an empty title. Otherwise the titles list
        // needs an entry for every fragment index, or indexing throws.
        return if (mTitles != null && !mTitles.isEmpty()) mTitles[position] else ""
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        // The page count follows the fragments only, never the titles.
        return mFragments.size
    }
}

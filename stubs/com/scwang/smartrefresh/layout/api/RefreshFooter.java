// Stand-in for SmartRefreshLayout's api.RefreshFooter: a View shown below the content while it is pulled up.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {
    /** percent: pull distance / the footer's height; loading: load-more is running. */
    void onPull(float percent, boolean loading, boolean noMoreData);

    SpinnerStyle getSpinnerStyle();
}

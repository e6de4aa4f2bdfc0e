// Stand-in for SmartRefreshLayout's api.RefreshHeader: a View shown above the content while it is pulled down.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    /** percent: pull distance / the header's height; refreshing: the refresh is running. */
    void onPull(float percent, boolean refreshing);
}

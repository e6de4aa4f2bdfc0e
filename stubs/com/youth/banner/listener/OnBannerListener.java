// Stand-in for the Banner library's listener.OnBannerListener: told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void onBannerClick(int position);
}

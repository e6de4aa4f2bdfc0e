/*
 * Callbacks that MySpinnerView uses to title items and to report the default and the chosen item.
 */
package com.solrotra.hjtsupervise.widget;

/**
 * 类别描述：自定义空间MySpinnerView的接口
 */
public interface SpinnerViewListenerInterface<T> {
	
	void spinnerItemOnClick(T bean);
	void defaultSpinnerItem(T bean);
	String getSpinnerTitle(T bean);
}

// Stand-in for SmartRefreshLayout's constant.SpinnerStyle: how a footer appears while pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** Slides in with the content. */
    Translate,
    /** Slides in and grows from nothing to full size. */
    Scale
}

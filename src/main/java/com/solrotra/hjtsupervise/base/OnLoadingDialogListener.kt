package com.solrotra.hjtsupervise.base

/**
 * 是否应该显示等待弹窗的接口
 *
 */
interface OnLoadingDialogListener {

    /**
     * 显示等待弹窗
     */
    fun showLoadingDialog()


    /**
     * 隐藏等待弹窗
     */
    fun dismissLoadingDialog()

}

package com.android.framework.network

/**
 * 文件进度回调接口
 */
interface FileProgress {

    /**
     * 进度回调
     */
    fun onProgress(progress: Progress)

}

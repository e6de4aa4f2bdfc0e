/*
 * Takes a camera capture or a gallery selection returned to this activity and turns it into a list
 * of file paths. It compresses those images with Luban on an IO thread, then passes both the
 * original paths and the compressed files to upLoadImage on the main thread. Subclasses override
 * upLoadImage to do the sending, because here it does nothing, as does the FileProgress callback.
 * The camera branch reads hasSdcard and tempFile, which come from the parent class.
 */
package com.solrotra.hjtsupervise.base

import android.content.Intent
import android.net.Uri
import com.android.framework.extension.toast
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.FileUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.zibin.luban.Luban

abstract class BaseUploadImgActivity : BaseSelectImgActivity(), FileProgress {


    /**
     * The parent handles the result first. This class then reacts only to the two photo request
     * codes and leaves every other code to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_CODE_PHOTO_CAMERA) {
            //相机，未取消时处理
            if (resultCode != RESULT_CANCELED) {
                if (hasSdcard()) {
                    if (tempFile != null) {
                        // tempFile is wrapped in a file Uri and resolved back to a path, so the
                        // camera photo takes the same one-element-list route as gallery picks.
                        val realPath = FileUtil.getRealFilePathFromUri(this, Uri.fromFile(tempFile))
                        val pathList = ArrayList<String>()
                        pathList.add(realPath)
                        startThread(pathList)
                    } else {
                        toast("相机异常请稍后再试！")
                    }
                } else {
                    toast("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            //相册
            if (resultCode == RESULT_OK) {
                /* 获取图片路径 */
                if (data != null) {
                    // Gallery picks come back as path strings under the "select_result" extra. If
                    // the data intent is null, the result is ignored.
                    val pathList = data.getStringArrayListExtra("select_result")
                    startThread(pathList)
                }
            }
        }


    }

    private fun startThread(pathList: ArrayList<String>) {
        // Luban's get() is synchronous, so it runs inside create on the IO scheduler. Results are
        // observed on the main thread so upLoadImage can touch views.
        Observable.create<List<File>> {
            val files = Luban.with(this)
                .load(pathList)
                .get()

            // Emits once and never signals completion, so onComplete is not reached by this
            // stream.
            it.onNext(files)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<File>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(lubanFileList: List<File>) {
                    // pathList keeps the uncompressed source paths, while lubanFileList holds the
                    // files Luban produced from them.
                    upLoadImage(pathList, lubanFileList)
                }

                // If compression throws, it ends up here: upLoadImage is not called and the user is told.
                override fun onError(e: Throwable) {
                    toast("图片处理失败，请重新选择！")

                }

            });
    }


    /**
     * The default does nothing. Subclasses override it to send the compressed files.
     */
    open fun upLoadImage(pathList: ArrayList<String>, lubanFileList: List<File>) {
    }

    override fun onProgress(progress: Progress) {
    }


    /**
     * Not called anywhere in this class.
     */
    abstract fun showImgInView(pathList: ArrayList<String>)

}

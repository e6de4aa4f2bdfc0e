/*
 * Base activity that shows a bottom popup for taking a photo or picking images from a gallery,
 * checking runtime permissions first on Android 6.0 and later. The popup is built lazily on the
 * first showAtLocation. Each choice goes through needPermission, whose result returns in
 * onPermissionSuccess or onPermissionFail keyed by request code, and only a success launches the
 * capture or picker activity. The camera writes its photo into tempFile, which subclasses read
 * when the result arrives.
 */
package com.solrotra.hjtsupervise.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.SuperPopupWindow

import java.io.File

import me.nereo.multi_image_selector.MultiImageSelector

/**
 * Bottom popup to take a photo or pick from the gallery. Results arrive with
 * Constants.REQUEST_CODE_PHOTO_CAMERA or REQUEST_CODE_PHOTO_GALLERY, and subclasses handle them.
 */
abstract class BaseSelectImgActivity : MyBaseActivity() {

    /**
     * 选择照片弹出窗口
     */
    private lateinit var mPop: SuperPopupWindow
    /**
     * Null until initPopWin runs, so it also marks whether the popup has been built.
     */
    private var mLayoutPop: LinearLayout? = null
    /**
     * 临时存放拍照图片文件
     */
    protected var tempFile: File? = null
    /** 图片选择器最大选择数 */
    private var mMaxSelectCount = 9
    /**
     * 修改头像标记
     */
    var isModifyHeadImg = false

    /**
     * The camera path uses the write-storage code, so on success 104 leads to showCamera and 103
     * to showGallery.
     */
    private val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104

    /**
     * 保存拍照图片的目录
     */
    private val IMAGE_DIR = Environment.getExternalStorageDirectory().toString() + "/gridview/"
    /**
     * 拍照生成图片文件名
     */
    private val PHOTO_FILE_NAME = "temp_photo.jpg"

    /**
     * 是否存在SD卡
     */
    protected fun hasSdcard(): Boolean {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage is treated as absent.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    protected fun setMaxSelectCount(count: Int) {
        // Zero or negative counts are ignored and the previous limit, 9 by default, stays.
        if (count > 0) {
            mMaxSelectCount = count
        }
    }

    /** 选择图片弹窗菜单  */
    @SuppressLint("InflateParams")
    private fun initPopWin() {
        // mPop is lateinit, so this must run before anything touches it; showAtLocation ensures
        // that.
        mPop = SuperPopupWindow(this)
        val view = layoutInflater.inflate(R.layout.item_popupwindows, null)
        mLayoutPop = view.findViewById<View>(R.id.ll_popup) as LinearLayout
        mPop.width = LinearLayout.LayoutParams.MATCH_PARENT
        mPop.height = LinearLayout.LayoutParams.WRAP_CONTENT
        mPop.setBackgroundDrawable(BitmapDrawable())
        mPop.isFocusable = true
        mPop.isOutsideTouchable = true
        mPop.contentView = view
        val parent = view.findViewById<View>(R.id.parent)
        val bt1 = view.findViewById<View>(R.id.item_popupwindows_camera) as Button
        val bt2 = view.findViewById<View>(R.id.item_popupwindows_Photo) as Button
        val bt3 = view.findViewById<View>(R.id.item_popupwindows_cancel) as Button
        // Tapping outside the menu works like cancel. Choosing camera or gallery does not call
        // dismissPop.
        parent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
                dismissPop()
            }
        })
        bt1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                openCamera()
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
            }
        })
        bt2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                openGallery()
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
            }
        })
        bt3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
                dismissPop()
            }
        })
    }

    abstract fun dismissPop()

    open fun showAtLocation(v : View) {
        // The first call builds the popup; later calls reuse it and only replay the slide-in
        // animation.
        if (mLayoutPop == null) {
            initPopWin()
        }
        mLayoutPop?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in))
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    /** 打开相机  */
    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera and write-storage permissions are requested together because the photo is
            // saved to external storage; below 6.0 the camera opens directly.
            needPermission(WRITE_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else
            showCamera()
    }

    private fun showCamera(){
        if (hasSdcard()) {
            val dir = File(IMAGE_DIR)
            if (!dir.exists()) {
                dir.mkdir()
            }
            // The timestamp prefix gives each shot its own file, for example a capture at 1234 ms
            // gives 1234_temp_photo.jpg.
            tempFile = File(dir, System.currentTimeMillis().toString() + "_" + PHOTO_FILE_NAME)
            val authority = application.packageName + ".fileprovider"
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover IMAGE_DIR.
            val imageUri = FileProvider.getUriForFile(this, authority, tempFile!!)
            // 启动手机相机拍摄程序
            val intent = Intent()
            // The capture app writes the image to this URI, so the subclass reads the photo from
            // tempFile rather than from the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_CAMERA)
            // Set once the camera is launched, and also at the start of showGallery, whether or
            // not the user completes the pick.
            isModifyHeadImg = true
        } else {
            toast("未找到存储卡，无法拍照！")
        }
    }

    /** 打开相册  */
    private fun openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission(READ_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else
            showGallery()
    }

    open fun showGallery(){
        isModifyHeadImg = true
        // showCamera(false) hides the picker's own camera tile, and the empty origin list means
        // nothing starts preselected.
        MultiImageSelector.create(this)
                .showCamera(false)
                .count(mMaxSelectCount)
                .multi()
                .origin(ArrayList())
                .start(this, Constants.REQUEST_CODE_PHOTO_GALLERY)
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        // Request codes other than 103 and 104 are left to the superclass.
        if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE){
            showGallery()
        }else if(requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
            showCamera()
        }
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        // Only a toast is shown; dismissPop is not called.
        if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE){
            toast("获取相册权限失败，请再设置中给予权限")
        }else if(requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
            toast("获取相机权限失败，请再设置中给予权限")
        }
    }
}

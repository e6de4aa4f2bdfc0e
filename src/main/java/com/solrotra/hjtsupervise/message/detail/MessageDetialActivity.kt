/*
 * Shows one message, chosen by the id passed in the intent. On start it reads that id and a read
 * flag, sets up the toolbar, both lists and a code-built WebView, then fetches the message detail.
 * setView renders the HTML body and fills the attachment and sign lists. If the message was
 * unread, it reports it as read. Tapping an attachment opens the local copy or downloads it, and
 * download callbacks send status codes to updateFileDownView. The sign button opens
 * MessageSignActivity, and a matching result reloads the detail.
 */
package com.solrotra.hjtsupervise.message.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.GjtMessageDeatil
import com.solrotra.hjtsupervise.domain.GjtMessageFile
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import kotlinx.android.synthetic.main.activity_message_detail.*

import java.io.File
import java.util.HashMap

class MessageDetialActivity : MyBaseActivity() {
    var mData: GjtMessageDeatil? = null
    var mMessageId = ""
    var mMessageFileAdapter: MessageFileAdapter? = null
    var mMessageSignAdapter: MessageSignAdapter? = null
    var mIsRead = 0
    private lateinit var mWebView: WebView
    override fun setLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    /**
     * Order matters here: getIntentData must set mMessageId before loadData sends it, and the
     * adapters and mWebView (lateinit) must exist before the network callback reaches setView.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        getIntentData()
        initRecycleViewFile()
        initRecycleViewSign()
        initClick()
        createWebView()
        loadData()
        // getIntentData defaults is_read to 1, so only an explicit 0 in the intent triggers the
        // read-status update.
        if (mIsRead == 0) {
            updateMessageStatus()
        }
        FileDownloader.setup(this)
    }

    private fun updateMessageStatus() {
        val map = HashMap<String, String>()
        map["eaf_id"] = mMessageId
        // A successful update needs no UI change, so the success lambda is empty; only a failure
        // shows its message.
        NetWorkUtil.create().updateMessageStatus(map).call({
        }) {
            toast(it.message)
        }
    }

    private fun loadData() {
        showLoadingDialog()
        val map = HashMap<String, String>()
        map["eaf_id"] = mMessageId
        NetWorkUtil.create().getMessageDetails(map)
            .call({ setView(it.data) }) {
                toast(it.message)
                dismissLoadingDialog()
            }
    }

    /**
     * mData keeps the last response, even null, and the sign button reads it. With null data,
     * nothing is rendered and only the dialog is closed.
     */
    private fun setView(data: GjtMessageDeatil?) {
        mData = data
        if (data == null) {
            dismissLoadingDialog()
            return
        }
        val html = StringBuilder()
        html.append("<html>")
        html.append("<body>")
        // The message content is inserted into the body as-is, so its own markup is rendered by
        // the WebView.
        html.append(data.messageDetails!!.CWR_CONTENT)
        html.append("</body>")
        html.append("</html>")
        mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
        textTitle.text = data.messageDetails!!.CWR_TITLE
        textFrom.text = data.messageDetails!!.CWR_SEND_UNIT
        textTime.text = data.messageDetails!!.CWR_SEND_TIME
        // Only a receipt flag of exactly 1 shows the sign button and its layouts; any other value
        // hides all three.
        if (data.messageDetails!!.CWR_IS_RECEIPT == 1) {
            btnSign.visibility = View.VISIBLE
            layoutViewBtn.visibility = View.VISIBLE
            layoutBtn.visibility = View.VISIBLE
        } else {
            btnSign.visibility = View.GONE
            layoutViewBtn.visibility = View.GONE
            layoutBtn.visibility = View.GONE
        }
        mMessageSignAdapter?.setIsReceipt(data.messageDetails!!.CWR_IS_RECEIPT)
        mMessageSignAdapter?.mData = data.messageDeal
        // isDown is taken from whether a file exists at the same path downFile writes to, so
        // attachments downloaded earlier open at once instead of downloading again.
        data.enclosures?.forEach {
            it.isDown = FileUtil.fileIsExists(getFilePath(it))
        }
        mMessageFileAdapter?.mData = data.enclosures
        mMessageSignAdapter?.notifyDataSetChanged()
        mMessageFileAdapter?.notifyDataSetChanged()
        dismissLoadingDialog()
    }

    private fun getIntentData() {
        mIsRead = intent.getIntExtra("is_read", 1)
        if (intent.hasExtra("eaf_id")) {
            mMessageId = intent.getStringExtra("eaf_id")
        } else {
            toast("参数错误，请重试")
            finish()
        }
    }

    private fun initClick() {
        btnSign.setOnClickListener {
            val intent = Intent()
            intent.putExtra("eaf_id", mMessageId)
            // Every deal record is checked, so the last one whose user name equals the stored
            // login name supplies the prefilled opinion, name and time. If none match, only eaf_id
            // is sent.
            mData?.messageDeal?.forEach {
                if (LoginUtil.getHistoryUserName() == it.CWR_USER_NAME) {
                    intent.putExtra("signDetail", it.CWR_OPINION)
                    intent.putExtra("signName", it.CWR_USER_NAME)
                    intent.putExtra("signTime", it.CWR_CONFIRM_TIME)
                }
            }
            // The result comes back through onActivityResult, which reloads the detail when the
            // sign screen reports ACTIVITY_RESULT.
            toActivityForResult(Constants.Cont.ACTIVITY_REQUEST,MessageSignActivity::class.java, intent)
        }
    }

    private fun initRecycleViewFile() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewFile.layoutManager = linearLayoutManager
        recyclerViewFile.isNestedScrollingEnabled = false
        recyclerViewFile.isFocusable = false
        mMessageFileAdapter = MessageFileAdapter(null)
        mMessageFileAdapter?.mOnClickListener = object : MessageFileAdapter.OnClickListener {
            override fun onClick(bean: GjtMessageFile, position: Int) {
                // The position is captured here and used later by the download callbacks to find
                // the item to update.
                if (bean.isDown) {
                    readFile(bean)
                } else {
                    downFile(bean, position)
                }
            }
        }
        recyclerViewFile.adapter = mMessageFileAdapter
    }

    private fun initRecycleViewSign() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewSign.layoutManager = linearLayoutManager
        recyclerViewSign.isNestedScrollingEnabled = false
        recyclerViewSign.isFocusable = false
        mMessageSignAdapter = MessageSignAdapter(null)
        recyclerViewSign.adapter = mMessageSignAdapter
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "消息详情"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * Built once when the activity is constructed. getFilePath appends the file name straight
     * after it, so any separator between them has to come from FILE_DOWN_PATH.
     */
    val fileDownPath =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + Constants.Cont.FILE_DOWN_PATH

    private fun downFile(bean: GjtMessageFile, position: Int) {
        // The attachment path from the server is appended to BASE_HOST as-is to form the download
        // URL.
        val url = Constants.BASE_HOST + bean.CWR_FILE_PATH
        FileDownloader.getImpl().create(url)
            .setPath(getFilePath(bean))
            .setForceReDownload(false)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // Pending marks the item as not downloaded with status -1 before any bytes
                    // arrive.
                    updateFileDownView(position, 0, 0, -1)
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    updateFileDownView(position, soFarBytes, totalBytes, 1)
                }

                override fun completed(task: BaseDownloadTask?) {
                    updateFileDownView(position, 0, 0, 2)
                }

                // Pausing leaves the item's status and progress unchanged.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    updateFileDownView(position, 0, 0, 3)
                    toast("下载出错请再试一次")
                }

                override fun warn(task: BaseDownloadTask?) {
                    // Here 2 is passed as totalBytes and the status keeps its default of 0. The
                    // item therefore takes the else branch: not downloaded, progress 0 * 100 / 2 =
                    // 0.
                    updateFileDownView(position, 0, 2)
                }

            }).start()
    }

    /**
     * Status codes: -1 pending, 1 in progress, 2 completed, 3 error, 0 default. Only 2 sets isDown
     * true. Any status that is not -1, 2 or 3 also updates the progress percentage.
     */
    private fun updateFileDownView(position: Int, soFarBytes: Int, totalBytes: Int, downStatus: Int = 0) {
        // The !! throws if the adapter holds no list, and the position must still index the same
        // item it had when the download started.
        mMessageFileAdapter?.mData!![position].downStatus = downStatus
        when (downStatus) {
            -1 -> {
                mMessageFileAdapter?.mData!![position].isDown = false
            }
            2 -> {
                mMessageFileAdapter?.mData!![position].isDown = true
            }
            3 -> {
                mMessageFileAdapter?.mData!![position].isDown = false
            }
            else -> {
                mMessageFileAdapter?.mData!![position].isDown = false
                // A percentage; an unknown size (totalBytes <= 0) shows 0.
                mMessageFileAdapter?.mData!![position].progress = if (totalBytes > 0) (soFarBytes * 100L / totalBytes).toInt() else 0
            }
        }
        // The whole list is redrawn on every callback, including each progress tick.
        mMessageFileAdapter?.notifyDataSetChanged()
    }

    private fun getFileName(bean: GjtMessageFile): String {
        // The message id is added so that attachments of different messages with the same name and
        // type don't overwrite each other. Example: name report, id 42, type pdf gives
        // report_42.pdf.
        val name = bean.CWR_ENCLOSURE_NAME + "_" + mMessageId + "." + bean.CWR_FILE_TYPE
        // Replacing both slash kinds keeps a server-supplied name from adding directory levels to
        // the save path.
        return name.replace('/', '_').replace('\\', '_')
    }

    private fun getFilePath(bean: GjtMessageFile): String {
        return fileDownPath + getFileName(bean)
    }

    private fun readFile(bean: GjtMessageFile) {
        val intent = Intent("android.intent.action.VIEW")
        val file = File(getFilePath(bean))
        val uri: Uri
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this,application.packageName+".fileprovider" , file)
        } else {
            uri = Uri.fromFile(file)
        }
        // 授予目录临时共享权限
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This lets the viewer app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.action = Intent.ACTION_VIEW
        // The MIME type is worked out from the attachment's file type so a matching viewer app can
        // be chosen.
        intent.setDataAndType(uri, FileUtil.getMIMEType(bean.CWR_FILE_TYPE))
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any child returning ACTIVITY_RESULT triggers a full
        // reload of the detail.
        if (resultCode == Constants.Cont.ACTIVITY_RESULT) {
            loadData()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // The WebView is built in code rather than in XML, so onDestroy can detach it and destroy
        // it on its own.
        mWebView = WebView(this)
        val mParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mWebView.layoutParams = mParams
        // Index 0 places the WebView before every other child of layoutContent.
        layoutContent.addView(mWebView, 0)
    }


    override fun onDestroy() {
        // The WebView is detached from the layout before it is destroyed, so the view tree no
        // longer holds it.
        layoutContent.removeAllViews()
        mWebView.clearHistory()
        mWebView.clearCache(true)
        mWebView.freeMemory()
        // pauseTimers is process-wide in WebView, so it also pauses JavaScript timers in any other
        // WebView that is still alive.
        mWebView.pauseTimers()
        mWebView.destroy()
        super.onDestroy()
    }
}

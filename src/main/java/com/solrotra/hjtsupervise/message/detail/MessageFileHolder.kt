/*
 * Fills one attachment row with the file name, an icon picked by file type and a status line. The
 * status line shows the size in KB or MB, or a download state that overrides it. Once the file is
 * downloaded, the status line is hidden and the read marker is shown instead.
 */
package com.solrotra.hjtsupervise.message.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageFile

class MessageFileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: GjtMessageFile) {
        itemView.findViewById<TextView>(R.id.textName).text = bean.CWR_ENCLOSURE_NAME
        // Only the seven listed type strings set an icon. Any other type leaves the ImageView
        // showing whatever image it already had.
        when (bean.CWR_FILE_TYPE) {
            "doc" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_word
            )
            "pdf" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_pdf
            )
            "xls" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_excel
            )
            "jpg" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_image
            )
            "png" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_image
            )
            "docx" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_word
            )
            "xlsx" -> itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(
                    R.mipmap.gjt_ico_xxgx_excel
            )
        }
        // The text of textStatus is still written below even when isDown hides it.
        if (bean.isDown) {
            itemView.findViewById<TextView>(R.id.textStatus).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textRead).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.textRead).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textStatus).visibility = View.VISIBLE
        }
        // A size is shown in MB only when its quotient by 1024 is greater than 1. For example,
        // 1024 gives exactly 1, which is not greater than 1, so it takes the KB branch and shows
        // the raw value.
        if (bean.CWR_FILE_SIZE / 1024 > 1) {
            itemView.findViewById<TextView>(R.id.textStatus).text =
                    String.format("%.1f", bean.CWR_FILE_SIZE / 1024) + "MB"
        } else {
            itemView.findViewById<TextView>(R.id.textStatus).text =
                    bean.CWR_FILE_SIZE.toString() + "KB"
        }
        // download status: -1 waiting, 1 downloading, 3 failed
        when (bean.downStatus) {
            -1 -> itemView.findViewById<TextView>(R.id.textStatus).text =
                    "等待下载"
            // This overrides the size text set just above. Any downStatus other than -1, 1 or 3
            // leaves the size showing.
            1 -> itemView.findViewById<TextView>(R.id.textStatus).text =
                    bean.progress.toString() + "%"
            3 -> itemView.findViewById<TextView>(R.id.textStatus).text =
                    "下载错误"
        }
    }
}

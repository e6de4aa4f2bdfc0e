// Stand-in for multi-image-selector's picker screen: opens the system image picker
// (ACTION_GET_CONTENT, or ACTION_PICK where no app answers that), turns the chosen uris into file
// paths (copying into the cache dir when a uri has no readable file) and finishes with RESULT_OK
// and the paths as the String ArrayList extra "select_result". Declared in the app's manifest.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File
import java.io.IOException

class MultiImageSelectorActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        var pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        if (intent.getBooleanExtra(EXTRA_MULTI, true) && intent.getIntExtra(EXTRA_COUNT, 9) > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        if (pick.resolveActivity(packageManager) == null) {
            pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        startActivityForResult(pick, PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK) return
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val clip = data.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        val paths = ArrayList<String>()
        uris.take(intent.getIntExtra(EXTRA_COUNT, 9)).forEachIndexed { i, uri -> toPath(uri, i)?.let { paths.add(it) } }
        setResult(RESULT_OK, Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths))
        finish()
    }

    private fun toPath(uri: Uri, index: Int): String? {
        if (uri.scheme == "file") return uri.path
        try {
            contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val path = if (it.moveToFirst()) it.getString(0) else null
                if (path != null && File(path).canRead()) return path
            }
        } catch (noPathColumn: RuntimeException) {
            // the provider has no file path column: the image is copied below
        }
        val copy = File(cacheDir, "picked_${System.currentTimeMillis()}_$index.jpg")
        return try {
            contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } } ?: return null
            copy.path
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        const val EXTRA_COUNT = "max_select_count"
        const val EXTRA_MULTI = "select_count_mode"
        private const val PICK = 1
    }
}

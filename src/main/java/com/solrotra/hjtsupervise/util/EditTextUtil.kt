/*
 * Turns off text selection, copy and paste on one EditText by disabling long click and giving it a
 * callback that refuses to create any action menu.
 */
package com.solrotra.hjtsupervise.util

import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

class EditTextUtil {
    companion object {
        /**
         * 禁止长按选择、复制和粘贴
         */
        fun disableCopyAndPaste(editText: EditText) {
            val noMenu = object : ActionMode.Callback {
                // Returning false here cancels the action mode, so no selection or paste menu
                // appears.
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false
                override fun onDestroyActionMode(mode: ActionMode?) {}
            }
            editText.isLongClickable = false
            editText.setTextIsSelectable(false)
            editText.customSelectionActionModeCallback = noMenu
            // The insertion callback, which covers the paste handle, exists only from API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                editText.customInsertionActionModeCallback = noMenu
            }
        }
    }
}

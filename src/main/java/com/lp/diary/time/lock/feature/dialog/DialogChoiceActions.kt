package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.tagtask.TagLabSetFlagAction
import kotlin.jvm.internal.Ref

/**
 * Saves the name typed into the rename field: a blank name is ignored, an unchanged one only
 * closes the dialog, a new one is reported through onSave before the dialog closes.
 */
internal fun confirmRename(nameRef: Ref.ObjectRef<*>, name: String, onSave: TagLabSetFlagAction, dialog: Dialog) {
    val input = nameRef.element as? EditText ?: return
    val newName = input.text?.toString()?.trim().orEmpty()
    if (newName.isEmpty()) {
        return
    }
    if (newName != name) {
        onSave.invoke()
    }
    dialog.dismiss()
}

/**
 * Marks the row at the selected index as selected and the others as not, recolouring text rows.
 */
internal fun updateSelection(items: ArrayList<*>, selectedIndex: Ref.IntRef, colors: ColorPalette) {
    items.forEachIndexed { index, item ->
        val view = item as? View ?: return@forEachIndexed
        val selected = index == selectedIndex.element
        view.isSelected = selected
        if (view is TextView) {
            view.setTextColor(if (selected) colors.primaryInk else colors.text)
        }
    }
}

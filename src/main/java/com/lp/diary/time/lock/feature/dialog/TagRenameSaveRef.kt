package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import app.tagtask.TagLabSetFlagAction
import kotlin.jvm.internal.Ref

/**
 * Reference to the tag rename dialog's save action, applied to the given dialog.
 */
internal class TagRenameSaveRef(
    private val nameRef: Ref.ObjectRef<Any?>,
    private val name: String,
    private val onSave: TagLabSetFlagAction

) : Function1<Dialog, Unit> {
    override fun invoke(thiz: Dialog) {
        // Uses the same rename path as the keyboard Done action, so both save the name the same
        // way.
        confirmRename(nameRef, name, onSave, thiz)
    }
}

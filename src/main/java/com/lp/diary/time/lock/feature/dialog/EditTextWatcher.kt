/*
 * Reacts only after text changes. Kind 0 refreshes a MaterialButton via
 * AppDialogs.updateButtonState, and any other kind drives a StylePanel tag search.
 */
package com.lp.diary.time.lock.feature.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import kotlin.jvm.internal.Ref

/**
 * 简单的 TextWatcher 扩展，只需要 afterTextChanged 回调
 */
internal class EditTextWatcher(
    private val target: Any,
    private val kind: Int,
    private val extra: Any
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The casts throw unless target and extra match kind: MaterialButton and Ref.ObjectRef for
        // 0, StylePanel and FrameLayout otherwise.
        when (kind) {
            0 -> {
                AppDialogs.updateButtonState(target as MaterialButton, extra as Ref.ObjectRef<*>)
            }
            else -> {
                // The query is stored first since the visibility check and renderTagList both read
                // it; an empty query hides extra.
                val searchText = s.toString()
                (target as StylePanel).searchQuery = searchText
                (extra as FrameLayout).visibility =
                    if ((target as StylePanel).searchQuery.isEmpty()) View.GONE else View.VISIBLE
                (target as StylePanel).renderTagList()
            }
        }
    }
}

/*
 * Abstract binding-backed frame layout whose subclasses supply a title; it holds an optional
 * toolbar callback and an insertion-ordered map from views to selected flags.
 */
package com.lp.diary.time.lock.feature.panel

import android.content.Context
import android.view.View
import ui.base.BindingFrameLayout
import androidx.viewbinding.ViewBinding
import com.lp.diary.time.lock.feature.toolbar.ToolBarCallback
import java.util.LinkedHashMap

abstract class BaseToolSecondardPage<T : ViewBinding> constructor(context : Context) : BindingFrameLayout<T>(context, null) {

    var toolsListener : ToolBarCallback? = null

    abstract fun getTitleName(): String

    val selectedMap: MutableMap<View, Boolean> = LinkedHashMap()

}

/*
 * Sets up the adapter for the font-size level picker. Int models are mapped to a single item
 * layout resource, and the binder is a FontSizeLevelBinder built from this object's constructor
 * arguments.
 */
package com.lp.diary.time.lock.feature.timeline.style

import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig
import java.lang.reflect.Modifier
import kotlin.enums.EnumEntries

class FontSizePickSetup(private val levelList: EnumEntries<CardFontSizeConfig.FontSizeLevel>, private val activity: TimeLineDesignActivity, private val marginStart: Int, private val labelIds: List<Int>, private val recyclerView: RecyclerView)  : (BindingAdapter, RecyclerView) -> Unit {
    override fun invoke(
        it: BindingAdapter,
        v: RecyclerView
    ) {
        val javaObjectType = Int::class.javaObjectType
        // Integer is a class, not an interface, so the else branch is the one that runs here.
        if (Modifier.isInterface(Int::class.javaObjectType.modifiers)) {
            it.a(javaObjectType) { _, _ -> 2131558641 }
        } else {
            it.f_2.put(javaObjectType, { _, _ -> 2131558641 })
        }
        it.d = FontSizeLevelBinder(levelList, activity, marginStart, labelIds, recyclerView)
    }
}

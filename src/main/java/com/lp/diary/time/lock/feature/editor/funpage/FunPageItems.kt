package com.lp.diary.time.lock.feature.editor.funpage

import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import helpers.AppHelpers

/**
 * An entry of the editor's fun page: a tap opens the page [createPage] builds, or only runs it when
 * it builds none. A premium entry shows a lock icon to users who are not premium.
 */
class FunPageItem(val name: String, private val premium: Boolean, val createPage: () -> BaseToolSecondardPage<*>?) {
    fun isPremium(): Boolean = premium
}

/** The entries of the editor's fun page, in list order; the page's list adds them here as it fills. */
object FunPageItems {
    val items: MutableList<FunPageItem> = ArrayList()
}

/** The fun page's entries, in the order of its list, so a row's adapter position finds its entry. */
fun AppHelpers.funPageItems(): List<FunPageItem> = FunPageItems.items.toList()

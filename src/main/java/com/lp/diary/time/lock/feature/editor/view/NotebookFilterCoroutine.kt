/*
 * Shows the names of the selected notebooks in the notebook field. It loads every notebook off the
 * main thread, keeps those with status 1 whose uuid is in the selected set, sorts them, and binds
 * their names with an "unspecified" fallback.
 */
package com.lp.diary.time.lock.feature.editor.view

import databinding.MetaLayoutViewBinding
import app.dialog2.SwitchComparator
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 笔记本筛选逻辑
 */
class NotebookFilterCoroutine(
    private val metaLayout: MetaLayoutView,
    private val selectedIds: Set<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val allBooks = withContext(Dispatchers.IO, ProviderLoadCoroutine())
        val field = DiaryMetadataField.NOTEBOOK
        val universeBooks = allBooks
            .filter { it.status == 1 && selectedIds.contains(it.uuid) }
            .sortedWith(SwitchComparator(27))
        val titles = universeBooks.map { it.name }
        // A null binding passes a null text view to bindFieldValue.
        val mBinding = metaLayout.mViewBinding
        metaLayout.bindFieldValue(
            field,
            titles,
            R.string.diary_unspecified,
            mBinding?.tvNotebook
        )
    }
}

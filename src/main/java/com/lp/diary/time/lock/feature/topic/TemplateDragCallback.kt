/*
 * Persists a new template order after a drag in the template list. After the library performs the
 * move, onDrag reads the activity's templateItems in their new order and gives each template a
 * descending sortNum, so the top item has the largest. Only the templates whose number changed are
 * written through the template DAO. The TemplateInfo objects read from templateItems get their
 * sortNum and lastUpdateTime changed in place before the database write.
 */
package com.lp.diary.time.lock.feature.topic

import android.util.Log
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import com.drake.brv.listener.DefaultItemTouchCallback
import format.LogFormat
import app.diary.util2.DiaryUtils

class TemplateDragCallback(
    private val activity: TemplateAndTopicActivity,
) : DefaultItemTouchCallback() {

    override fun onDrag(source: com.drake.brv.BindingAdapter.BindingViewHolder, target: com.drake.brv.BindingAdapter.BindingViewHolder) {
        val srcModel = source.c() as TemplateShowModel
        val tgtModel = target.c() as TemplateShowModel

        // Positions and sort numbers are read before super.onDrag, so the log line shows the state
        // before the swap.
        val srcPos = source.getBindingAdapterPosition()
        val srcName = srcModel.templateInfo.templateName
        val srcSort = srcModel.templateInfo.sortNum

        val tgtPos = target.getBindingAdapterPosition()
        val tgtName = tgtModel.templateInfo.templateName
        val tgtSort = tgtModel.templateInfo.sortNum

        val message = "onDrag swap sourcePos=$srcPos($srcName#$srcSort) -> targetPos=$tgtPos($tgtName#$tgtSort)"
        com.tencent.mm.opensdk.modelbiz.a_2.s(LogFormat.prefix(message, "content"), ":", message, "TemplateDrag")

        // Sort numbers are recomputed after super.onDrag, from activity.templateItems in its order
        // at that moment.
        super.onDrag(source, target)

        // Assigns descending sortNum values in UI order and persists only the changed templates.
        val items = activity.templateItems
        // With no list, the swap still happens on screen but no sort numbers are stored.
        if (items != null) {
            val templates = items.map { it.templateInfo }
            // Requires an initialised view model.
            activity.viewModel
            if (templates.isEmpty()) {
                Log.w(
                    "TemplateDrag",
                    Thread.currentThread().getName() + ":sortedTemplates is empty, abort"
                )
                // This returns before any sortNum or database change.
                return
            }
            val currentOrder = LogFormat.concat(
                "Current UI order: ",
                templates.joinToString(" | ", transform = { CloudDispatchFunction(15)(it) as CharSequence }),
                "content"
            )
            Log.i("TemplateDrag", Thread.currentThread().getName() + ":" + currentOrder)
            val now = System.currentTimeMillis()
            val n = templates.size
            val changed = mutableListOf<TemplateInfo>()
            val logs = mutableListOf<String>()
            templates.forEachIndexed { index, t ->
                val newSort = n - index
                if (t.sortNum != newSort) {
                    t.sortNum = newSort
                    // All changed templates share one timestamp, taken once before the loop.
                    t.lastUpdateTime = now
                    changed.add(t)
                    logs.add("${t.templateName}($newSort)")
                }
            }
            if (changed.isNotEmpty()) {
                // The whole batch goes in one update call, and nothing is written when the order
                // already matches the stored numbers.
                AppDatabase.getInstance(AppContextProvider.context).templateDao().update(changed)
            }
            // This is logged even when nothing changed, in which case the list part is empty.
            DiaryUtils.logWarning("TemplateDrag", "Updated templates: " + logs.joinToString(", "))
            DiaryUtils.logWarning(
                "TemplateDrag",
                "Final sortNum: " + templates.joinToString(" | ", transform = { CloudDispatchFunction(16)(it) as CharSequence })
            )
        }
    }
}

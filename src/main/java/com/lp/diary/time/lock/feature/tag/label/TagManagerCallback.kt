package com.lp.diary.time.lock.feature.tag.label

import androidx.work.impl.model.f
import app.tag.TagListItem
import app.tag.TagSelectionCallback
import app.tagtask.TagLabSaveTask
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.list.PremiumGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The tag manager's list callback (kind 15, the only kind built): binding and unbinding a row
 * change nothing; a new tag name is checked as the tag picker checks it (DiaryActionHandler kind
 * 24: not empty, no leading underscore, at most 44 chars, then the premium tag limit) and saved by
 * TagLabSaveTask on the IO dispatcher.
 */
class TagManagerCallback(
    private val kind: Int,
    private val activity: TagLabMangerActivity,
) : TagSelectionCallback {

    override fun onItemBind(holder: TagListItem) {}

    override fun onItemUnbind(listener: TagListItem) {}

    override fun onTagCreate(name: String) {
        when (kind) {
            15 -> {
                if (name.length == 0) {
                    ToastHelper.showWarning(f.k(2131952447), true)
                    return
                }
                if (name.startsWith("_")) {
                    ToastHelper.showWarning(f.k(2131952444), true)
                    return
                }
                if (name.length > 44) {
                    ToastHelper.showWarning(f.k(2131952448), true)
                    return
                }
                // A denied gate opens the premium screen or its dialog and saves nothing.
                if (!PremiumGate.checkPremiumLimit(activity, activity.tagCount)) {
                    return
                }
                GlobalScope.launch(Dispatchers.IO) { TagLabSaveTask(activity, name).run() }
            }
            else -> error("TagManagerCallback: kind $kind is built nowhere")
        }
    }
}

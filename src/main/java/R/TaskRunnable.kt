package R

import app.china.WechatScanSignature
import app.database.SerialExecutor
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import app.mood2.MoodItemBinder
import app.timestamp.RichTextEditorPage
import app.ui.holder.StickerAdapter
import app.util6.ArchiveUtils
import com.lp.channel.china.WechatScanLoginActivity
import com.lp.diary.time.lock.R
import loginui.WechatAuthListener
import java.io.File
import java.util.Date

/**
 * A posted piece of work: [type] selects what is done with [target] and [payload]. Each branch
 * casts them to the types its callers pass.
 */
class TaskRunnable(@JvmField val target: Any?, @JvmField val type: Int, @JvmField val payload: Any?) : Runnable {

    override fun run() {
        when (type) {
            // The timestamp page: a grid of every timestamp style, each shown for the date taken
            // when the page was set up.
            4 -> {
                val page = target as RichTextEditorPage
                val adapter = StickerAdapter()
                adapter.addBinder(MoodItemBinder(payload as Date, 1, page))
                page.presenter = adapter
                page.mViewBinding?.recyclerView?.adapter = adapter
                adapter.submitList(ArchiveUtils.createDateParsers())
            }
            // The signature for a WeChat scan login arrived: start the QR-code authorisation.
            7 -> {
                val activity = target as WechatScanLoginActivity
                val signature = payload as WechatScanSignature
                if (activity.isFinishing || activity.isDestroyed) return
                val listener = WechatAuthListener(activity)
                activity.authListener = listener
                val started = activity.diffDevOAuth.auth(
                    signature.appId, signature.scope, signature.nonceStr,
                    signature.timestamp, signature.signature, listener
                )
                if (!started) {
                    activity.showError(activity.getString(R.string.lp_china_err_login_failed))
                }
            }
            // Loading failed part way: the callback gets what was collected and no timestamp.
            9 -> {
                (target as (Any?, Any?) -> Any?).invoke(payload, null)
            }
            // A PDF export found its diaries: the export state shows how many go in.
            16 -> {
                val exporter = target as PdfExporter
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    exporter.statusLiveData.setValue(state.copy(diaryCount = (payload as List<*>).size))
                }
            }
            // A PDF export rendered a page: the export state shows it as the thumbnail.
            17 -> {
                val exporter = target as PdfExporter
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    exporter.statusLiveData.setValue(state.copy(thumbnail = payload as File))
                }
            }
            // A queued task of a SerialExecutor: run it, then hand over to the next one even when
            // it throws. Type 26 holds the task first, type 27 the executor first.
            26 -> {
                try {
                    (target as Runnable).run()
                } finally {
                    (payload as SerialExecutor).runNext()
                }
            }
            27 -> {
                try {
                    (payload as Runnable).run()
                } finally {
                    (target as SerialExecutor).runNext()
                }
            }
            else -> throw IllegalArgumentException("Unknown task type $type")
        }
    }
}

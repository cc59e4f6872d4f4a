/*
 * Keeps the diary preview in step with its ViewPager2. MainThread.pending is true whenever the
 * pager is moving; once it is idle again, the tasks held in MainThread.pendingTasks are taken out
 * and posted to the main handler. On page selection the activity is pointed at the shown page's
 * background and editor views, and the shared background and bar appearance are redrawn. The
 * current diary and note id are updated, a one-time HTML parse error dialog is raised if the
 * registry holds a record for that diary, and the page's text color is applied.
 */
package app.callbacks

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.theme.ThemeManager
import app.background.BackgroundRenderer
import diary.ParseErrorRegistry
import app.dialog.ClickActionHandler
import app.dialog.HtmlErrorContentBinder
import app.dialog.StatelessActionDispatcher as DialogStateListener
import app.settings.TextColorApplier
import app.theme.ThemeColors
import app.util5.AppUtils as ViewExt
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogLayerInitializer as HtmlErrorActions
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.preview.backgroundContainer
import com.lp.diary.time.lock.feature.editor.preview.backgroundImage
import com.lp.diary.time.lock.feature.editor.preview.backgroundMask
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.panel.background.ColorBg
import per.goweii.layer.dialog.DialogLayer

/**
 * The two lists are read at the same position: diaries sets the current diary and note id, and
 * adapter.diaries drives the parse error check and the text color.
 */
internal class DiaryPageCallback(
    val activity: DiaryPreviewActivity,
    val diaries: List<Diary>,
    val adapter: DiaryListAdapter
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrollStateChanged(state: Int) {
        // Both dragging and settling count as pending, and only SCROLL_STATE_IDLE clears the flag,
        // so the flush below runs once per settled scroll.
        MainThread.pending = state != ViewPager2.SCROLL_STATE_IDLE
        if (!MainThread.pending) {
            // run the work that was deferred while the pager was scrolling
            val pending = MainThread.pendingTasks
            // Copying and clearing happen in one block locked on the list itself, so a task is
            // either in this snapshot or stays queued for the next flush; posting happens after
            // the lock is released.
            val tasks = synchronized(pending) {
                if (pending.isEmpty()) {
                    // This returns from onPageScrollStateChanged itself, because synchronized is
                    // inline, so an empty queue posts nothing.
                    return
                }
                pending.toList().also {
                    pending.clear()
                }
            }
            // Each task is posted rather than run inline, so it runs on the main looper after this
            // callback returns; any entry that is not a Runnable makes the cast throw.
            tasks.forEach { MainThread.mainHandler.post(it as Runnable) }
        }
    }

    override fun onPageSelected(position: Int) {
        // The old page's editor has its selection cleared before editorView is replaced with the
        // new page's editor below.
        activity.editorView?.resetSelection(null, false)

        // The pager's first child is its internal RecyclerView; if the selected page is not laid
        // out yet, findViewByPosition gives null and the activity keeps the previous page's
        // background and editor views.
        val recyclerView = activity.binder
            .pager.getChildAt(0) as? RecyclerView
        val holder = recyclerView?.layoutManager?.findViewByPosition(position)

        if (holder != null) {
            activity.backgroundView = holder.findViewById<BgView>(R.id.background_view)
            activity.editorView = holder.findViewById<RichTextEditorView>(R.id.editor_view)

            // Only a BackgroundItem redraws the activity-level background and bar icons; any other
            // kind of background leaves them as they were.
            activity.backgroundView?.curBgParam?.let {
                if (it is BackgroundItem) {
                    val binder = activity.binder
                    BackgroundRenderer.render(
                        it,
                        binder.backgroundImage,
                        binder.backgroundMask,
                        binder.backgroundContainer,
                        null,
                        null
                    )
                    val host = activity.hostActivity() as AppCompatActivity
                    // A dark background gives lightBars false, so the status bar icons turn light;
                    // the navigation bar is always set to non-light.
                    val lightBars = !it.isDark
                    val controller = WindowInsetsControllerCompat(host.window, host.window.decorView)
                    controller.isAppearanceLightStatusBars = lightBars
                    controller.isAppearanceLightNavigationBars = false
                }
            }
        }

        // getOrNull makes an out-of-range position a no-op, and a diary with a null id leaves
        // noteId unchanged.
        diaries.getOrNull(position)?.let {
            activity.currentDiary = it
            it.id?.let { id ->
                activity.noteId = id.toInt()
            }
        }

        val listAdapter = adapter
        // The bounds check is on adapter.diaries, which is a separate list from diaries above.
        if (position >= 0 && position < listAdapter.diaries.size) {
            val diary = listAdapter.diaries[position]
            val errors = ParseErrorRegistry.errors
            // Records are keyed by diary uuid, so only a diary with a pending record shows the
            // dialog.
            val record = errors[diary.uuid]
            if (record != null) {
                // A log line that carries the diary uuid.
                val content = "\u68c0\u6d4b\u5230\u65e5\u8bb0 " + diary.uuid +
                    " \u6709HTML\u89e3\u6790\u9519\u8bef\uff0c\u51c6\u5907\u5f39\u7a97\u63d0\u793a"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "DiaryPagerAdapter")
                val context = listAdapter.activity
                val originalContent = record.originalContent
                val fallbackContent = record.fallbackContent
                val exception = record.exception
                val errorDiary = record.diary
                // skip if the parse error dialog has already been shown
                if (!AppDialogs.htmlErrorDialogShown) {
                    AppDialogs.htmlErrorDialogShown = true
                    val titleText = androidx.work.impl.model.f.k(R.string.html_error_title)
                    val messageText = androidx.work.impl.model.f.k(R.string.html_error_message)
                    val confirmText = androidx.work.impl.model.f.k(R.string.html_error_confirm)
                    val themeManager = ThemeManager
                    val primaryTheme = themeManager.currentTheme() as ThemeColors
                    val colorTheme = themeManager.currentTheme() as ThemeColors
                    val confirmColor = primaryTheme.adjustColor(colorTheme.getAccentColor())
                    val cancelText = androidx.work.impl.model.f.k(R.string.cancel)
                    val currentTheme = themeManager.currentTheme() as? ThemeColors
                    // If the current theme is not a ThemeColors, the cancel color falls back to
                    // the default theme's secondary text color.
                    val cancelColor = (currentTheme ?: ThemeManager.defaultTheme()).secondaryTextColor
                    // One actions object carries the original and fallback content, the exception
                    // and the diary, and both button handlers share it.
                    val actions = HtmlErrorActions(context, originalContent, fallbackContent, exception, errorDiary, 0)
                    val layer = DialogLayer(context)
                    layer.c0(R.layout.dialog_html_error)
                    layer.b0()
                    layer.P_3().h = Gravity.CENTER
                    // The confirm handler gets 0 and the cancel handler gets 2, each with the same
                    // actions.
                    ViewExt.showLayerWithListener(layer, R.id.btn_confirm, ClickActionHandler(0, actions))
                    ViewExt.showLayerWithListener(layer, R.id.btn_cancel, ClickActionHandler(2, actions))
                    ViewExt.addLayerShowCallback(layer, DialogStateListener(0))
                    ViewExt.addLayerHideCallback(
                        layer,
                        HtmlErrorContentBinder(messageText, titleText, cancelText, cancelColor, confirmText, confirmColor)
                    )
                    layer.O()
                }
                // The record is removed even when the dialog was skipped, so coming back to this
                // page does not check it again.
                errors.remove(diary.uuid)
            }
        }

        // The text color comes from the diary's background only when that background is a ColorBg;
        // otherwise null is passed along with the diary's globalTextColor.
        if (position >= 0) {
            val list = listAdapter.diaries
            if (position < list.size) {
                val diary = list[position]
                val bg = android.support.v4.media.session.a_2.i(diary.bgId)
                val colorBg = bg as? ColorBg
                val textColor = colorBg?.curRecTextColor
                TextColorApplier.apply(listAdapter.activity, textColor, diary.globalTextColor)
            }
        }
    }
}

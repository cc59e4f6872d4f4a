/*
 * Bundles many small UI and data actions into one callable class. Each instance keeps a case id
 * plus an untyped target and payload. invoke casts these two values to whatever types the chosen
 * case needs, so a mismatched pairing fails with a cast exception only when the action runs. The
 * cases reload a previewed diary, open theme and timeline screens, detach export listeners and
 * build the JsonNames alias map. Others show lock sheets and the notebook date and filter dialogs,
 * start an audio import within a limit, and forward import-controller events. Any id not listed
 * falls to the clipboard branch.
 */
package app.callbacks

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import dev.livemedia.core.LiveMediaException
import dev.livemedia.kit.ExportDirectory
import dev.livemedia.kit.ExportTarget
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import app.diary.model.HeadInfo
import app.lock.callbacks.LockOptionsSheet
import app.teltador.TeltaDorDiagnosticReport
import app.teltador.TeltaDorController
import app.teltador.TeltaDorProgress
import dev.mediapicker.kit.PickerResult
import app.teltador.TeltaDorSession
import app.util6.ErrorReporter
import app.theme.transition.ThemeTransitionManager
import app.notebook.ui.PdfExportTask
import app.notebook.ui.DatePickerDialog as DateRangeDialog
import app.notebook.ui.NotebookDialog as FilterSheet
import app.notebook.ui.VideoExportTask
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.util5.AppUtils.Companion as Dimens
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.BreakIterator
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.SerializationException

// The case id selects the action; target and payload are the values it works on.
class BoundActionDispatcher(val target: Any?, val caseId: Int, val payload: Any?) : () -> Any? {
    /** Case 24: shows [message] as a toast over the import controller's activity. */
    internal constructor(controller: TeltaDorController, message: String) : this(controller, 24, message)

    /**
     * Most cases return Unit; case 18 returns a map of names to element indices.
     */
    override fun invoke(): Any? {
        // The ids handled with error throw IllegalStateException. An id that matches no branch,
        // such as a negative one, reaches else and needs a Context as target.
        return when (caseId) {
            0 -> {
                // The preview's comment sheet changed the diary's comments: reload it by uuid.
                val uuid = (payload as Diary).uuid
                val activity = target as DiaryPreviewActivity
                // The load is launched in the activity's uiScope, so invoke returns before the
                // diary has been reloaded.
                activity.uiScope.launch { activity.loadDiary(uuid) }
                Unit
            }
            1 -> {
                val themeId = (payload as ThemeColors).getThemeKey()
                val activity = target as ThemeDesignActivity
                // The theme key is stored on the activity before the timeline screen is launched.
                activity.pendingThemeId = themeId
                val intent = Intent(activity, TimeLineDesignActivity::class.java)
                intent.putExtra("open_appearance", true)
                activity.timelineLauncher.launch(intent)
                Unit
            }
            2 -> {
                val activity: Activity = target as ThemeDesignActivity
                // The stored function runs only while the activity is neither finishing nor
                // destroyed. It is read from the ref at call time, so whatever was stored last is
                // what runs, and a null element does nothing.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val ref = payload as Ref.ObjectRef<(() -> Any?)?>
                    ref.element?.invoke()
                }
                Unit
            }
            3 -> error("tag 3: unreached, see BoundActionDispatcherUnreached.kt")
            4 -> error("tag 4: unreached, see BoundActionDispatcherUnreached.kt")
            5 -> error("tag 5: unreached, see BoundActionDispatcherUnreached.kt")
            6 -> error("tag 6: unreached, see BoundActionDispatcherUnreached.kt")
            7 -> error("tag 7: unreached, see BoundActionDispatcherUnreached.kt")
            8 -> error("tag 8: unreached, see BoundActionDispatcherUnreached.kt")
            9 -> error("tag 9: unreached, see BoundActionDispatcherUnreached.kt")
            10 -> error("tag 10: unreached, see BoundActionDispatcherUnreached.kt")
            11 -> error("tag 11: unreached, see BoundActionDispatcherUnreached.kt")
            // Removal compares function objects, so the payload must be the same instance that was
            // added to cancelListeners.
            12 -> Unit.also { (target as PdfExportTask).cancelListeners.remove(payload as () -> Unit) }
            13 -> error("tag 13: unreached, see BoundActionDispatcherUnreached.kt")
            14 -> error("tag 14: unreached, see BoundActionDispatcherUnreached.kt")
            // As in case 12: the same callback instance that was registered must be passed.
            15 -> Unit.also { (target as VideoExportTask).completionCallbacks.remove(payload as () -> Unit) }
            16 -> error("tag 16: unreached, see BoundActionDispatcherUnreached.kt")
            17 -> error("tag 17: unreached, see BoundActionDispatcherUnreached.kt")
            // Builds a map from every JsonNames alias to the index of the element that declares
            // it. A name seen twice throws SerializationException naming both elements. For
            // example, property a with aliases x and y, plus property b with alias x, fails on b's
            // x. A repeated name within one element throws too.
            18 -> {
                val names = LinkedHashMap<String, Int>()
                val json = payload as Json
                val descriptor = target as SerialDescriptor
                for (i in 0 until descriptor.elementsCount) {
                    // singleOrNull gives null when an element has no JsonNames annotation or more
                    // than one, so such elements add no names.
                    val alternatives = descriptor.getElementAnnotations(i).filterIsInstance<JsonNames>().singleOrNull()?.names
                    if (alternatives != null) {
                        for (name in alternatives) {
                            // The error wording depends on the descriptor: enum values for enum
                            // kinds, properties otherwise.
                            val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                            if (names.containsKey(name)) {
                                throw SerializationException(
                                    "The suggested name '" + name + "' for " + entity + " " + descriptor.getElementName(i) +
                                        " is already one of the names for " + entity + " " +
                                        descriptor.getElementName(names.getValue(name)) + "" + descriptor
                                )
                            }
                            names[name] = i
                        }
                    }
                }
                // When no element has aliases, the shared empty map is returned instead of the
                // empty LinkedHashMap.
                if (names.isEmpty()) emptyMap<String, Int>() else names
            }
            19 -> {
                val activity = target as LockManagerActivity
                // Each LockType in the payload becomes a row of its title string and an action
                // that opens that lock's setup.
                LockOptionsSheet.showOptionsSheet(activity, activity.getString(R.string.lm_lock_choose), (payload as List<LockType>).map { type -> activity.getString(type.titleRes) to { activity.openLockSetup(type) } }, false)
                Unit
            }
            20 -> {
                val dialog = target as BottomSheetDialog
                // The sheet is dismissed before the payload runs, so the action runs with the
                // sheet already closed.
                dialog.dismiss()
                (payload as () -> Any?).invoke()
                Unit
            }
            21 -> {
                (target as PatternLockActivity).setLockType(payload as LockType, true)
                Unit
            }
            // Here the target is a field name and the payload is the activity. The field "date"
            // opens the date-range dialog; any other field opens a selection sheet built from
            // activity.options[field].
            22 -> {
                val field = target as String
                val activity = payload as NotebookQuickAddActivity
                if (field == "date") {
                    val title = activity.text("date")
                    val close = activity.text("close")
                    val done = activity.text("done")
                    val clear = activity.text("clear")
                    val startLabel = activity.text("start_date")
                    val endLabel = activity.text("end_date")
                    val startDay = activity.startDate
                    // The dialog gets an end one less than the stored endDate; a null endDate
                    // stays null.
                    val endDay = activity.endDate?.let { it - 1L }
                    val locale = activity.resources.configuration.locales.get(0)
                    // A current theme that is not ThemeColors falls back to the default theme. Any
                    // exception is printed and the dialog is shown in light mode.
                    val dark = try {
                        (ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    DateRangeDialog(
                        activity, title, close, done, clear, startLabel, endLabel,
                        startDay, endDay, locale, dark, false, ValueActionDispatcher(9, activity)
                    ).show()
                } else {
                    val title = activity.text(field)
                    val close = activity.text("close")
                    val multiSelect = activity.text("multi_select")
                    val dark = try {
                        (ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    val sheet = FilterSheet(activity, title, close, multiSelect, dark)
                    // The selection is a mutable copy. The option views, the apply action and the
                    // clear action all edit this same set, not the activity's map. getValue throws
                    // if the field has no entry.
                    val selected = activity.selections.getValue(field).toMutableSet()
                    // Only moods and weather are laid out as a grid; every other field gets a
                    // vertical list.
                    val withGrid = listOf("moods", "weather").contains(field)
                    val hintColor = sheet.palette.textSecondary
                    val counter = sheet.createTextView("", hintColor, 12f)
                    counter.tag = "notebookFilterCount"
                    counter.setPadding(0, 0, 0, sheet.dp(12))
                    val column = LinearLayout(sheet.context)
                    column.orientation = LinearLayout.VERTICAL
                    val optionViews = LinkedHashMap<String, View>()
                    val content = sheet.messageContainer
                    val resizer: FilterGridResizer?
                    if (withGrid) {
                        val items = activity.options[field] ?: emptyList()
                        val metrics = activity.resources.displayMetrics
                        // Screen width in dp minus 24, capped at 430, minus 38, then converted by
                        // sheet.dp. For example, a 360 dp wide screen gives min(336, 430) − 38 =
                        // 298 dp.
                        val gridWidth = sheet.dp(min(metrics.widthPixels / metrics.density - 24, 430f) - 38)
                        val paint = TextPaint()
                        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, sheet.context.resources.displayMetrics)
                        // Widest single word among all labels.
                        val widestWord = items.maxOfOrNull { option ->
                            val words = BreakIterator.getWordInstance(Locale.getDefault())
                            words.setText(option.name)
                            var start = words.first()
                            var end = words.next()
                            var widest = 0f
                            while (end != BreakIterator.DONE) {
                                widest = max(widest, paint.measureText(option.name.substring(start, end)))
                                start = end
                                end = words.next()
                            }
                            widest
                        } ?: 0f
                        // Tries 4, then 3, then 2 columns, and keeps the first whose cell is at
                        // least the larger of 62 dp and 8 dp plus the widest word. For example, at
                        // density 1 with gridWidth 298, four columns give (298 − 27) / 4 = 67,
                        // which fits a widest word up to 59. If no count fits, it falls back to 2.
                        val columns = listOf(4, 3, 2).firstOrNull { count ->
                            ((gridWidth - (count - 1) * sheet.dp(9)) / count).toFloat() >= max(sheet.dp(62).toFloat(), sheet.dp(8) + widestWord)
                        } ?: 2
                        // Text width inside a cell, without 8 dp of padding, clamped to at least 1
                        // so StaticLayout gets a positive width; in the example above, 67 − 8 =
                        // 59.
                        var cellWidth = (gridWidth - (columns - 1) * sheet.dp(9)) / columns - sheet.dp(8)
                        if (cellWidth < 1) cellWidth = 1
                        val minHeight = sheet.dp(96)
                        val baseHeight = sheet.dp(65)
                        val tallest = items.maxOfOrNull { option ->
                            StaticLayout.Builder.obtain(option.name, 0, option.name.length, paint, cellWidth).setIncludePad(false).build().height
                        }
                        // Every row gets the same height: 65 dp plus the tallest wrapped label,
                        // but never less than 96 dp.
                        val rowHeight = max(minHeight, baseHeight + (tallest ?: 0))
                        items.chunked(columns).forEachIndexed { rowIndex, rowItems ->
                            val row = LinearLayout(sheet.context)
                            for (col in 0 until columns) {
                                val option = rowItems.getOrNull(col)
                                // A short last row is padded with empty Views, so each cell keeps
                                // a weight of 1 and an equal width.
                                val cell = if (option != null) {
                                    NotebookQuickAddActivity.createOptionView(sheet, option, counter, activity, optionViews, selected, withGrid)
                                } else {
                                    View(sheet.context)
                                }
                                val cellParams = LinearLayout.LayoutParams(0, -1, 1f)
                                if (col > 0) cellParams.marginStart = sheet.dp(9)
                                row.addView(cell, cellParams)
                            }
                            val rowParams = LinearLayout.LayoutParams(-1, rowHeight)
                            if (rowIndex > 0) rowParams.topMargin = sheet.dp(9)
                            column.addView(row, rowParams)
                        }
                        // With no options, the grid shows the no_results text instead.
                        if (items.isEmpty()) column.addView(sheet.createTextView(activity.text("no_results"), hintColor, 14f))
                        val scroll = ScrollView(sheet.context)
                        scroll.tag = "notebookFilterGrid"
                        scroll.isFillViewport = false
                        scroll.isHorizontalScrollBarEnabled = false
                        scroll.addView(column)
                        content.addView(scroll, LinearLayout.LayoutParams(-1, -2))
                        counter.setPadding(0, sheet.dp(12), 0, 0)
                        // A resizer exists only for the grid; it runs after the count is updated
                        // and before the sheet is shown.
                        resizer = FilterGridResizer(sheet, gridWidth, scroll, activity)
                    } else {
                        content.addView(column)
                        val items = activity.options[field] ?: emptyList()
                        if (items.isEmpty()) column.addView(sheet.createTextView(activity.text("no_results"), hintColor, 14f))
                        items.forEach {
                            val params = LinearLayout.LayoutParams(-1, -2)
                            params.bottomMargin = sheet.dp(3)
                            column.addView(NotebookQuickAddActivity.createOptionView(sheet, it, counter, activity, optionViews, selected, withGrid), params)
                        }
                        resizer = null
                    }
                    // The counter is added after the options, so it sits below them.
                    content.addView(counter)
                    // The apply and clear actions share selected and optionViews with the option
                    // views, so both act on the same edits.
                    sheet.setActions(
                        activity.text("done"),
                        activity.text("clear"),
                        FilterApplyAction(sheet, counter, activity, optionViews, selected, withGrid),
                        false,
                        FilterActionDispatcher(sheet, activity, field, selected, 6)
                    )
                    // Sets the counter text from the initial selection before the sheet appears.
                    NotebookQuickAddActivity.updateCount(sheet, counter, activity, optionViews, selected, withGrid)
                    resizer?.invoke()
                    sheet.show()
                }
                Unit
            }
            // The target is ignored. A payload that is not a DiaryEditorActivity does nothing, but
            // one that is not an AppCompatActivity still throws on the cast.
            23 -> {
                val host = payload as AppCompatActivity
                val editor = host as? DiaryEditorActivity
                editor?.let { a ->
                    val soundCount = a.binding.editContent.getSoundCount()
                    // The limit is 30 only when both checks pass; otherwise it is 1.
                    val limit = if (ErrorReporter.getInstance().shouldBypassInit()) { if (NativeLib.isTextFormattingReady()) 30 else 1 } else 1
                    // Free slots are never negative. For example, a limit of 30 with 28 sounds
                    // asks the picker for 2, while a limit of 1 with 1 sound gives 0 and shows the
                    // limit dialog instead.
                    val availableSlots = max(limit - soundCount, 0)
                    if (availableSlots > 0) a.mediaPicker.startImport(PickerRequest(MediaKind.AUDIO, availableSlots)) else a.showAudioLimitDialog()
                }
                Unit
            }
            24 -> {
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText((target as TeltaDorController).activity, payload as String, 1).show()
                Unit
            }
            25 -> {
                (target as TeltaDorController).onPickerResult(payload as PickerResult)
                Unit
            }
            26 -> {
                (target as TeltaDorController).activity.runOnUiThread { (payload as () -> Any?).invoke() }
                Unit
            }
            27 -> {
                (target as TeltaDorController).finishSession(payload as TeltaDorSession, TeltaDorOutcome.SUCCESS, "completed")
                Unit
            }
            28 -> {
                val controller = target as TeltaDorController
                val progress = payload as TeltaDorProgress
                // Dismissal is wrapped, so a failure there still lets the pending state below be
                // reset.
                ErrorReporter.runSafely("progress.finish") { progress.dismiss() }
                // The identity check resets the pending state only when this progress is still the
                // pending one, so an older progress finishing does not clear a newer launch.
                if (controller.pendingNotifier === progress) {
                    controller.pendingNotifier = null
                    controller.launching = false
                }
                Unit
            }
            else -> {
                // The target is a Context and the payload is a diagnostic report. The report text
                // is copied to the clipboard and a success toast is shown.
                val context = target as Context
                val request = payload as TeltaDorDiagnosticReport
                runCatching {
                    (context.getSystemService("clipboard") as ClipboardManager).setPrimaryClip(ClipData.newPlainText(context.getString(R.string.diary_action_copy_content), request.text))
                    Toast.makeText(context, R.string.diary_copy_ok, Toast.LENGTH_SHORT).show()
                }.onFailure {
                    ErrorReporter.logError(it)
                    ErrorReporter.runSafely("copy.feedback") { Toast.makeText(context, R.string.copy_failed_try_manual_feedback, Toast.LENGTH_SHORT).show() }
                }
                Unit
            }
        }
    }
}

/*
 * Dispatches the meta layout's click actions by the kind number given at construction. Kind 0
 * refreshes styles, 1 opens the media picker, 2 and 3 open the weather and mood editors, 4 opens
 * the location panel, and any other value builds the notebook picker dialog. Every kind from 2 up
 * does nothing unless locationEnabled is set. The notebook dialog shares one mutable set of
 * selected ids, two Ref boxes of list data and a load job among its adapter, confirm and clear
 * actions, database observer and show listener, all in a scope tied to the activity's lifecycle.
 */
package com.lp.diary.time.lock.feature.editor.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.EditorLambda
import app.common2.ValueProvider
import app.feature.AppBridge
import app.diary.importer.CommonUtils
import app.diary.model.NoteBookSettings
import app.notebook.ui.DismissListener
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField
import com.lp.diary.time.lock.feature.editor.style.DialogShowListener
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.editor.style.NoteBookSettingsObserver
import com.lp.diary.time.lock.feature.editor.style.StyleOptionAdapter
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper.PickerType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class MetaLayoutClickHandler(
    private val metaLayout: MetaLayoutView,
    private val kind: Int
): (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (kind) {
            0 -> metaLayout.refreshStyles()
            1 -> {
                val listener = metaLayout.listener
                // Without a listener the picker is not launched; the host must be a
                // DiaryEditorActivity for the cast to succeed.
                if (listener != null) {
                    val activity = listener.host as DiaryEditorActivity
                    CommonUtils.launchPickerSafely(
                        activity,
                        PickerType.IMAGE_VIDEO,
                        EditorLambda(activity, 8)
                    )
                }
            }
            2 -> {
                // 天气点击
                if (metaLayout.locationEnabled) {
                    metaLayout.openFieldEditor(DiaryMetadataField.WEATHER)
                }
            }

            3 -> {
                // 心情点击
                if (metaLayout.locationEnabled) {
                    metaLayout.openFieldEditor(DiaryMetadataField.MOOD)
                }
            }

            4 -> {
                // 位置点击
                if (metaLayout.locationEnabled) {
                    val activity = metaLayout.hostActivity
                    // The location panel opens only when both a host activity and a view model are
                    // present.
                    if (activity != null) {
                        metaLayout.viewModel?.let { viewModel ->
                            LocationPickerPanel(activity, viewModel, true).dialog.show()
                        }
                    }
                }
            }

            else -> {
                // 笔记本选择弹窗
                if (!metaLayout.locationEnabled) return

                val activity = metaLayout.hostActivity ?: return
                val selector = metaLayout.tagDataModel ?: return
                val selectedIds = selector.noteBook

                // 优先使用当前背景的暗黑设置，否则跟随全局主题
                val viewModel = metaLayout.viewModel
                val backgroundItem = viewModel?.backgroundPanel
                // Dark mode follows the background panel when the view model has one; otherwise
                // the current theme decides, and any exception while reading it falls back to
                // light.
                val isDarkMode = if (viewModel != null && backgroundItem != null) {
                    backgroundItem.isDark
                } else {
                    try {
                        val colors = ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors
                        colors?.isDarkMode() ?: ThemeManager.getCurrentTheme().isDarkMode()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }

                // Confirming stores the chosen id string back into the tag data model and reparses
                // tags for the activity.
                val onSelect: (String) -> Any? = { ids -> selector.noteBook = ids; metaLayout.startTagParse(activity) }

                val tempDialog = DiaryAttributeDialog(
                    activity,
                    activity.getString(R.string.select_notebook),
                    isDarkMode,
                    20,
                    72
                )

                // Blank ids are dropped and duplicates collapse in this set, which the confirm
                // action, clear button, adapter, observer and show listener all read and change.
                val selectedTempIds = ValueProvider.parseTagIds(selectedIds, false, null)
                    .filterNot { it.isBlank() }
                    .toMutableSet()

                // The SupervisorJob is a child of the activity lifecycle's job, so ending that
                // lifecycle cancels the scope's work, while one failing child does not cancel the
                // others. Main.immediate runs work at once when already on the main thread.
                val scope = CoroutineScope(
                    Dispatchers.Main.immediate + SupervisorJob(activity.lifecycleScope.coroutineContext[Job])
                )

                // 构建内容容器
                val root = FrameLayout(tempDialog.context)

                // RecyclerView 设置
                val rv = RecyclerView(tempDialog.context)
                rv.layoutManager = LinearLayoutManager(activity)
                rv.clipToPadding = false
                // With no item animator, list refreshes redraw rows without change animations.
                rv.itemAnimator = null

                // 空状态视图
                val cs = tempDialog.colors
                val emptyLabelText = tempDialog.createLabel("", cs.secondaryTextColor, 13f).apply {
                    gravity = Gravity.CENTER
                    setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(8), AppUtils.dpToPx(12), AppUtils.dpToPx(8))
                    // The empty label starts hidden and sits over the top 64 dp of the list in the
                    // FrameLayout; the observer and the show listener both receive it along with
                    // the list.
                    setVisibility(View.GONE)
                }

                root.addView(rv, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                root.addView(emptyLabelText, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(64),
                    Gravity.TOP
                ))

                tempDialog.setContent(root, AppUtils.dpToPx(360))

                tempDialog.onConfirmAction =
                    app.notebook.ui.ActionDispatcher(
                        9,
                        onSelect,
                        selectedTempIds,
                        tempDialog
                    )

                tempDialog.clearButton.setOnClickListener(ActionClickListener(10, selectedTempIds, rv, tempDialog))

                tempDialog.confirmButton.isEnabled = false

                // 状态数据
                val currentItems = Ref.ObjectRef<List<NoteBookSettings>>()
                currentItems.element = emptyList()
                val countMap = Ref.ObjectRef<Map<String, Int>>()
                countMap.element = emptyMap()

                // 适配器初始化
                val adapter = StyleOptionAdapter(
                    currentItems,
                    tempDialog,
                    cs,
                    tempDialog.accentColor,
                    tempDialog.contrastColor,
                    activity,
                    countMap,
                    scope,
                    selectedTempIds,
                )

                rv.adapter = adapter

                // The load job box starts unset and is shared by the observer and the show
                // listener.
                val loadJob = Ref.ObjectRef<Job>()

                val noteBookObserver = NoteBookSettingsObserver(
                    scope,
                    loadJob,
                    tempDialog,
                    currentItems,
                    countMap,
                    adapter,
                    rv,
                    root,
                    emptyLabelText,
                    selectedTempIds,
                    arrayOf<String>()
                )

                // The observer is registered on the database's invalidation tracker before the
                // dialog shows, and the dismiss listener receives it together with the scope.
                AppBridge.getDatabase().invalidationTracker.addObserver(noteBookObserver)

                tempDialog.setOnDismissListener(DismissListener(scope, 4, noteBookObserver))

                // 数据加载
                tempDialog.setOnShowListener(
                    DialogShowListener(
                        loadJob,
                        scope,
                        tempDialog,
                        currentItems,
                        countMap,
                        adapter,
                        rv,
                        root,
                        emptyLabelText,
                        selectedTempIds
                    )
                )

                // 动态更新标题
                val selectCount = selectedTempIds.size
                tempDialog.headerLeft.text =
                    tempDialog.context.getString(R.string.selected_notebook_count, selectCount)

                // Showing the dialog fires the show listener built above.
                tempDialog.show()
            }
        }
    }
}

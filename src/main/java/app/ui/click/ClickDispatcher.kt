/*
 * Routes clicks for many screens through one View.OnClickListener. actionId picks a branch, and
 * target and payload are cast to the types that branch expects, so a mismatched pairing fails with
 * a ClassCastException at click time rather than at construction. Most branches change a selection
 * or option on the target and then ask it to refresh, close a dialog and run a callback, or pass
 * payload to a listener held by target. Any id not matched explicitly falls to the last branch,
 * which expects a ThirdPartyImportMoodAdapter.
 */
package app.ui.click

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import kotlinx.coroutines.launch
import android.app.Dialog
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import com.lp.diary.time.lock.feature.editor.style.LocationChangeAction
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.editor.style.StyleOption
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import com.lp.diary.time.lock.feature.panel.sticker.StickerPageView
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.toolbar.FontNameEffect
import com.lp.diary.time.lock.feature.toolbar.ParagraphSpacingEffect
import com.lp.diary.time.lock.feature.toolbar.ToolBarIntObjectHolder
import com.lp.diary.time.lock.feature.panel.background.ColorBg
import com.ns.yc.yccustomtextlib.edit.EffectScope
import dev.obtafen.core.NotebookVideoAspectRatio
import app.notebook.filter.NotebookFilterView
import app.notebook.filter.RuleItem
import app.ui.SpinnerAdapter
import app.ui.SpinnerViewHolder
import app.notebook.ui.NotebookEditorView
import app.notebook.ui.PaperPalette
import app.notebook.ui.ExportViewModel
import app.mood2.MoodPagerAdapter
import app.textpanel.TextSizeItem
import app.textpanel.TextColorItem
import app.textpanel.TextPanelPage
import app.teltador.DialogOption
import app.teltador.DispatchingAction
import app.teltador.PickerBottomSheet
import app.mood.MoodData
import app.tag.TagAddNewItem
import app.tag.TagListAdapter
import app.diary.model.TagLab
import app.background.ColorContrastChecker
import app.onboarding.TextInputFragment
import app.tasks.DialogBinding
import app.backup.thirdparty.ThirdPartyImportMappingAdapter
import app.backup.thirdparty.ThirdPartyImportMappingRow
import app.backup.thirdparty.ThirdPartyImportMoodAdapter
import actions.ActionLambda
import tools.ToolsListener
import purchase.PurchaseCallback
import progress.ProgressTaskBlock
import weather.WeatherData
import weather.WeatherPagerAdapter

/**
 * Holds no mutable state; the three constructor values are fixed, so each instance serves exactly
 * one kind of click.
 */
class ClickDispatcher(val target: Any?, val actionId: Int, val payload: Any?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                // Debounce: a click goes through only if the stored interval has passed since the previous click.
                val now = System.currentTimeMillis()
                // The debounce state lives in view tags on target rather than in this listener, so
                // every listener on the same view shares it.
                val v = target as View
                // With no stored time the last click counts as 0, so the interval equals the
                // current epoch time and the first click passes.
                val lastClick = if (v.getTag(2131363829) != null) v.getTag(2131363829) as Long else 0L
                val interval = now - lastClick
                // With no stored cooldown, the -1 default lets every click through.
                val cooldownMs = if (v.getTag(2131363828) != null) v.getTag(2131363828) as Long else -1L
                val passed = interval >= cooldownMs
                // The time is stored even for a blocked click, so repeated tapping keeps pushing
                // the window forward. Example: cooldown 500 ms, clicks at 1000, 1300 and 1600: the
                // second is blocked, and the third is measured from 1300, so it is blocked too.
                v.setTag(2131363829, now)
                if (passed) {
                    (payload as Function1<Any?, Any?>).invoke(v)
                }
            }

            // A null item clears the whole selection. Otherwise the id is toggled: add returns
            // false when the id is already present, and the id is then removed instead.
            1 -> {
                val itemId = target as RuleItem?
                val dialog = payload as AttributeFilterSelectionView
                if (itemId == null) {
                    dialog.selectedIds.clear()
                } else {
                    if (!dialog.selectedIds.add(itemId.id)) {
                        dialog.selectedIds.remove(itemId.id)
                    }
                }
                dialog.notifySelectionChanged()
            }

            // Same toggle rule as branch 1, keyed by the string itself; the filters are then
            // rebuilt from the new selection.
            2 -> {
                val itemId = target as String?
                val dialog = payload as NotebookFilterView
                if (itemId == null) {
                    dialog.selectedIds.clear()
                } else if (!dialog.selectedIds.add(itemId)) {
                    dialog.selectedIds.remove(itemId)
                }
                NotebookFilterView.rebuildFilters(dialog)
            }

            3 -> {
                // -1 means the holder is no longer bound to an adapter position, so a click during
                // removal or rebinding is ignored.
                val adapterPos = (target as SpinnerViewHolder).bindingAdapterPosition
                if (adapterPos != -1) {
                    (payload as SpinnerAdapter).selectItem(adapterPos)
                }
            }

            4 -> {
                val dialog = target as NotebookEditorView
                // pageOptions is replaced by a copy in which only paperColor differs.
                dialog.pageOptions = dialog.pageOptions.copy(paperColor = (payload as PaperPalette).id)
                // The option rows re-mark the choices and the cover preview takes the new paper.
                dialog.refreshCards()
                dialog.updateCoverImage()
            }

            5 -> {
                val dialog = target as ExportViewModel
                dialog.options = dialog.options.copy(aspectRatio = payload as NotebookVideoAspectRatio)
                // The stored video is cleared before the preview request, so no video rendered
                // with the old aspect ratio is kept.
                dialog.videoFile = null
                dialog.requestPreview()
            }

            6 -> {
                // The haptic tick comes first, then the text is saved and binding is invoked only
                // if it is set.
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val fragment = target as TextInputFragment
                fragment.saveInput((payload as EditText).text.toString())
                fragment.binding?.invoke()
            }

            // The sheet is dismissed before the callback runs.
            7 -> {
                (target as BottomSheetDialog).dismiss()
                (payload as Function0<Any?>).invoke()
            }

            8 -> {
                (target as TagListAdapter).onSelectionChanged?.invoke(payload as TagAddNewItem)
            }

            9 -> {
                (target as MoodPagerAdapter).moodSource.invoke(payload as MoodData)
            }

            // Does nothing when the page has no tools listener.
            10 -> {
                (target as StickerPageView).toolsListener?.let {
                    (it as ToolsListener).dispatchEffect(ToolBarIntObjectHolder(15, EffectScope.ALL))
                }
            }

            11 -> {
                val colorItem = target as TextPanelPage
                val data = payload as TextColorItem
                val model = colorItem.stateModel
                // When stateModel is null, only the model update is skipped; the editor effect,
                // the contrast check and the list refresh still run.
                if (model != null) {
                    model.textColor = data.colorData.color
                }
                // parseColor gets the same string that was stored in the model; a malformed color
                // string throws IllegalArgumentException here.
                colorItem.toolsListener?.let {
                    (it as ToolsListener).dispatchEffect(com.lp.diary.time.lock.feature.toolbar.TextForegroundColorEffect(android.graphics.Color.parseColor(data.colorData.color), EffectScope.ALL))
                }
                // The background color is passed only when textStyle is a ColorBg; otherwise null
                // is passed.
                ColorContrastChecker.checkContrastAndWarn(
                    colorItem.context,
                    (colorItem.textStyle as? ColorBg)?.color,
                    data.colorData.color
                )
                // notifyDataSetChanged rebinds every color row.
                colorItem.colorAdapter?.notifyDataSetChanged()
            }

            // Same flow as branch 11 for size: the model stores the size as a Float, while the
            // editor receives the raw value.
            12 -> {
                val colorItem = target as TextPanelPage
                val data = payload as TextSizeItem
                val model = colorItem.stateModel
                if (model != null) {
                    model.textSize = data.sizeData.textSize.toFloat()
                }
                colorItem.toolsListener?.let {
                    (it as ToolsListener).editor.applyTextEffect(data.sizeData.textSize, EffectScope.ALL)
                }
                colorItem.sizeAdapter?.notifyDataSetChanged()
            }

            13 -> {
                val dialog = target as PhotoWallActivity
                // Both date bounds are cleared before the photos reload, and the dialog is
                // dismissed last.
                dialog.startTime = null
                dialog.endTime = null
                dialog.reloadPhotos()
                (payload as Dialog).dismiss()
            }

            14 -> {
                (target as PickerBottomSheet).dismiss()
                (payload as DialogOption).onClick.invoke()
            }

            15 -> {
                (target as BottomSheetDialog).dismiss()
                (payload as PurchaseCallback).cancel()
            }

            16 -> {
                // A new ActionLambda is created on each click and handed, with the binding and the
                // dialog, to handleImportDialog.
                val callback = ActionLambda(28)
                ThirdPartyImportFlowActivity.handleImportDialog(target as DialogBinding, payload as Dialog, callback)
            }

            17 -> {
                val holder = target as Dialog
                // Only a dialog that is still showing runs its action, so a second tap after
                // dismissal does nothing.
                if (holder.isShowing) {
                    holder.dismiss()
                    (payload as DialogAction).run.invoke()
                }
            }

            18 -> {
                // payload runs only while the panel's dialog is not locked; branches 22 to 24
                // apply the same lock check through LocationPickerPanel.
                if (!(target as StylePanel).dialog.isLocked) {
                    (payload as Function0<Any?>).invoke()
                }
            }

            19 -> {
                val panel = target as StylePanel
                val model = payload as StyleOption
                // Branches 19 to 21 all call toggleSelection, keyed by the option id, the payload
                // string and the tag name.
                panel.toggleSelection(model.id)
            }

            20 -> {
                val panel = target as StylePanel
                val model = payload as String
                panel.toggleSelection(model)
            }

            21 -> {
                val panel = target as StylePanel
                val model = (payload as TagLab).name
                panel.toggleSelection(model)
            }

            22 -> {
                val dialog = target as LocationPickerPanel
                if (!dialog.dialog.isLocked) {
                    (payload as SwitchButton).setChecked(true, true)
                }
            }

            23 -> {
                val dialog = target as LocationPickerPanel
                if (!dialog.dialog.isLocked) {
                    (payload as EditText).setText("")
                    (payload as EditText).requestFocus()
                }
            }

            24 -> {
                val dialog = target as LocationPickerPanel
                if (!dialog.dialog.isLocked) {
                    (payload as LocationChangeAction).invoke()
                }
            }

            25 -> {
                val activity = target as AppCompatActivity
                // Only a DiaryEditorActivity starts the task; a click from any other activity is
                // ignored.
                if (activity is DiaryEditorActivity) {
                    val dialog = payload as DiaryAttributeDialog
                    val task = DispatchingAction(dialog, 15, activity)
                    val onFinished = ActionLambda(25)
                    // The work runs in the activity's lifecycleScope, so it is cancelled when the
                    // activity is destroyed.
                    activity.lifecycleScope.launch(block = ProgressTaskBlock(task, activity, onFinished, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                }
            }

            26 -> {
                val adapter = target as WeatherPagerAdapter
                adapter.clickHandler.invoke(payload as WeatherData)
            }

            27 -> {
                val adapter = target as ThirdPartyImportMappingAdapter
                // Only the row's key reaches the listener, not the whole row.
                adapter.listener.invoke((payload as ThirdPartyImportMappingRow).key)
            }

            else -> {
                // Reached for any actionId that no branch above matches.
                val adapter = target as ThirdPartyImportMoodAdapter
                adapter.listener.invoke(payload as MoodData)
            }
        }
    }
}

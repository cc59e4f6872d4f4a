/*
 * Packs many unrelated one-argument callbacks into one Function1 class, so a single class can
 * serve as a lambda for many screens. The integer `caseId` picks the branch, and `captured` holds
 * the object the callback closes over. `invoke` receives the call-time argument and casts both to
 * the types that branch expects; a mismatch throws ClassCastException. Branches meant for side
 * effects return Unit, while the others return a Boolean predicate result, a formatted String, a
 * looked-up Bitmap or a migration list.
 */
package app.callbacks

import kotlinx.coroutines.launch
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.mine.MineCardOneView
import com.lp.diary.time.lock.feature.mine.Update2ProView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import app.theme.ThemeColors
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity
import app.datastore.JavaDataStorage
import app.dialog.IconWithTextDialogFragment
import app.dialog.ProgressDialogFragment
import app.notebook.filter.NotebookFilterData
import app.notebook.filter.RuleItem
import java.io.DataOutputStream
import app.callbacks2.SwitchableLiveData
import app.mine.HeadIconData
import app.mine.HeadIconSaveAction
import app.mine.MineFragment
import app.bridge2.MoodDataAccess
import app.notebook.ui.PreviewState
import app.notebook.ui.NotebookCalendarDialog
import app.notebook.ui.NotebookEditorView
import app.notebook.ui.NotebookPdfExportDialog
import app.notebook.ui.PageFlipView
import app.notebook.ui.PdfExportDialog
import app.notebook.ui.ProgressUpdateTask
import app.notebook.ui.TimelineFrameRenderer
import app.notebook.ui.VideoExportTask
import app.lock.callbacks.SecurityQuestionsDialog
import app.textpanel.TextPanelPage
import app.toast.ToastHelper
import policy.ChinaUserPolicy
import china.user.ChinaUserCoreInfo
import app.common.util.ColorResolver
import app.util5.AppUtils.Companion.setImageTint

/**
 * `caseId` is fixed at construction and never changes, so each instance always runs the same
 * branch; `captured` is never reassigned here, only cast on each call.
 */
class CallbackDispatcher(val caseId:Int,val captured:Any?): Function1<Any?, Any?> {

    override fun invoke(value:Any?): Any? {
        // An id with no listed branch, such as 29 or -1, falls to the final `else` and finishes an
        // ImagePreviewActivity.
        return when(caseId){
            // Ids 0, 23 and 24 throw IllegalStateException through `error`, so constructing a
            // dispatcher with them is only harmless if it is never invoked.
            0 -> error("tag 0: unreached, see CallbackDispatcherUnreached.kt")
            1-> {
                val activity = captured as DiaryPreviewActivity
                val anchor = value as ImageView
                // A null diary or null favoriteTime counts as 0, so only a positive timestamp
                // picks the first label resource.
                val favoriteTextRes = if ((activity.currentDiary?.favoriteTime ?: 0L) > 0L) 2131952376 else 2131952351
                // The six actions run PreviewActionLambda with selectors 5, 6, 7, 8, 1 and 2 in
                // that order, so reordering the list changes the sheet but not which selector each
                // label triggers.
                val actions = listOf(
                    DialogAction(activity.getString(favoriteTextRes), 2131230948, run = { PreviewActionLambda(activity, 5)() }),
                    DialogAction(activity.getString(2131952336), 2131230944, run = { PreviewActionLambda(activity, 6)() }),
                    DialogAction(activity.getString(2131952261), 2131230955, true, run = { PreviewActionLambda(activity, 7)() }),
                    DialogAction(activity.getString(2131952593), 2131230951, run = { PreviewActionLambda(activity, 8)() }),
                    DialogAction(activity.getString(2131951988), 2131230945, run = { PreviewActionLambda(activity, 1)() }),
                    DialogAction(activity.getString(2131952256), 2131230946, true, selected = null, run = { PreviewActionLambda(activity, 2)() })
                )
                AppDialogs.showActionSheet(activity, actions, anchor)
                Unit
            }
            2-> {
                val cardBg = value as MaterialCardView
                val activity = captured as ThemeDesignActivity
                val cardTopColor: ThemeColors? =
                        activity.themes.getOrNull((activity.binder.pager as com.zhpan.bannerview.BannerViewPager<*>).currentItem)
                cardTopColor?.let {
                    activity.useTheme(cardTopColor,cardBg)
                }
                Unit
            }
            3-> {
                val liveData = captured as SwitchableLiveData
                liveData.value = liveData.transform.apply(value)
                Unit
            }
            4->{
                val dialog = captured as IconWithTextDialogFragment
                val content = "IconWithTextDialogFragment btnSure iconWithTextDialogCallBack:" + dialog.callback
                // Logs the thread name and the callback reference before running it, so the log
                // shows whether the callback was null.
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "cloudTips")
                // The callback runs before `dismiss`, so it still sees the dialog attached; a null
                // callback only dismisses.
                dialog.callback?.run()
                dialog.dismiss()
                Unit
            }
            5->{
                ((captured as ProgressDialogFragment).state as app.dialog.CancelListener?)?.onCancel()
                Unit
            }
            6->{
                val success = value as Boolean
                val dataAccess = captured as MoodDataAccess
                val d = dataAccess.dialog as PdfExportDialog
                // Progress is cleared before `refreshUi`, so a visible dialog redraws without
                // progress; a hidden one only has the field reset.
                d.progress = null
                if (d.isShowing()) {
                    d.refreshUi()
                }
                if (success) {
                    // The toast follows the Boolean result: true shows the success message and
                    // false the error message.
                    ToastHelper.showSuccess(androidx.work.impl.model.f.k(2131952592), false)
                } else {
                    ToastHelper.showError(androidx.work.impl.model.f.k(2131952590), false)
                }
                Unit
            }
            7->{
                val dos = value as DataOutputStream
                // TIFF header, big-endian ("MM")
                dos.writeShort(19789)
                dos.writeShort(42)
                dos.writeInt(8) // IFD Offset

                // IFD
                dos.writeShort(1) // 1 Entry

                dos.writeShort(34665) // Exif IFD Tag
                dos.writeShort(4) // LONG
                dos.writeInt(1) // Count
                // The first IFD takes 2 bytes of count, 12 for the entry and 4 for the next-IFD
                // link, so it ends at 8+2+12+4 = 26, where the Exif IFD starts.
                dos.writeInt(26) // Offset data Exif IFD

                dos.writeInt(0) // End of IFD

                // Exif IFD
                dos.writeShort(1) // 1 Entry

                dos.writeShort(37510) // UserComment Tag
                dos.writeShort(7) // UNDEFINED
                val userCommentBytes = (captured as ByteArray)
                // Type 7 counts single bytes, so the count equals the array length.
                dos.writeInt(userCommentBytes.size) // count
                // The Exif IFD again takes 2+12+4 = 18 bytes, so the comment bytes begin at 26+18
                // = 44.
                dos.writeInt(44) // Offset

                dos.writeInt(0) // End of IFD

                // The raw bytes are written last, right at offset 44, so no padding may be
                // inserted between the sections above.
                dos.write(userCommentBytes)
                Unit
            }
            8->{
                val checkedItem = value as RuleItem
                // Matches only type-4 items whose id equals the captured item's id; any other type
                // is false even with an equal id.
                checkedItem.type == 4 && checkedItem.id == (captured as RuleItem).id
            }
            9->{
                val filterData = (value as RuleItem).data as? NotebookFilterData
                // Unfiled items are rejected even when their notebookId is in the set, and items
                // whose data is not NotebookFilterData are also false.
                filterData != null && !filterData.unfiled && (captured as Set<*>).contains(filterData.notebookId)
            }
            10->{
                val i = value as Int
                (captured as kotlinx.serialization.descriptors.SerialDescriptor).getElementName(i) + ": " + captured.getElementDescriptor(i).serialName
            }
            11->{
                val error = value as Throwable
                (captured as PageFlipView).failed?.invoke(false)
                Unit
            }
            12->{
                val editorView = captured as NotebookEditorView
                // `copy` keeps every other cover option and replaces only `imprintYear`; pending
                // actions run afterwards so they see the new year.
                editorView.coverOptions = editorView.coverOptions.copy(
                    imprintYear = value as Int
                )
                editorView.runPendingActions()
                Unit
            }
            13->{
                val noteId = value as String
                val dialog = captured as NotebookCalendarDialog
                if (dialog.isShowing) {
                    val lv = dialog.listView
                    // Only rows on screen are checked, using list positions as indexes into
                    // `rows`; off-screen rows are redrawn later anyway.
                    for (idx in lv.firstVisiblePosition..lv.lastVisiblePosition) {
                        val month = dialog.rows.getOrNull(idx)
                        if (month?.item?.entry?.id == noteId) {
                            // One match invalidates every visible view, and `break` prevents
                            // repeating it for a second matching row.
                            lv.invalidateViews()
                            break
                        }
                    }
                }
                Unit
            }
            14->{
                val notebookId = value as Int?
                val dialog = captured as NotebookPdfExportDialog
                // Generation starts only while the dialog is open and still on its settings step,
                // so a late callback cannot restart an export already past that step.
                if (dialog.isShowing && dialog.state == PreviewState.SETTINGS) {
                    dialog.startGeneration(notebookId)
                }
                Unit
            }
            // Returns the second part of the cached pair for this key, or null when the key is not
            // cached.
            15-> (captured as TimelineFrameRenderer).frameCache[value as String]?.second
            16-> {
                val progress = value as Double
                // A new scope on Main.immediate runs the update at once when already on the main
                // thread, and otherwise posts it there.
                val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main.immediate)
                scope.launch { ProgressUpdateTask(captured as VideoExportTask, progress).run() }
                Unit
            }
            // Returns null when the key is absent; a present value that is not a Bitmap throws
            // ClassCastException.
            17-> (captured as Map<*, *>)[value as String] as Bitmap?
            18->{
                (captured as SecurityQuestionsDialog).submitAnswers()
                Unit
            }
            19->{
                val pair = value as Pair<*, *>
                // A null first element falls back to the captured icon, and a null second element
                // to an empty string.
                val headIcon = pair.first as HeadIconData? ?: captured as HeadIconData
                val text = pair.second as String? ?: ""
                // The save runs in GlobalScope on the IO dispatcher, so it is not cancelled with
                // any screen.
                kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = HeadIconSaveAction(headIcon, text, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                Unit
            }
            20-> {
                val theme = value as ThemeColors
                val cardView = captured as MineCardOneView
                // The card gets the theme first; the four icons and four labels below all share
                // the theme's pressed color.
                theme.applyToCard(cardView.mViewBinding?.cardView)

                val pressedColor = theme.getPressedColor()
                cardView.mViewBinding?.firstIcon?.setImageTint(pressedColor)
                cardView.mViewBinding?.secondIcon?.setImageTint(pressedColor)
                cardView.mViewBinding?.thirdIcon?.setImageTint(pressedColor)
                cardView.mViewBinding?.fourthIcon?.setImageTint(pressedColor)
                cardView.mViewBinding?.firstLabel?.setTextColor(pressedColor)
                cardView.mViewBinding?.secondLabel?.setTextColor(pressedColor)
                cardView.mViewBinding?.thirdLabel?.setTextColor(pressedColor)
                cardView.mViewBinding?.fourthLabel?.setTextColor(pressedColor)
                Unit
            }
            21->{
                (captured as MineFragment).applyBackgroundColor(null)
                Unit
            }
            22-> {
                val userInfo = value as ChinaUserCoreInfo?
                val proView = captured as Update2ProView
                // A null user gets the same title as any user without the PhaseA1 (paying) policy.
                val targetTextRes = if (userInfo != null && userInfo.policy is ChinaUserPolicy.PhaseA1) {
                    2131952322
                } else {
                    2131952497
                }
                // With no binding the title stays unchanged, because the safe call skips the
                // assignment.
                proView.mViewBinding?.proText?.text =
                        androidx.work.impl.model.f.k(targetTextRes)
                Unit
            }
            23 -> error("tag 23: unreached, see CallbackDispatcherUnreached.kt")
            24 -> error("tag 24: unreached, see CallbackDispatcherUnreached.kt")
            25-> {
                val bgItem = value as BackgroundItem?
                if (bgItem != null) {
                    (captured as TextPanelPage).apply {
                        this.textStyle = bgItem

                        // Icon tint: the item's hex color, or the default color when missing or invalid
                        val colorStr = bgItem.curRecTextColor
                        val tintColor = when {
                            colorStr.isNullOrEmpty() -> {
                                ColorResolver.getColor(2131100632)
                            }
                            else -> {
                                // A bare value such as "FF0000" gains the prefix and becomes
                                // "#FF0000"; a value that already starts with "#" is used as is.
                                val hex = if (!colorStr.startsWith("#")) {
                                    "#$colorStr"
                                } else {
                                    colorStr
                                }
                                try {
                                    // `parseColor` throws IllegalArgumentException for text like
                                    // "#GG0000", and that case falls back to the default color
                                    // below.
                                    Color.parseColor(hex)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ColorResolver.getColor(2131100632)
                                }
                            }
                        }

                        mViewBinding?.icon1?.setImageTint(tintColor)
                        mViewBinding?.icon2?.setImageTint(tintColor)
                        mViewBinding?.icon3?.setImageTint(tintColor)
                        mViewBinding?.icon4?.setImageTint(tintColor)
                        mViewBinding?.icon5?.setImageTint(tintColor)

                        if (bgItem.isDark) {
                            // `mutate` gives this drawable its own state, so changing its color
                            // and alpha does not change other users of the same resource; both
                            // containers get separate instances.
                            val gdContext = resources.getDrawable(2131230877).mutate() as GradientDrawable
                            gdContext.setColor(ColorResolver.getColor(2131100728))
                            // An alpha of 8 out of 255 makes the dark-mode container fill only
                            // faintly visible.
                            gdContext.alpha = 8
                            mViewBinding?.container1?.background = gdContext

                            val gdEr = resources.getDrawable(2131230877).mutate() as GradientDrawable
                            gdEr.setColor(ColorResolver.getColor(2131100728))
                            gdEr.alpha = 8
                            mViewBinding?.container2?.background = gdEr
                        } else {
                            val gd = resources.getDrawable(2131230877) as GradientDrawable
                            // Alpha is set back to fully opaque, 255, for the light case.
                            gd.alpha = 255
                            mViewBinding?.container1?.background = gd

                            val gdEr = resources.getDrawable(2131230877) as GradientDrawable
                            gdEr.alpha = 255
                            mViewBinding?.container2?.background = gdEr
                        }
                    }
                }
                Unit
            }
            26-> {
                val ctx = value as Context
                val storageName = (captured as JavaDataStorage).name
                // DataStore's own SharedPreferencesMigration: all keys, its own should-run check and copy.
                listOf(androidx.datastore.preferences.SharedPreferencesMigration(ctx, storageName))
            }
            // Printing the collection itself in place of calling its `toString` avoids endless
            // recursion when a collection contains itself.
            27-> if (value === (captured as kotlin.collections.AbstractCollection<*>)) "(this Collection)" else value.toString()
            28-> {
                val entry = value as Map.Entry<*, *>
                val map = captured as kotlin.collections.AbstractMap<*, *>
                val key = entry.key
                val builder = StringBuilder()
                    .append(if (key === map) "(this Map)" else key.toString())
                    .append('=')
                val entryValue = entry.value
                builder.append(if (entryValue !== map) entryValue.toString() else "(this Map)").toString()
            }
            else->{
                (captured as ImagePreviewActivity).finish()
                Unit
            }
        }
    }
}

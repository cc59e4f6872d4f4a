/*
 * Routes callbacks from several screens through one function object: the index fixed at
 * construction picks the branch, and both the target and the callback argument are cast to the
 * types that branch expects, so a mismatch throws ClassCastException. The branches do the
 * following: show action sheets for a time-range spinner and for picture sharing; fill the tag
 * manager and tag picker lists from sorted TagLab lists; close a video preview; open a web page
 * from the About screen; or pass a dialog button click on to its action. Every branch that returns
 * gives back Unit, and the indexes without an action throw IllegalStateException through error().
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.core.CorruptionException
import app.dialog.DialogExtraAction
import app.bridge2.TemplateDao
import app.common.AppUtils
import app.diary.model.TagLab
import app.backup.thirdparty.ThirdPartyImportAnalysisProgress
import app.callbacks.PreviewActions
import app.util6.ErrorReporter
import app.calveno.CalveNoItemView
import app.tag.TagListItem
import app.timelock.ChallengeFragment
import app.bridge.ItemTransform
import databinding.ItemBinding
import app.theme.ThemeColors
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.web.SimpleWebActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.about.AboutActivity
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner
import com.lp.diary.time.lock.feature.summary.MultiComparator
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity

/**
 * Each instance keeps one index and one target for its whole life, and invoke may be called any
 * number of times; TimeLineDesignLayoutAction builds one with index 0 and a DialogExtraAction to
 * serve as a dialog button callback.
 */
class ActivityActionHandler(
    private val index: Int,
    private val target: Any,
) : Function1<Any?, Any?> {

    /**
     * The type of arg depends on the index: a Dialog for 0, a ConstraintLayout for 1, a List of
     * TagLab for 3 and 4, a View for 5, a TextView for 8 and a MaterialCardView for every other
     * index that has an action.
     */
    override fun invoke(arg: Any?): Any? {
        var showCheck = false

        when (index) {
            // Passes the button press on to the DialogExtraAction's onClick; the dialog itself is
            // neither dismissed nor changed here.
            0 -> {
                val dialog = arg as Dialog
                (target as DialogExtraAction).onClick.invoke()
                return Unit
            }

            1 -> {
                val layout = arg as ConstraintLayout
                val spinner = target as TimeRangeSpinner

                // If the spinner's context does not resolve to an Activity, no sheet is shown and
                // the click does nothing more.
                val activity = app.callbacks2.Closeables.findActivity(spinner.context)
                if (activity != null) {
                    // One action per DAY_INDICES entry, in that order. Entry 6 uses the
                    // longest-span label instead of spinner.getLabel; entries 3 and 6 start a new
                    // section; the entry equal to the spinner's selectedIndex is marked selected.
                    val actions = TimeRangeSpinner.DAY_INDICES.map { day ->
                        DialogAction(
                            label = if (day == 6) spinner.resources.getString(R.string.timebar_show_longest_span) else spinner.getLabel(day),
                            startsSection = day == 3 || day == 6,
                            selected = day == spinner.selectedIndex,
                            run = { PreviewActions(spinner, day, 2).invoke() }
                        )
                    }
                    // The clicked layout is handed to the sheet as its view; picking an entry runs
                    // PreviewActions with the spinner, that entry's day value and 2.
                    AppDialogs.showActionSheet(activity = activity, actions = actions, view = layout, width = 188, selectable = true)
                }
                return Unit
            }

            // Indexes 2, 6, 7, 9, 10 and 11 have no action in this handler, and calling it with
            // any of them throws IllegalStateException.
            2 -> error("tag 2: unreached, see ActivityActionHandlerUnreached.kt")

            // A null list throws NullPointerException at the !! below. After sorting, the first
            // tag's sortNum becomes selectedIndex; an empty list gives -1, a tagCount of 0 and an
            // empty list view.
            3 -> {
                val list = arg as List<TagLab>?
                val listSrt = list!!.sortedWith(MultiComparator(1))
                val firstTag = listSrt.firstOrNull()
                val sortNum = firstTag?.sortNum ?: -1
                val activity = target as TagLabMangerActivity
                activity.selectedIndex = sortNum

                // Each row keeps only the tag's name and uuid, in sorted order, and the capacity
                // is sized to the list so the array never grows.
                val items = ArrayList<TagListItem>(listSrt.size)

                for (next in listSrt) {
                    val name: String = next.name
                    val uuid: String = next.uuid
                    items.add(TagListItem(name, uuid))
                }
                // tagCount comes from the rows built, so it always equals the size of the sorted
                // list.
                activity.tagCount = items.size
                val binder = activity.binder
                binder.tagList.setData(items)
                return Unit
            }

            4 -> {
                // Same flow as index 3, but for the tag picker and sorted with MultiComparator(2).
                // The unsorted list first goes to the save tracker's lab map; if viewModel or
                // saveTracker is null that call is skipped, and a null list then throws
                // NullPointerException at the !! on the next line instead.
                val list = arg as List<TagLab>?
                AppUtils.viewModel?.saveTracker?.updateLabMap(list!!)
                val listComp = list!!.sortedWith(MultiComparator(2))
                val firstTag = listComp.firstOrNull()
                val sortNum = firstTag?.sortNum ?: -1
                val activity = target as TagLabPickerActivity
                activity.selectedIndex = sortNum
                val items = ArrayList<TagListItem>(listComp.size)
                for (next in listComp) {
                    items.add(
                            TagListItem(
                                    next.name,
                                    next.uuid
                            ))
                }
                activity.tagCount = items.size
                val binder = activity.binder
                binder.tagList.setData(items)
                return Unit
            }

            // Any click on the given View closes the video preview by finishing its activity.
            5 -> {
                val view = arg as View
                (target as VideoPreviewActivity).finish()
                return Unit
            }

            6 -> error("tag 6: unreached, see ActivityActionHandlerUnreached.kt")

            7 -> error("tag 7: unreached, see ActivityActionHandlerUnreached.kt")

            // The AboutActivity target is the starting context, and the page address is passed to
            // SimpleWebActivity under the URL key in the intent extras.
            8 -> {
                val view = arg as TextView
                val extras = W1_2.x(Pair("URL", "https://beian.miit.gov.cn/"))
                val context = target as AboutActivity

                context.startActivity(
                        Intent(
                            context,
                            SimpleWebActivity::class.java
                        ).putExtras(extras)
                )
                return Unit
            }

            9 -> error("tag 9: unreached, see ActivityActionHandlerUnreached.kt")

            10 -> error("tag 10: unreached, see ActivityActionHandlerUnreached.kt")

            11 -> error("tag 11: unreached, see ActivityActionHandlerUnreached.kt")

            else -> {
                // If withLogo is true, the second check is never evaluated. Otherwise
                // NativeLib.optimizeMemoryUsage runs only when shouldBypassInit returns true, and
                // both must be true to get the action sheet.
                val view = arg as MaterialCardView
                val activity = target as PicShareActivity
                if (activity.withLogo || (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.optimizeMemoryUsage())) {
                    // The sheet has two entries; picking one runs ItemTransform on the activity
                    // with that entry's own index, 28 or 29.
                    val arrayList = arrayListOf(
                            DialogAction(
                                    label = activity.getString(R.string.share_no_logo),
                                    icon = R.drawable.vector_wx_gift,
                                    run = { ItemTransform(28, activity).invoke() }
                            ),
                            DialogAction(
                                    label = activity.getString(R.string.share_to_wechat_file),
                                    icon = R.drawable.vector_wx_send_file,
                                    run = { ItemTransform(29, activity).invoke() }
                            )
                    )
                    AppDialogs.showActionSheet(activity = activity, actions = arrayList)
                } else {
                    // When the check fails, no share option is offered: a confirm dialog shows the
                    // share_with_logo_not_allow text, with CloudSwitchTask(27, activity) and
                    // LazyHomeProvider(21) as its remaining arguments.
                    AppDialogs.showConfirmDialog(
                            androidx.work.impl.model.f.k(
                                    R.string.share_with_logo_not_allow
                            ),
                            activity,
                            CloudSwitchTask(27, activity),
                            LazyHomeProvider(21)
                    )
                }
                return Unit
            }
        }
    }
}

/** The tag pickers' lists take the rows as TagItems (TagListItem is one). */
private fun com.lp.common.uimodule.search.TagSearchListView.setData(items: List<app.tag.TagItem>) = setItems(ArrayList(items))

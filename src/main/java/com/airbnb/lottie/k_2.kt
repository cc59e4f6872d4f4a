package com.airbnb.lottie

import android.content.Intent
import android.view.View
import androidx.core.view.ViewCompat
import app.databinding.CalendarBinding
import app.calveno.CalveNoItemView
import databinding.ChartHistoryTagNumBarItemBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.GoogleDriveSyncLauncher
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import com.lp.diary.time.lock.feature.chart.TagMoodNumBar
import com.lp.diary.time.lock.feature.dialog.MessageDialog
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import kotlin.jvm.internal.Ref

/**
 * The app's own posted tasks, one branch per tag; [target] is what the call site captured.
 */
class k_2(@JvmField val tag: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {
        when (tag) {
            // Login failed: the sync progress dialog is closed, as BackupSyncTask kind 0 does.
            7 -> {
                val controller = target as AlipanSyncController
                controller.progressDialog?.dismissAndDetach()
                controller.progressDialog = null
            }
            10 -> {
                val launcher = target as GoogleDriveSyncLauncher
                launcher.progressDialog?.dismissAndDetach()
                launcher.progressDialog = null
            }
            // The export ended (done or failed): its progress dialog is closed, as tags 7 and 10 do.
            9 -> (target as com.lp.diary.time.lock.feature.backup.ExportProgressController).finish()
            // Restores a collapsed calendar once the layout has been measured.
            13 -> (target as CalendarBinding).calendarLayout.shrink()
            // The charts' mood tab was picked: its list, sorted by count, is shown from its first
            // bar, whatever the weather list was scrolled to (as TaskRunnable tag 26 does).
            14 -> ((target as TagMoodNumBar).mViewBinding as ChartHistoryTagNumBarItemBinding?)?.list?.scrollToPosition(0)
            // The message dialog's window is attached: its insets are asked for again, as show() did before.
            17 -> ViewCompat.requestApplyInsets((target as MessageDialog).rootView)
            // The app is locked: the pattern lock screen is shown over the home screen.
            18 -> {
                val activity = target as HomeActivity
                activity.startActivity(Intent(activity, PatternLockActivity::class.java).putExtra("is_setting", false))
            }
            // The background page has been laid out: the entry's background becomes the page's
            // selection and its row, when in the group shown, is scrolled into view.
            19 -> {
                val page = target as com.lp.diary.time.lock.feature.panel.background.BgSelectPage
                val current = page.viewModel.contentObserver.value as com.lp.diary.time.lock.feature.panel.background.BackgroundItem?
                page.selectedBg = current
                val list = page.mViewBinding?.recyclerView
                val index = (list?.adapter as? com.drake.brv.BindingAdapter)?.models
                    ?.indexOfFirst { (it as com.lp.diary.time.lock.feature.panel.background.BgItem).bgParam.id == current?.id } ?: -1
                if (index >= 0) list?.scrollToPosition(index)
            }
            // The review sheet's padding changed: it is fitted to its content again, as its pre-draw listener does.
            21 -> {
                val review = target as DiaryReviewBottomSheet
                val sheet = review.dialog?.findViewById<View>(R.id.design_bottom_sheet) ?: return
                review.adjustSheetHeight(review.computeSheetHeight(), sheet, BottomSheetBehavior.from(sheet))
            }
            // A new to-do row gets the focus once it has been laid out.
            25 -> (target as CalveNoItemView).getTodoEditText()?.requestFocus()
            26 -> ((target as Ref.ObjectRef<*>).element as CalveNoItemView?)?.getTodoEditText()?.requestFocus()
            else -> throw UnsupportedOperationException(
                "k_2 tag $tag (${target?.javaClass?.name}): its body is not known from its call site"
            )
        }
    }
}

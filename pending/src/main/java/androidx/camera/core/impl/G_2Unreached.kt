/*
 * run switches on the integer tag a and casts the untyped fields b and c to whatever that tag
 * expects. Tag 14 stops work for a token through a handler, and tag 23 scrolls a NestedScrollView
 * toward a focused EditText. Tag 26 clears a stored place's snapshot and then runs a transaction
 * task, and tag 28 shows a themed dialog about duplicate snapshots. b and c are fixed at
 * construction, so if a value does not match the type its tag expects, run throws a
 * ClassCastException at the cast.
 */
package androidx.camera.core.impl

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.k_2
import androidx.media3.common.N_2
import androidx.media3.exoplayer.E_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.V_2
import androidx.media3.exoplayer.Y_2
import androidx.media3.exoplayer.Z_2
import androidx.media3.exoplayer.v_2
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.f
import androidx.work.impl.model.x_2
import app.background.CustomHomeBg
import callback.SyncCallback
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.GoogleDriveSyncLauncher
import com.lp.diary.time.lock.feature.backup.BaiduDriveSyncController
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TopicFragment
import com.lp.diary.time.lock.feature.topic.TopicGroupInfo
import com.lp.diary.time.lock.feature.topic.TopicPagerAdapter
import app.util6.ArchiveUtils
import app.util6.ErrorReporter
import app.dispatch4.AppUtils
import core.DatabaseHolder
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken as WorkToken
import app.dialog.DialogHelper
import dispatch.DispatchingListener
import cloud.alvania.DispatchingReceiver
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.dispatch5.MultiTypeHandler
import info.UtdidInfo
import layout.PreferenceFactory
import app.common.util.ColorResolver
import app.common.util.Request
import app.util3.TaskRunnable
import app.util.Helpers
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

// G_2.run app branches that no call site builds (tags 14, 23, 26, 28), moved verbatim (stay in
// pending); each names classes or members that exist nowhere.
private class G_2Unreached(@JvmField val b: Any?, @JvmField val a: Int, @JvmField val c: Any?) {
    fun run() {
        // Any tag other than 14, 23, 26 or 28 reaches the empty else branch and returns without
        // reading b or c.
        when (this.a) {
            14 -> {
                val utdidInfo = this.b as UtdidInfo
                // The handler is taken from utdidInfo and cast, so a handler of another type
                // throws here, before stopWork runs.
                val handler = utdidInfo.handler as MultiTypeHandler
                val token = this.c as WorkToken
                // The token is passed along with the fixed second argument 3.
                handler.stopWork(token, 3)
            }
            23 -> {
                val editText = (this.b as ViewGroup).findViewById<EditText>(2131362245)
                // Nothing scrolls unless this field holds focus at the moment run executes.
                if (editText.hasFocus()) {
                    // The delta is taken from the current scroll. For example, bottom = 900 and
                    // scrollY = 300 give a y delta of 600, and the x delta is the negated scrollX.
                    val bottom = editText.bottom
                    val nestedScrollView = this.c as NestedScrollView
                    // Arguments are given relative to the current scroll, aiming x at 0 and y at
                    // the focused field's bottom edge.
                    nestedScrollView.v(0 - nestedScrollView.getScrollX(), bottom - nestedScrollView.getScrollY(), false)
                }
            }
            26 -> {
                val locationRepository = this.b as LocationRepository
                val appDatabase = locationRepository.database
                // A missing place throws. A deleted place is left unchanged, but runTask still
                // runs afterwards.
                val place = appDatabase.locationDao().findById(this.c as String)
                    ?: throw IllegalArgumentException("Required value was null.")
                // The snapshot is replaced with an empty LocationSnapshot, and updatedAt always
                // ends up strictly greater than before. For example, an old value of 5000 with a
                // clock of 4000 gives 5001. addExact throws an ArithmeticException if the old
                // value is Long.MAX_VALUE.
                if (!place.isDeleted) {
                    appDatabase.locationDao().update(
                        place.copy(
                            snapshot = LocationSnapshot(),
                            updatedAt = maxOf(System.currentTimeMillis(), Math.addExact(place.updatedAt, 1L)),
                        )
                    )
                }
                // The TaskRunnable is built with tag 1, the repository and true, and it runs
                // inside a database transaction after the update step.
                appDatabase.runInTransaction(TaskRunnable(1, locationRepository, true))
            }
            28 -> {
                val activity = this.b as androidx.appcompat.app.AppCompatActivity
                // objArr holds the single format argument, the number of duplicate snapshots, and
                // Arrays.copyOf spreads it into getString's varargs.
                val objArr = arrayOfNulls<Any>(1)
                val duplicateSnapshotException = this.c as DuplicateSnapshotException
                objArr[0] = duplicateSnapshotException.duplicateSnapshotBeanList.size
                // If the resource is not found, str keeps its initial value and the dialog is
                // still shown.
                var str: String? = ""
                try {
                    str = AppUtils.context.resources.getString(2131953653, *Arrays.copyOf(objArr, 1))
                } catch (unused2: Resources.NotFoundException) {
                }
                // The dialog is skipped only when str is null after the lookup.
                if (str != null) {
                    val k = f.k(2131953654)
                    val transitionManager = ThemeTransitionManager.instance
                    // closeColor casts the current theme to ThemeColors directly, while
                    // closeBtnColor falls back to ThemeManager's theme when that cast fails. The
                    // close callback is an ActionDispatcher with tag 2 that carries the activity
                    // and the exception, and closeOnClick is left null.
                    DialogHelper.showCustomDialog(
                        activity = activity,
                        content = str,
                        okText = k,
                        closeColorStr = f.k(2131952029),
                        closeColor = (transitionManager.currentTheme() as ThemeColors).adjustColor((transitionManager.currentTheme() as ThemeColors).getBaseColor()),
                        btnYesText = f.k(2131952018),
                        closeBtnColor = (transitionManager.currentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()).getNavColor(),
                        closeCallback = ActionDispatcher(activity, 2, duplicateSnapshotException),
                        closeOnClick = null
                    )
                }
            }
            else -> {}
        }
    }
}

/*
 * Turns one single-argument callback type into many small handlers: the kind fixed at construction
 * picks a branch, and that branch casts the invoke argument and the stored receiver to the types
 * it expects before acting on them. The branches prune set-valued preferences to today, report
 * payment and premium-check results, show import progress and share the import guide, cycle the
 * calendar's item show type, post lists and values to view models, recolour chart views on a theme
 * change, and bind background and sync-error list rows. Several branches create the PrefsStore
 * singleton on demand before reading or writing it. The sync-error rows take their colours from
 * ThemeExtensions, which prefers the transition manager's theme.
 */
package app.diary.dispatch

import kotlinx.coroutines.cancel
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import app.backup.DiaryState
import kotlinx.coroutines.Job
import app.bridge.ItemTransform
import app.callbacks.PreviewActionLambda
import app.cloud.CloudFileItem
import com.bumptech.glide.Glide
import com.drake.brv.BindingAdapter
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.haibin.calendarview.ItemShowType
import com.lp.channel.china.pay.ChinaPaymentManager
import com.lp.common.uimodule.view.breath.BreatheView
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.backup.BackupActivityLambda
import com.lp.diary.time.lock.feature.backup.ExportAction
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.calendar.CalendarViewModel
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.chart.ChartViewModel
import com.lp.diary.time.lock.feature.chart.DiaryRecentRecordView
import com.lp.diary.time.lock.feature.chart.MoodTrackLayoutView
import com.lp.diary.time.lock.feature.chart.TodayInPastYearLayoutView
import com.lp.diary.time.lock.feature.dialog.DiaryDialogHelper
import com.lp.diary.time.lock.feature.editor.style.DiaryDateStyle
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings
import com.lp.diary.time.lock.feature.home.HomeActionRunnable
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.panel.bg.BgData
import com.lp.diary.time.lock.feature.panel.background.BgItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.panel.background.BitmapBg
import com.lp.diary.time.lock.feature.panel.background.ColorBg
import com.lp.diary.time.lock.feature.panel.background.GradientBg
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity
import com.lp.diary.time.lock.feature.summary.SummaryImageViewModel
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.databinding.CalendarBinding
import app.databinding.HomeBinding
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.diary.util2.DiaryUtils
import app.diary.sync.DiaryDraftSaver
import app.ad.DiaryEditorViewModel
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Objects
import app.diary.adapter.KeyManager
import layout.PreferenceFactory
import kotlin.math.roundToInt
import purchase.PurchaseCallback
import app.util6.ErrorReporter
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.diary.timeline.DiaryItem
import app.toast.ToastHelper
import app.util5.AppUtils.Companion.dpToPxFloat
import app.util5.AppUtils
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible
import app.util5.AppUtils.Companion.setVisibleOrGone
import app.common.util.AppContextProvider

/**
 * kind selects the branch, receiver carries what that branch acts on, and invoke's argument p is
 * the event value. Both casts are unchecked, so pairing a kind with the wrong receiver or argument
 * type fails with ClassCastException only when invoke runs.
 */
class LambdaDispatcher(
    val kind: Int,
    val receiver: Any?,
) : Function1<Any?, Any?> {
    /**
     * Most branches return Unit. Kind 3 returns null, kind 2 returns the readCloudSource result,
     * kind 5 returns whatever the chosen callback call yields, and kind 6 returns whether the file
     * is a regular file. Any kind outside 0 to 28 falls to the final branch, which needs p to be
     * an Int and receiver to be a TextView.
     */
    override fun invoke(p: Any?): Any? =
        when (kind) {
            // p is unboxed as a non-null Long before it is forwarded, so a null or non-Long
            // argument throws here and not inside the wrapped function.
            0 -> { val it = (p as Long); (receiver as Function1<Any?, Any?>).invoke(it); Unit }
            // The cast is to a non-null Diary, so a null emission throws instead of clearing the
            // saver's current diary.
            1 -> { (receiver as DiaryDraftSaver).currentDiary = (p as Diary); Unit }
            // The result of readCloudSource, built from the item and the receiver's transform,
            // goes back to the caller unchanged.
            2 -> { val it = p as CloudFileItem; DiaryUtils.readCloudSource(it, receiver as ItemTransform) }
            3 -> {
                // Keeps only today's value in every set-valued entry and stores how many entries were kept
                val store = p as MutablePreferences
                val keyManager = receiver as KeyManager
                // Worked example: three set entries, of which only one contains today's string,
                // leave one key holding exactly today and store a count of 1.
                var count = 0L
                for (entry in store.asMap().entries) {
                    // Entries whose values are not sets are left untouched, and only set-valued
                    // keys are rewritten or removed.
                    if (entry.value is Set<*>) {
                        @Suppress("UNCHECKED_CAST")
                        val key = entry.key as Preferences.Key<Set<String>>
                        val value = entry.value as Set<*>
                        // A set matches when it contains the formatDay string anywhere, whatever
                        // other values it also holds.
                        val today = keyManager.formatDay(System.currentTimeMillis())
                        if (value.contains(today)) {
                            // The new set starts empty, so adding today's string cannot return
                            // false and the duplicate check never throws here.
                            val set = HashSet<String>(1)
                            val element = Objects.requireNonNull(today)
                            if (!set.add(element)) {
                                throw IllegalArgumentException("duplicate element: " + element)
                            }
                            // The value written back is an unmodifiable one-element set, so
                            // nothing can change it through this reference.
                            store.set(key, Collections.unmodifiableSet(set))
                            count += 1L
                            continue
                        }
                        // A set that lacks today's string is dropped entirely rather than stored
                        // as an empty set.
                        store.remove(key)
                    }
                }
                val countKey = KeyManager.countKey
                // When no entry survives, the count key is removed instead of being stored as
                // zero.
                if (count == 0L) store.remove(countKey) else store.set(countKey, count)
                null
            }
            4 -> { val ok = p as Boolean
                // This branch only logs the premium check result, and nothing else reacts to it
                // here.
                Log.d("RealTimeMonitor", "Real-time Premium validation: " + ok)
                if (ok) Log.d("RealTimeMonitor", "\u2713 Real-time Premium validation successful") else Log.w("RealTimeMonitor", "\u2717 Real-time Premium validation failed")
                Unit }
            5 -> { val r = p as ChinaPaymentManager.ChinaPaymentResult
                // The same outcome handling as ChinaPaymentManager.purchaseProduct: 0 is a paid order.
                val callback = receiver as PurchaseCallback
                // A resultCode of 0 calls startCloudSync with a success text. Any other code calls
                // onFailure with the result's own message appended.
                if (r.resultCode == 0) callback.startCloudSync("Purchase successful") else callback.onFailure("Purchase failed: ${r.message}") }
            // The captured job is cancelled before the answer is computed, so it is cancelled even
            // when the file is not a regular file.
            6 -> { val f = p as File; (receiver as Job).cancel(); f.isFile }
            // The dialog is dismissed before the home action runs, so the action never runs behind
            // an open dialog.
            7 -> { val d = p as Dialog; d.dismiss(); (receiver as HomeActionRunnable).invoke(); Unit }
            // The ratio becomes a whole percentage, for example 0.456 gives 45.6, which rounds to
            // 46. postValue allows this call to come from a background thread.
            8 -> { val r = p as Double
                (receiver as ThirdPartyImportFlowActivity.ThirdPartyImportViewModel).progress.postValue((r * 100).roundToInt()); Unit }
            // Value 1 passes the suggested guide file name to the activity's launcher, and value 2
            // shares the guide through a chooser. Any other value does nothing.
            9 -> { val it = p as Int
                (receiver as ThirdPartyImportSourceActivity).run {
                    when (it) {
                        1 -> {
                            try {
                                launcher.launch("diary-import-guide.txt")
                            } catch (e: Exception) {
                                ToastHelper.showError(androidx.work.impl.model.f.k(2131953843), false)
                            }
                        }
                        2 -> {
                            try {
                                // The guide is written to a file first. FileProvider then builds a
                                // content URI using the package name as its authority, so a
                                // provider must be declared under that authority.
                                val file = writeImportGuideFile()
                                val uri = FileProvider.getUriForFile(this, packageName, file)
                                val intent = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    putExtra(Intent.EXTRA_TITLE, file.name)
                                    putExtra(Intent.EXTRA_SUBJECT, file.name)
                                    // ClipData together with FLAG_GRANT_READ_URI_PERMISSION gives
                                    // the receiving app read access to the URI. Without them the
                                    // share target could not open the file.
                                    clipData = ClipData.newUri(contentResolver, file.name, uri)
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                startActivity(Intent.createChooser(intent, getString(2131953844)))
                            } catch (e: Exception) {
                                ToastHelper.showError(androidx.work.impl.model.f.k(2131953843), false)
                            }
                        }
                    }
                }; Unit }
            10 -> { (p as FrameLayout)
                // The PrefsStore singleton is created from the application context on first use.
                // The same block repeats before the write below.
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                // A stored -1 means no type has been saved yet, so the app's default show type
                // becomes the starting point.
                val saved = PrefsStore.getInt(-1, "CALENDAR_ITEM_SHOW_TYPE")
                // Moves to the next show type: NORMAL -> PICTURE -> MOOD -> NORMAL
                var t: ItemShowType
                // Worked example: with nothing saved and a default of PICTURE, the code matches
                // PICTURE and t becomes MOOD.
                if (saved == -1) {
                    val code = AppContextProvider.defaultItemShowType().code
                    t = ItemShowType.NORMAL
                    if (code == t.code) {
                        t = ItemShowType.PICTURE
                    } else if (code == ItemShowType.PICTURE.code) {
                        t = ItemShowType.MOOD
                    } else {
                        // t stays NORMAL on this path, so MOOD, or any unmatched code, wraps back
                        // to NORMAL.
                        ItemShowType.MOOD.code
                    }
                } else {
                    t = ItemShowType.NORMAL
                    if (saved == t.code) {
                        t = ItemShowType.PICTURE
                    } else if (saved == ItemShowType.PICTURE.code) {
                        t = ItemShowType.MOOD
                    } else {
                        ItemShowType.MOOD.code
                    }
                }
                // The new type is set on the calendar view before the toast and the save, so the
                // toast names the type now in use.
                val calendarView = (receiver as CalendarBinding).calendarView
                calendarView.a.f.u = t
                calendarView.b.C()
                // t is only ever NORMAL, PICTURE or MOOD at this point, so the else branch cannot
                // be reached from this code.
                when (t) { ItemShowType.NORMAL -> ToastHelper.showSuccess(androidx.work.impl.model.f.k(2131952091), false)
                    ItemShowType.PICTURE -> ToastHelper.showSuccess(androidx.work.impl.model.f.k(2131952092), false)
                    ItemShowType.MOOD -> ToastHelper.showSuccess(androidx.work.impl.model.f.k(2131952090), false)
                    else -> throw NoWhenBranchMatchedException() }
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                // The code saved here becomes the starting point for the next toggle.
                PrefsStore.putInt(t.code, "CALENDAR_ITEM_SHOW_TYPE"); Unit }
            11 -> {
                // Each diary is paired with date info derived from its suitShowTime. A null list
                // throws at the !!, and setting value directly requires the main thread.
                val list = (p as List<Diary>?)!!.map { DiaryItem(it, DateTimeHelper.toDateInfo(Date(it.suitShowTime))) }
                (receiver as CalendarViewModel).resultLiveData.value = list; Unit }
            // The change is logged, and the list is published as it is, null included, unlike kind
            // 11, which rejects a null list.
            12 -> { (p as List<*>?).let{re->PreferenceFactory.logDebug(Thread.currentThread().getName(), ":日记list发生变化",
                    "ChartViewModel");(receiver as ChartViewModel).liveData.value = re as List<Diary>?}; Unit }
            13 -> { val s = p as ThemeColors
                with(receiver as DiaryRecentRecordView) {
                    // The card is recoloured first. The summary is rebound with the new colours
                    // only if one is already loaded, so with no summary only the card changes.
                    s.applyToCard(mViewBinding?.recentCard)
                    summaryData?.let { bindSummary(it, s) }
                }; Unit }
            14 -> { val s = p as ThemeColors
                with(receiver as MoodTrackLayoutView) {
                    s.applyToCard(mViewBinding?.cardView)
                    // The chart frame is re-tinted first. The data area is redrawn only when both
                    // the day map and the view model are present.
                    applyBackgroundColor(mViewBinding?.chartFrame, s.baseColor)
                    val records = diaryDayMap
                    if (records != null) {
                        val model = viewModel
                        if (model != null) {
                            // The full map is redrawn with the new colours only when both checks
                            // pass. Otherwise showMoodData is called with true on the same model.
                            if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.refreshDataMetrics()) {
                                applyDiaryMap(records, model, s, false)
                            } else {
                                viewModel?.let { showMoodData(true, it) }
                            }
                        }
                    }
                    mViewBinding?.headerText?.setBackgroundColor(s.toolbarColor)
                    mViewBinding?.subtitleText?.setTextColor(s.subtitleColor)
                    mViewBinding?.titleText?.setTextColor(s.rippleColor)
                }; Unit }
            15 -> { val s = p as ThemeColors
                with(receiver as TodayInPastYearLayoutView) {
                    // The view has one tinted frame and no title row of its own.
                    applyLayoutColor(mViewBinding?.layoutTopRight, s.baseColor)
                    // When the check fails, the sample (same-day) mode is shown instead of the cards.
                    if(ErrorReporter.getInstance().shouldBypassInit()&& NativeLib.updateLayoutParams()){updateSameDayMode(s, false)
                        layoutCards(s)}else updateSameDayMode(s, true)
                }; Unit }
            // The captured action runs only for true, and false is ignored.
            16 -> { if (p as Boolean) (receiver as () -> Any?).invoke(); Unit }
            17 -> {
                val it = p as Int
                // Value 1 opens PerActivity from the top activity with an empty extras bundle, and
                // value 2 runs the export action. Any other value does nothing.
                if (it != 1) {
                    if (it == 2) (receiver as ExportAction).invoke()
                } else {
                    val pairs = arrayOf<Pair<String, Any?>>()
                    PreferenceFactory.startActivityWithExtras(com.dylanc.longan.topActivity, PerActivity::class.java, W1_2.x(*pairs),
                        "Intent(this, T::class.java).putExtras(bundle)")
                }
                Unit
            }
            18 -> {
                // This works like kind 16, but the receiver is a PreviewActionLambda.
                if (p as Boolean) (receiver as PreviewActionLambda).invoke()
                Unit
            }
            // The order is the same as kind 7: dismiss the dialog first, then run the action.
            19 -> { val d = p as Dialog; d.dismiss(); (receiver as () -> Any?).invoke(); Unit }
            20 -> { val it = p as Int
                val action = receiver as BackupActivityLambda
                // The picked option maps to an input method: 1 gives MBK and 2 gives CLOUD_DIR.
                // Any other value invokes nothing.
                if (it != 1) {
                    if (it == 2) action.invoke(DiaryDialogHelper.InputMethod.CLOUD_DIR)
                } else {
                    action.invoke(DiaryDialogHelper.InputMethod.MBK)
                }; Unit }
            // The boolean is forwarded unchanged to the backup action.
            21 -> { (p as Boolean).let { (receiver as BackupActivityLambda).invoke(it) }; Unit }
            // The clicked TextView is only type-checked by the cast. The style's id is saved
            // first, and bumpVersion is called after it.
            22 -> {
                (p as TextView)
                val style = receiver as DiaryDateStyle
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                PrefsStore.putString("DIARY_DATE_STYLE_V1", style.id)
                DiaryPageStyleSettings.bumpVersion(); Unit
            }
            // postValue allows the timestamp to arrive from a background thread.
            23 -> { val value = p as Long
                (receiver as DiaryEditorViewModel).timestamp.postValue(value); Unit }
            // If the bottom bar has no BreatheView with this id, the safe call skips both starting
            // and stopping.
            24 -> { val v = p as Boolean
                (receiver as HomeBinding).bottomBar.findViewById<BreatheView>(com.lp.diary.time.lock.R.id.chrono_pulse)?.run {
                    // true sets a 2000 ms pulse between 30 and 40 dp, running from the current
                    // theme's base colour to white. Removing the task before posting it keeps only
                    // one pending run.
                    pulseTask.let { task -> if (v) { duration=2000L; minRadius=30.dpToPxFloat(); maxRadius=40.dpToPxFloat()
                            val current = ThemeTransitionManager.instance.getCurrentTheme()
                            val theme = if (current is ThemeColors) current else null
                            startColor=(theme ?: ThemeManager.defaultTheme()).baseColor
                            // false clears the animating flag, drops any pending run and hides the
                            // view.
                            endColor=Color.parseColor("#ffffff"); pulseHandler.removeCallbacks(task); pulseHandler.post(task) } else { animating=false; pulseHandler.removeCallbacks(task); this.setGone() } }
                }; Unit
            }
            25 -> { p as TextView
                // A null or empty URL opens the bundled long-text page with content type 2.
                // Otherwise the online page opens with POLICY_PREMIUM.
                val userAgreementUrl = ErrorReporter.getInstance().userAgreementUrl
                val activity = receiver as Activity
                when {
                    userAgreementUrl.isNullOrEmpty() -> activity.startActivity(Intent(activity, LocalLongTextPageActivity::class.java).apply { putExtra("KEY_CONTENT_TYPE", 2) })
                    else -> activity.startActivity(Intent(activity, OnlineLongTextPageActivity::class.java).apply { putExtra("CONTENT_TYPE", "POLICY_PREMIUM") })
                }; Unit
            }
            26 -> { val holder = p as BindingAdapter.BindingViewHolder
                holder.apply {
                val bgItem=c() as BgItem
                val bgView=itemView.findViewById<ImageView>(com.lp.diary.time.lock.R.id.capsule_wall_center_bg)
                val paper=itemView.findViewById<ImageView>(com.lp.diary.time.lock.R.id.watermark_view_placeholder)
                val bgParam=bgItem.bgParam
                // The watermark shows only for a non-null premium background while
                // shouldBypassInit is false. For example, a premium background with the bypass on
                // keeps it hidden.
                paper?.let { view -> view.setVisibleOrGone(!(bgParam==null||!bgParam.isPremium||ErrorReporter.getInstance().shouldBypassInit())) }
                // The old background and image are cleared first because a recycled row may still
                // hold another item's picture or colour. Gradient and null backgrounds are left
                // cleared.
                bgView?.run{background=null
                    setImageDrawable(null)
                    val page = receiver as BgSelectPage
                    when(bgParam) {
                        is ColorBg -> setBackgroundColor(Color.parseColor(bgParam.color))
                        is BitmapBg -> {
                            // An iconId takes priority over any path, and both are loaded
                            // center-cropped through Glide, tied to the page.
                            if(bgParam.iconId!=null) Glide.with(page).load(bgParam.iconId).centerCrop().into(this)
                            else {
                                val isWebp=bgParam.bitmapSourceType== BgData.BitmapSourceType.WEBP
                                var path=bgParam.path
                                if(isWebp && !path.startsWith("file:///android_asset/")) path="file:///android_asset/$path"
                                Glide.with(page).load(path).centerCrop().into(this)
                            }
                        }
                        is GradientBg -> {}
                        null -> {}
                        else -> throw NoWhenBranchMatchedException()
                    }; setOnClickListener(ActionClickListener(12,bgItem,page,holder)) }
            }; Unit
            }
            // The logging is the same as in kind 12, but the list is published to the summary
            // image view model, null included.
            27 -> { val t=(p as List<*>?); PreferenceFactory.logDebug(Thread.currentThread().getName(),":日记list发生变化", "ChartViewModel"); (receiver as SummaryImageViewModel).resultLiveData.value = t; Unit }
            28 -> { val p2=(p as BindingAdapter.BindingViewHolder)
                val s=p2.c() as SyncErrorBean
                with(p2) {
                    // Every colour is read from ThemeExtensions at bind time, so a row follows
                    // whichever theme is current when it is bound.
                    itemView.findViewById<MaterialCardView>(com.lp.diary.time.lock.R.id.cardView_item_bg).setCardBackgroundColor(ThemeExtensions.currentTheme().getSecondaryListColor(6))
                    val dateTime=itemView.findViewById<TextView>(com.lp.diary.time.lock.R.id.textview_diary_date)
                    dateTime?.run {
                        setTextColor(ThemeExtensions.currentTheme().subtitleColor)
                        val dateTimeFormat= DateTimeHelper.newDateFormat()
                        // The diary show time is formatted with a new formatter created for each
                        // bound row.
                        text=DateTimeHelper.formatTime(s.diaryShowTime,dateTimeFormat)
                    }
                    itemView.findViewById<TextView>(com.lp.diary.time.lock.R.id.diaryId)?.apply {
                        setTextColor(ThemeExtensions.currentTheme().dividerColorFaded)
                        text=s.uuid
                    }
                    itemView.findViewById<TextView>(com.lp.diary.time.lock.R.id.diaryErrorReason)?.apply {
                        setTextColor(ThemeExtensions.currentTheme().dividerColorFaded)
                        text=s.errorReason
                    }
                    itemView.findViewById<TextView>(com.lp.diary.time.lock.R.id.diaryRepairPlan)?.apply {
                        setTextColor(ThemeExtensions.currentTheme().dividerColorFaded)
                        text=s.errorRepairPlan
                    }
                    itemView.findViewById<MaterialCardView>(com.lp.diary.time.lock.R.id.delete_local_diary).setCardBackgroundColor(ThemeExtensions.currentTheme().baseColor)
                    itemView.findViewById<TextView>(com.lp.diary.time.lock.R.id.goto_repair).setTextColor(ThemeExtensions.currentTheme().rippleColor)
                }
                with(p2) {
                    // Only local errors show the delete card, with a debounced click handled by an
                    // ActionDispatcher of kind 17 that holds the bean and the activity. Other
                    // errors hide the card so a recycled row does not keep it.
                    if (s.isLocalError) {
                        (itemView.findViewById<View>(com.lp.diary.time.lock.R.id.delete_local_diary)).setVisible()
                        val deleteView = itemView.findViewById<View>(com.lp.diary.time.lock.R.id.delete_local_diary)
                        AppUtils.setDefaultDebouncedClick(deleteView, ActionDispatcher(s,17,receiver as SyncErrorHelpActivity))
                    } else {
                        (itemView.findViewById<View>(com.lp.diary.time.lock.R.id.delete_local_diary)).setGone()
                    }
                }; Unit }
            else -> { if ((p as Int)==0&&(receiver as TextView).visibility!=View.VISIBLE) receiver.setVisible(); if(p==1) DiaryState.errorLiveData.value = true; Unit }
        }
}

/** The theme shown by the rows of this file. */
private object ThemeExtensions {
    /** The transition manager's theme when it is a ThemeColors, else the current one. */
    fun currentTheme(): ThemeColors =
        ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
}

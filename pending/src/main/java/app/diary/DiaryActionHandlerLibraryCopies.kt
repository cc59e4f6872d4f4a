package app.diary

import access.AccessManager
import accessibility.ViewCommand
import accessibility.ViewCommandArguments
import android.content.res.Resources
import android.graphics.Typeface
import android.hardware.camera2.CameraDevice
import android.media.MediaCodec
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.c0_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.D_2
import androidx.media3.common.o_2
import androidx.media3.ui.I_2
import androidx.paging.A0_2
import androidx.paging.F1_2
import androidx.paging.I1_2
import androidx.paging.L1
import androidx.paging.g0_2
import androidx.work.impl.model.f
import androidx.work.impl.model.l_2
import backupstate.BackupCancelFlag
import binding.RootViewProvider
import app.common2.DateTimeHelper
import com.google.common.collect.s5_2
import com.google.common.collect.t5_2
import com.google.firebase.e_2
import com.litao.slider.NiftySlider
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.BackupSyncTask
import com.lp.diary.time.lock.feature.backup.ExportProgressController
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DiaryStatusCheckTask
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import com.lp.diary.time.lock.feature.timeline.DiarySyncTask
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.timeline.style.TimeLineLauncher
import diaryaction.DiaryActionListener
import dispatch.HintDispatcher
import cloud.alvania.MultiCloudDriveImpl
import drive.ValueHolder
import editor.EditorNavigator
import encode.DataEncoder
import font.FontLoadCallback
import futures.ResultCallback
import hint.HintAction
import inject.AppInstanceProvider
import inject.InstanceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import menu.MenuCallback
import naming.NameInputCallback
import app.callback2.PageLifecycleListener
import pool.ConnectionPoolCore
import preview.PreviewNavigator
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import recorder.RecorderErrorRelay
import registry.EncoderEntry
import relay.ProgressRelay
import scheduler.TaskQueueRunner
import sessions.SessionComponentResolver
import slider.SliderTouchListener
import app.tag.TagListItem
import app.tag.TagSelectionCallback
import app.tagtask.TagLabPickerSaveTask
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.toast.ToastHelper
import workcancel.CancelAllAction
import workerprogress.ProgressUpdate
import workimpl.WorkManagerCore
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

// Library internals (CameraX recorder futures and camera2 compat, Paging load states, Guava table column, DrawerLayout
// accessibility, AppCompat menu, Material text font, media3 track names, Firebase encoders and sessions, OkHttp pool)
// moved verbatim out of DiaryActionHandler: only kinds 2, 17, 19 and 24 are constructed.
private class DiaryActionHandlerLibraryCopies(val kind: Int, val target: Any?) : ResultCallback<Void>, c0_2, I_2, F1_2, ViewCommand, MenuCallback, FontLoadCallback, InstanceProvider {
    /**
     * The map is copied into a new HashMap and wrapped read-only. Later changes to the holder's
     * map do not show through target, and callers cannot modify it.
     */
    constructor(holder: ValueHolder) : this(
        13,
        Collections.unmodifiableMap(HashMap(holder.value as HashMap<Any?, Any?>)),
    )

    constructor(resources: Resources) : this(9, resources)

    constructor(device: CameraDevice) : this(
        6,
        androidx.camera.camera2.internal.compat.b_2(Objects.requireNonNull(device), null),
    )

    constructor(kind: Int) : this(kind, createTarget(kind))

    constructor(owner: g0_2, source: A0_2, retryEventBus: l_2) : this(10, source)

    override fun onError(error: Throwable) {
        val relay = target as RecorderErrorRelay
        // MediaCodec.CodecException is reported with code 1, and any other error with code 0.
        if (error is MediaCodec.CodecException) {
            (relay.listener as RecordingErrorListener).onRecordingError(1, error.message, error)
            return
        }
        (relay.listener as RecordingErrorListener).onRecordingError(0, error.message, error)
    }

    override fun onSuccess(result: Void?) {
        // no-op
    }

    override fun k(loadState: L1) {
        val holder = (target as A0_2).e
        // receiver is null when the load state is not an I1_2, and the action is sent anyway.
        val receiver = loadState as? I1_2
        val action = HintAction(4, loadState)
        (holder.value as HintDispatcher).send(receiver, action)
    }

    override fun apply(arg: Any?): Any? = ((target as s5_2).c as t5_2).d.column(arg)

    override fun perform(view: View, edge: ViewCommandArguments?): Boolean {
        val drawerLayout = target as DrawerLayout
        // Returns true only when the drawer was acted on, letting the command fall through
        // otherwise.
        if (DrawerLayout.j(view) && drawerLayout.g(view) != 2) {
            drawerLayout.b(view, true)
            return true
        }
        return false
    }

    override fun get() = SessionComponentResolver.resolve((target as AppInstanceProvider).get() as e_2)

    override fun onNavigationItemSelected(
        item: MenuBuilder,
        menuItem: MenuItem,
    ): Boolean = false

    override fun onMenuClosed(menu: MenuBuilder) {}

    override fun onTypefaceLoaded(typeface: Typeface) {
        val textHelper = target as com.google.android.material.internal.b_2
        if (textHelper.m(typeface)) {
            textHelper.i(false)
        }
    }

    fun findEncoder(dataClass: Class<*>): DataEncoder? {
        // Lookup holds this handler's lock while scanning the list. The first entry in list order
        // whose class is a supertype of dataClass wins, and null means none matched.
        synchronized(this) {
            val size = (target as ArrayList<*>).size
            for (index in 0 until size) {
                val entry = (target as ArrayList<*>)[index] as EncoderEntry
                if (entry.dataClass.isAssignableFrom(dataClass)) {
                    return entry.encoder
                }
            }
            return null
        }
    }

    /**
     * Track type comes from D_2.g on the MIME type. A result of -1 falls back to the codecs list,
     * then to width and height, then to channel count and G. If none of these apply, it stays -1
     * and only a language or label description is used.
     */
    fun describeTrack(format: o_2): String {
        var trackType = D_2.g(format.n)
        val channelCount = format.F
        val height = format.v
        val width = format.u
        if (trackType == -1) {
            val codecs = format.k
            // Infer the track type from the codecs when the MIME type does not give it.
            var videoMimeType: String? = null
            if (codecs != null) {
                val codecList = if (TextUtils.isEmpty(codecs)) {
                    emptyList()
                } else {
                    // Splitting on commas with surrounding whitespace removed turns " a , b" into
                    // ["a", "b"]. An empty string yields no codecs rather than one empty entry.
                    codecs.trim { it <= ' ' }.split(Regex("(\\s*,\\s*)"))
                }
                for (codec in codecList) {
                    val mimeType = D_2.c(codec)
                    if (mimeType != null && D_2.k(mimeType)) {
                        videoMimeType = mimeType
                        break
                    }
                }
            }
            if (videoMimeType == null) {
                var audioMimeType: String? = null
                if (codecs != null) {
                    val codecList = if (TextUtils.isEmpty(codecs)) {
                        emptyList()
                    } else {
                        codecs.trim { it <= ' ' }.split(Regex("(\\s*,\\s*)"))
                    }
                    for (codec in codecList) {
                        val mimeType = D_2.c(codec)
                        if (mimeType != null && D_2.h(mimeType)) {
                            audioMimeType = mimeType
                            break
                        }
                    }
                }
                // A codec passing D_2.h gives type 1. Otherwise a known width or height gives 2,
                // and a known channel count or G gives 1.
                trackType = if (audioMimeType == null) {
                    if (width != -1 || height != -1) {
                        2
                    } else if (channelCount == -1 && format.G == -1) {
                        -1
                    } else {
                        1
                    }
                } else {
                    1
                }
            } else {
                trackType = 2
            }
        }
        val resources = target as Resources
        val bitrate = format.j
        val description = if (trackType == 2) {
            joinNonEmpty(
                roleDescription(format),
                if (width != -1 && height != -1) resources.getString(2131952573, width, height) else "",
                if (bitrate != -1) resources.getString(2131952571, bitrate / 1E06f) else "",
            )
        } else if (trackType == 1) {
            joinNonEmpty(
                languageDescription(format),
                if (channelCount != -1 && channelCount >= 1) {
                    when (channelCount) {
                        1 -> resources.getString(2131952572)
                        2 -> resources.getString(2131952581)
                        6, 7 -> resources.getString(2131952583)
                        8 -> resources.getString(2131952584)
                        else -> resources.getString(2131952582)
                    }
                } else {
                    ""
                },
                if (bitrate != -1) resources.getString(2131952571, bitrate / 1E06f) else "",
            )
        } else {
            languageDescription(format)
        }
        // An empty description falls back to the language tag when it is not blank, else to a
        // fixed string. The result is never empty.
        if (description.isNotEmpty()) {
            return description
        }
        val language = format.d
        if (language != null && language.trim { it <= ' ' }.isNotEmpty()) {
            return resources.getString(2131952586, language)
        }
        return resources.getString(2131952585)
    }

    /**
     * Empty parts are skipped and the first non-empty part is taken as is. Each later part is
     * combined through the pair format, so ("", "A", "B") gives format("A", "B"), and all-empty
     * input gives "".
     */
    fun joinNonEmpty(vararg parts: String): String {
        var joined = ""
        for (part in parts) {
            if (part.isNotEmpty()) {
                joined = if (TextUtils.isEmpty(joined)) {
                    part
                } else {
                    (target as Resources).getString(2131952570, joined, part)
                }
            }
        }
        return joined
    }

    fun languageDescription(format: o_2): String {
        val language = format.d
        var displayName: String
        // "und" is treated the same as no language, so it never produces a display name.
        if (!TextUtils.isEmpty(language) && "und" != language) {
            val locale = Locale.forLanguageTag(language)
            val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
            displayName = locale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    // Uppercasing by code point rather than by char keeps a surrogate pair at the
                    // start of the name intact.
                    val offsetByCodePoints = displayName.offsetByCodePoints(0, 1)
                    displayName = displayName.substring(0, offsetByCodePoints).uppercase(displayLocale) +
                        displayName.substring(offsetByCodePoints)
                } catch (e: IndexOutOfBoundsException) {
                    // Keep the name as it is.
                }
            } else {
                displayName = ""
            }
        } else {
            displayName = ""
        }
        var description = joinNonEmpty(displayName, roleDescription(format))
        // The label is used only when neither the language nor the role flags produced text.
        if (TextUtils.isEmpty(description)) {
            val label = format.b
            description = if (!TextUtils.isEmpty(label)) label else ""
        }
        return description
    }

    fun roleDescription(format: o_2): String {
        val resources = target as Resources
        // Each set flag bit appends its own string in this fixed order. The 0x440 mask matches if
        // either of its two bits is set.
        var description = if ((format.f_2 and 2) != 0) {
            resources.getString(2131952574)
        } else {
            ""
        }
        val roleFlags = format.f_2
        if ((roleFlags and 4) != 0) {
            description = joinNonEmpty(description, resources.getString(2131952577))
        }
        if ((roleFlags and 8) != 0) {
            description = joinNonEmpty(description, resources.getString(2131952576))
        }
        if ((roleFlags and 0x440) != 0) {
            return joinNonEmpty(description, resources.getString(2131952575))
        }
        return description
    }

    companion object {
        /**
         * Kinds 8, 12 and 21 get their own fresh objects. Every other kind gets a DateTimeHelper,
         * which is what toString's kind 1 expects.
         */
        private fun createTarget(kind: Int): Any = when (kind) {
            8 -> AtomicInteger(0)
            12 -> ArrayList<Any?>()
            21 -> ConnectionPoolCore(TaskQueueRunner.shared)
            else -> {
                val cache = DateTimeHelper(12)
                HashMap<Any?, Any?>(0, 0.75f)
                LinkedHashSet<Any?>()
                cache
            }
        }
    }

}

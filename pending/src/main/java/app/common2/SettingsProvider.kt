package app.common2

import android.content.Context
import android.graphics.Path
import android.net.Uri
import android.os.Looper
import android.util.Log

import app.api.ApiRequest
import app.common.util.AppContextProvider
import app.cookie.CookieSpecFactory
import app.api.DriveRequest
import androidx.media3.extractor.ExtractorInput as ExtractorSource
import androidx.media3.extractor.SeekMap as SeekIndex
import androidx.media3.extractor.SeekMap.Unseekable as UnseekableIndex
import app.format.FormatSpec
import com.bumptech.glide.manager.Lifecycle as GlideLifecycle
import com.bumptech.glide.manager.RequestManagerTreeNode as RequestTreeNode
import com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory as RequestsFactory
import app.idprovider.IdObserver
import app.idprovider.PageSource
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.oaid.OaidProvider
import layout.PreferenceFactory as PrefsFactory
import app.profile.InstallCallback
import app.render.RenderSpec
import app.seek.PageSeeker
import app.settings.AppSettingsUtils
import app.state.ModeHolder
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as OnSwitchChangedListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task

import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.h3_2
import com.lp.common.uimodule.switcher.SwitchButton

import java.io.Serializable

class SettingsProvider(@JvmField val kind: Int, option: Boolean) : InstallCallback, TaskContinuation, OaidProvider,
    CookieSpecFactory, DriveRequest, OnSwitchChangedListener, RequestsFactory, PageSeeker, ApiRequest, FlagValueSource {

    constructor(kind: Int) : this(kind, false) {
        when (kind) {
            10 -> ModeHolder(1)
            else -> ValueProvider(null, false)
        }
    }

    constructor(
        renderSpec: RenderSpec,
        formatSpec: FormatSpec
    ) : this(7, false)

    override fun build(glide: com.bumptech.glide.Glide,
                                     lifecycle: GlideLifecycle, treeNode: RequestTreeNode, context: Context): com.bumptech.glide.RequestManager {
        val requests = com.bumptech.glide.RequestManager(glide, lifecycle, treeNode, context)
        return requests
    }

    override fun read(input: ExtractorSource): Long {
        // Always returns -1, whatever the input.
        return -1L
    }

    override fun createSeekIndex(): SeekIndex {
        // -9223372036854775807 is Long.MIN_VALUE + 1.
        return UnseekableIndex(-9223372036854775807L)
    }

    /**
     * Codes 6, 7 and 8 are logged as errors together with detail, which must then be a Throwable
     * or null. Every other code is logged at debug level, and unlisted codes such as 9 log an
     * empty message.
     */
    override fun reportInstallResult(code: Int, detail: Serializable?) {
        val s: String = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", s)
            return
        }
        Log.e("ProfileInstaller", s, detail as Throwable?)
    }

    override fun getHeaders(): Map<*, *> {
        return emptyMap<Any?, Any?>()
    }

    /**
     * The preference store is created on first use. The flag is then written to preferences and to
     * AppSettingsUtils.fastEditMode, so both hold the same value.
     */
    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = PrefsFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        PrefsStore.writeBoolean("FAST_EDIT_MODE", checked)
        AppSettingsUtils.fastEditMode = checked
    }

    override fun startSeek(position: Long) {
    }

    override fun onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * A null context, or a source that is not supported, gives null. A cached id is returned
     * without querying again.
     */
    override fun getOaid(context: Context?): String? {
        if (context != null) {
            PageSource.getInstance(context)
            if (PageSource.supported) {
                PageSource.getInstance(context)
                if (PageSource.supported) {
                    val cached = PageSource.oaid
                    if (cached != null) {
                        return cached
                    }
                    PageSource.queryId(0)
                    // The content observer is registered only once, because the field guards it.
                    // The id returned right after queryId may still be null.
                    if (PageSource.oaidObserver == null) {
                        val appContext = PageSource.appContext
                        val instance = PageSource.instance
                        val observer = IdObserver(null)
                        observer.helper = instance
                        observer.type = 0
                        PageSource.oaidObserver = observer
                        appContext.contentResolver
                            .registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                                true, PageSource.oaidObserver)
                    }
                    return PageSource.oaid
                }
            }
        }
        return null
    }

    override fun getPath(): String {
        return "adrive/v1.0/user/getSpaceInfo"
    }

    /**
     * Whatever the result, the task always resolves to TRUE.
     */
    override fun then(result: Any?): ResultTask {
        result as Void?
        return W1_2.I(java.lang.Boolean.TRUE)
    }

    override fun toString(): String {
        return when (kind) {
            16 -> "Adobe XMP Core 5.1.0-jc003"
            else -> super.toString()
        }
    }

    /**
     * The result type depends on kind: Boolean for 24, Long for 20 and 23, and Int for every other
     * kind, with toInt keeping only the low 32 bits.
     */
    override fun getFlagValue(): Any {
        return when (this.kind) {
            19 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.k0.b() as Long).toInt()
            }
            20 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.R.b() as Long
            }
            21 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.s0.b() as Long).toInt()
            }
            22 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.q.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.Z.b() as Long
            }
            24 -> {
                FlagRegistry.registeredFlags
                f3_2.b.a.a as g3_2
                h3_2.a.b() as Boolean
            }
            else -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.n0.b() as Long).toInt()
            }
        }
    }

    /**
     * These are shared instances, one per kind from 19 to 25. Kind 25 uses the else branch of get.
     */
    companion object {
        @JvmField
        val intSourceB = SettingsProvider(19, false)

        @JvmField
        val intSourceC = SettingsProvider(20, false)

        @JvmField
        val intSourceD = SettingsProvider(21, false)

        @JvmField
        val intSourceE = SettingsProvider(22, false)

        @JvmField
        val intSourceF = SettingsProvider(23, false)

        @JvmField
        val intSourceG = SettingsProvider(24, false)

        @JvmField
        val intSourceH = SettingsProvider(25, false)

        @JvmStatic
        fun createLine(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // On a thread without a Looper, myLooper() is null, so this returns false.
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }
}

// The continuation of a Play services task: any result continues as a task resolved to a Boolean.
private typealias TaskContinuation = SuccessContinuation<Any?, Boolean>

private typealias ResultTask = Task<Boolean>

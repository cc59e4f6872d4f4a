// Library copies moved verbatim out of SettingsProvider. The tree
// builds SettingsProvider as the fast-edit switch listener (12), as a plain instance (26) and as
// flag sources; these members copy library internals that nothing reaches: Glide's request
// manager factory (build), media3's Ogg page seeker (read, createSeekIndex, startSeek),
// ProfileInstaller's diagnostics callback (reportInstallResult, onDiagnostic), the vivo OAID
// SDK reader (getOaid), Play services task continuation (then), drive request headers/path and
// the kind/spec constructors. The original class header is kept below. Stays in pending.
package app.common2

import android.content.Context
import android.net.Uri
import android.util.Log
import app.api.ApiRequest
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
import app.oaid.OaidProvider
import app.profile.InstallCallback
import app.render.RenderSpec
import app.seek.PageSeeker
import app.state.ModeHolder
import com.google.android.gms.internal.measurement.W1_2
import java.io.Serializable
import app.measurement.FlagValueSource
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as OnSwitchChangedListener

private class SettingsProviderLibraryCopies(@JvmField val kind: Int, option: Boolean) : InstallCallback, TaskContinuation, OaidProvider,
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

}

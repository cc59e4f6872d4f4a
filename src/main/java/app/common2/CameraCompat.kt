/*
 * Implements several callback interfaces in one class, and its flag reads depend on the integer
 * kind fixed at construction. The companion holds shared instances for kinds 18 to 25, and
 * getFlagValue switches on kind to read and cast one value. The class also lazily creates and
 * caches the AppDatabase under a class lock. It stores the date-recognition switch in PrefsStore
 * and copies it into AppSettingsUtils. For media extractors and retrievers it passes only an
 * AssetFileDescriptor's byte range; the remaining lifecycle and progress callbacks do nothing.
 */
package app.common2

import kotlinx.coroutines.launch
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import app.china.DelayedDeepValidationTask
import app.diary.content.DiarySyncRepository
import app.util.TaskRunnable
import app.measurement.FlagRegistry
import app.common2.PrefsStore as PreferenceStore
import app.progress2.ProgressDetail
import app.settings.AppSettingsUtils
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.P3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.Q3_2
import com.google.android.gms.internal.measurement.R3_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W2_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.Y2_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.t3_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.database.AppDatabase
import java.io.IOException
import kotlin.jvm.internal.Ref.FloatRef
import layout.PreferenceFactory
import app.measurement.FlagValueSource
import app.progress2.ProgressListener
import video.MediaSourceInitializer

class CameraCompat(@JvmField val kind: Int) :
    ProgressListener, FlagValueSource, SwitchButton.OnCheckedChangeListener,
    MediaSourceInitializer
{
    // Both arguments are ignored, so the result always has kind 16, which getFlagValue sends to
    // its else branch.
    constructor(f1: Float, ref : FloatRef) : this(16)

    // One shared instance per kind from 18 to 25; kind 25 has no branch of its own and is read by
    // the else branch of getFlagValue.
    companion object {
        @JvmField
        val FLAG_18 = CameraCompat(18)
        @JvmField
        val FLAG_19 = CameraCompat(19)
        @JvmField
        val FLAG_20 = CameraCompat(20)
        @JvmField
        val FLAG_21 = CameraCompat(21)
        @JvmField
        val FLAG_22 = CameraCompat(22)
        @JvmField
        val FLAG_23 = CameraCompat(23)
        @JvmField
        val FLAG_24 = CameraCompat(24)
        @JvmField
        val FLAG_25 = CameraCompat(25)

    }

    // Returns the cached AppDatabase.instance when set. Otherwise AppDatabase.getInstance builds
    // "locktime_database" with all migrations and the uuid trigger callback and caches it; the
    // pending diary directories are then recovered once.
    fun getDatabase(context: Context): AppDatabase {
        // 检查缓存的实例
        val instance = AppDatabase.instance
        if (instance != null) {
            return instance
        }
        // 使用同步块确保线程安全
        return synchronized(CameraCompat::class.java) {
            val cached = AppDatabase.instance
            if (cached != null) {
                // Because synchronized is inline, this return leaves getDatabase directly, so a
                // thread that waited on the lock reuses the database another thread built instead
                // of building a second one.
                return cached
            }
            val database = AppDatabase.getInstance(context)
            val diarySyncRepository = DiarySyncRepository(database)
            // Reached only when both checks found no cached instance; the TaskRunnable wrapping
            // the repository runs inside one transaction of the new database before it is
            // returned.
            database.runInTransaction(TaskRunnable(24, diarySyncRepository))
            database
        }
    }

    // Lifecycle, session and value callbacks in this class are no-ops.
    fun onStart() {

    }

    fun onSessionCreated(sessionId: String) {

    }

    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        // Preferences are assigned before instance, so once instance is non-null the store already
        // has its backing preferences.
        if (PreferenceStore.instance == null) {
            val context = AppUtils.context
            val store = PreferenceStore(17)
            PreferenceStore.preferences =
                PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
            PreferenceStore.instance = store
        }
        // The in-memory AppSettingsUtils.recognize_date is set right after the write, so it
        // matches the stored RECOGNIZE_DATE value.
        PreferenceStore.putBoolean("RECOGNIZE_DATE", isChecked)
        AppSettingsUtils.recognize_date = isChecked
    }

    fun launchValidation() {
        // Each call creates a new MainScope, so the task is constructed on the main dispatcher;
        // any work it does comes from its constructor.
        kotlinx.coroutines.MainScope().launch { DelayedDeepValidationTask() }
    }

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, src: Any) {
        // A source that is not an AssetFileDescriptor fails here with ClassCastException; passing
        // startOffset and length limits reading to the asset's range inside the shared file rather
        // than the whole file.
        val descriptor = src as AssetFileDescriptor
        extractor.setDataSource(
            descriptor.fileDescriptor, descriptor.startOffset,
            descriptor.length
        )
    }

    fun onReset() {

    }

    fun onValue(value: Any) {

    }

    override fun setRetrieverSource(
        retriever: MediaMetadataRetriever,
        source: Any
    ) {
        // Same cast and byte range as setExtractorSource, so both media readers see identical data
        // for one descriptor.
        val descriptor = source as AssetFileDescriptor
        retriever.setDataSource(
            descriptor.fileDescriptor, descriptor.startOffset,
            descriptor.length
        )
    }

    // Progress updates are ignored.
    override fun onProgressDetail(
        build: Float,
        detail: ProgressDetail
    ) {

    }

    override fun onProgress(
        value: Float
    ) {

    }

    override fun getFlagValue(): Any? {
        // Each branch returns only its last expression; the earlier reads and discarded casts run
        // first, and a cast throws ClassCastException when the stored value has another type.
        // Kinds 18, 24 and the rest yield Boolean, 20 to 22 Long, and 19 and 23 Int.
        return when (kind) {
            18 -> {
                W2_2.b.a.a as X2_2
                Y2_2.a.b() as Boolean // Boolean
            }
            // toInt keeps only the low 32 bits, so a stored 4294967297L would be returned as 1.
            19 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                (S2_2.r.b() as Long).toInt() // Int
            }
            20 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.I.b() as Long // Long
            }
            21 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.m.b() as Long // Long
            }
            22 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                S2_2.d0.b() as Long // Long
            }
            23 -> {
                FlagRegistry.allFlags
                Q2_2.b.get()
                (S2_2.X.b() as Long).toInt() // Int
            }
            24 -> {
                FlagRegistry.allFlags
                P3_2.b.a.a as Q3_2
                R3_2.a.b() as Boolean // Boolean
            }
            else -> {
                // Kind 25, kind 16 from the secondary constructor and any other kind land here,
                // and like kind 18 this branch does not read FlagRegistry.allFlags.
                r3_2.b.a.a as s3_2
                t3_2.a.b() as Boolean // Boolean
            }
        }
    }
}

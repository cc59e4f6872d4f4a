package app.common2

import kotlinx.coroutines.launch
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.CamcorderProfile
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import androidx.camera.core.featuregroup.impl.UseCaseType
import androidx.camera.core.impl.CameraInfoInternal
import androidx.paging.N_2
import app.camera.feature.CameraFeature
import app.china.DelayedDeepValidationTask
import app.diary.content.DiarySyncRepository
import app.editor.EditorHost
import app.feature.ResolvedFeatureGroup
import app.feature.UseCaseTypeResolver
import app.feature.UseCaseUtils
import app.feature2.SupportedFeatureGroup
import app.feature2.UnsupportedFeatureGroup
import app.feature2.UnsupportedUseCase
import app.feature2.UseCaseMissing
import app.image.option.OptionUpdater
import app.util.TaskRunnable
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.measurement.TagController
import app.model.ModelListener
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import purchase.RestorePurchaseCallback
import app.sensor.ClearListener
import app.settings.AppSettingsUtils
import app.stabilization.EisFeature
import app.stabilization.OisFeature
import stabilization.StabilizationFeature
import app.stabilization.StabilizationFeatureOption
import crypto.request.ValueSink
import app.util5.AppUtils
import app.util7.EvInfo
import androidx.camera.core.UseCase
import app.util7.VideoUseCase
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
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.database.AppDatabase
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.NoWhenBranchMatchedException
import kotlin.jvm.internal.Ref.FloatRef
import layout.PreferenceFactory
import org.apache.http.j_2
import text.TextProvider
import video.MediaSourceInitializer

/**
 * kind selects the getValue branch. The float constructor ignores both arguments and always uses
 * kind 16.
 */
class CameraCompat(@JvmField val kind: Int) :
    j_2, OptionUpdater, ClearListener, EditorHost, RestorePurchaseCallback,
    ModelListener, ValueSink, ProgressListener, TextProvider, FlagValueSource, SwitchButton.OnCheckedChangeListener,
    MediaSourceInitializer
{
    constructor(f1: Float, ref : FloatRef) : this(16)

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

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun resolveFeatureGroup(cameraInfo: CameraInfoInternal, sessionConfig: N_2): ResolvedFeatureGroup? {
            val featureCombinationQuery = TagController(7, cameraInfo)
            w1_2.k("ResolvedFeatureGroup", "resolveFeatureGroup: sessionConfig = $sessionConfig, lensFacing = ${cameraInfo.lensFacing}")

            val requiredFeatures = sessionConfig.e as Set<CameraFeature>
            val preferredFeatures = sessionConfig.f_2 as List<CameraFeature>
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) return null
            require(requiredFeatures.isNotEmpty() || preferredFeatures.isNotEmpty()) {
                "Must have at least one required or preferred feature"
            }

            val useCases = sessionConfig.g_2 as List<UseCase>
            // An EvInfo use case is what lets a StabilizationFeatureOption be resolved. The error
            // for its absence names IMAGE_CAPTURE.
            val isBound   = useCases.any { it is EvInfo }
            // OIS, EIS and StabilizationFeature need a VideoUseCase or a use case that
            // UseCaseUtils marks as a feature use case.
            val videoUseCase  = useCases.any { it is VideoUseCase || UseCaseUtils.isFeatureUseCase(it) }

            // The first unsupported use case or missing use case decides the outcome.
            val statusCheck: Any = run {
                // Use cases are checked before features. An undefined use case is therefore
                // reported first, even if required features also lack their use cases.
                for (useCase in useCases) {
                    if (UseCaseTypeResolver.resolveType(useCase) == UseCaseType.UNDEFINED) {
                        return@run UnsupportedUseCase(useCase)
                    }
                }

                for (feature in requiredFeatures) {
                    if (feature is StabilizationFeatureOption) {
                        if (!isBound) {
                            return@run UseCaseMissing(UseCaseType.IMAGE_CAPTURE.toString(), feature)
                        }
                    } else if (feature is OisFeature || feature is EisFeature || feature is StabilizationFeature) {
                        if (!videoUseCase) {
                            return@run UseCaseMissing(
                                "${UseCaseType.PREVIEW} or ${UseCaseType.VIDEO_CAPTURE}", feature
                            )
                        }
                    }
                }

                featureCombinationQuery.resolve(
                    sessionConfig,
                    preferredFeatures.filter { isBound || it !is StabilizationFeatureOption },
                    0,
                    emptyList(),
                )
            }

            // Only a SupportedFeatureGroup yields a result. Every other status becomes an
            // IllegalArgumentException whose message names the missing or unsupported part.
            return when (statusCheck) {
                is SupportedFeatureGroup -> statusCheck.highlight.also { feature ->
                    w1_2.k("ResolvedFeatureGroup", "resolvedFeatureGroup = $feature")
                }
                is UnsupportedFeatureGroup -> throw IllegalArgumentException("Feature group is not supported")
                is UnsupportedUseCase -> throw IllegalArgumentException("${statusCheck.unsupportedUseCase} is not supported")
                is UseCaseMissing -> throw IllegalArgumentException(
                    "${statusCheck.requiredUseCases} must be added for ${statusCheck.featureRequiring}"
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }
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
        return synchronized(this) {
            val database = AppDatabase.getInstance(context)
            val diarySyncRepository = DiarySyncRepository(database)
            database.runInTransaction(TaskRunnable(24, diarySyncRepository))
            database
        }
    }

    override fun onStart() {

    }

    override fun onSessionCreated(sessionId: String) {

    }

    override fun getProfile(quality: Int, profile: Int): CamcorderProfile {
        return CamcorderProfile.get(quality, profile)
    }

    // The PreferenceStore singleton is created on first use. RECOGNIZE_DATE and
    // AppSettingsUtils.enabled are always set to the same value.
    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        if (PreferenceStore.instance == null) {
            val context = AppUtils.context
            val store = PreferenceStore(17)
            PreferenceStore.preferences =
                PreferenceFactory.open(0, context.applicationContext, context.packageName, "_preferences")
            PreferenceStore.instance = store
        }
        PreferenceStore.putBoolean("RECOGNIZE_DATE", isChecked)
        AppSettingsUtils.enabled = isChecked
    }

    override fun hasProfile(quality: Int, profile: Int): Boolean {
        return CamcorderProfile.hasProfile(quality, profile)
    }

    override fun launchValidation() {
        kotlinx.coroutines.MainScope().launch(block = DelayedDeepValidationTask(2, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    override fun update(
        input: ByteArray,
        output: Any,
        digest: MessageDigest
    ) {

    }

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, src: Any) {
        // src must be an AssetFileDescriptor, or a ClassCastException is thrown. The start offset
        // and length limit reading to the asset's own slice of the descriptor, which can point
        // into a larger packed file.
        val descriptor = src as AssetFileDescriptor
        extractor.setDataSource(
            descriptor.fileDescriptor, descriptor.startOffset,
            descriptor.length
        )
    }

    override fun onReset() {

    }

    override fun onValue(value: Any) {

    }

    override fun setRetrieverSource(
        retriever: MediaMetadataRetriever,
        source: Any
    ) {
        // Same contract as setExtractorSource: only an AssetFileDescriptor is accepted, and only
        // its offset-and-length slice is read.
        val descriptor = source as AssetFileDescriptor
        retriever.setDataSource(
            descriptor.fileDescriptor, descriptor.startOffset,
            descriptor.length
        )
    }

    override fun onProgressDetail(
        build: Float,
        detail: ProgressDetail
    ) {

    }

    override fun onProgress(
        value: Float
    ) {

    }

    // Kinds 18 and 24 and the else branch return a Boolean. Kinds 19 and 23 narrow a Long to Int
    // with toInt(). Kinds 20, 21 and 22 return a Long. The else branch also covers kinds 16 and
    // 25.
    override fun getFlagValue(): Any? {
        return when (kind) {
            18 -> {
                W2_2.b.a.a as X2_2
                Y2_2.a.b() as Boolean // Boolean
            }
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
                r3_2.b.a.a as s3_2
                t3_2.a.b() as Boolean // Boolean
            }
        }
    }
}

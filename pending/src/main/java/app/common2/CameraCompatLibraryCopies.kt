// Library copies moved verbatim out of CameraCompat. The tree
// builds CameraCompat as the date-recognition switch listener (12), a download progress listener
// (the (Float, FloatRef) constructor), a value sink (15) and flag sources (18-25); these parts copy
// library internals that nothing reaches: CameraX's feature-group resolution
// (resolveFeatureGroup) and encoder profile provider (getProfile, hasProfile) and Glide's option
// cache-key updater (update). The original class header is kept below. Stays in pending.
package app.common2

import android.media.CamcorderProfile
import androidx.camera.core.featuregroup.impl.UseCaseType
import androidx.camera.core.impl.CameraInfoInternal
import androidx.paging.N_2
import app.camera.feature.CameraFeature
import app.editor.EditorHost
import app.feature.ResolvedFeatureGroup
import app.feature.UseCaseTypeResolver
import app.feature.UseCaseUtils
import app.feature2.SupportedFeatureGroup
import app.feature2.UnsupportedFeatureGroup
import app.feature2.UnsupportedUseCase
import app.feature2.UseCaseMissing
import app.image.option.OptionUpdater
import app.measurement.FlagValueSource
import app.measurement.TagController
import app.model.ModelListener
import app.progress2.ProgressListener
import purchase.RestorePurchaseCallback
import app.sensor.ClearListener
import app.stabilization.EisFeature
import app.stabilization.OisFeature
import stabilization.StabilizationFeature
import app.stabilization.StabilizationFeatureOption
import crypto.request.ValueSink
import app.util7.EvInfo
import androidx.camera.core.UseCase
import app.util7.VideoUseCase
import com.google.android.gms.internal.measurement.w1_2
import java.io.File
import java.security.MessageDigest
import kotlin.NoWhenBranchMatchedException
import org.apache.http.j_2
import text.TextProvider
import video.MediaSourceInitializer
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.common.uimodule.switcher.SwitchButton

private class CameraCompatLibraryCopies(@JvmField val kind: Int) :
    j_2, OptionUpdater, ClearListener, EditorHost, RestorePurchaseCallback,
    ModelListener, ValueSink, ProgressListener, TextProvider, FlagValueSource, SwitchButton.OnCheckedChangeListener,
    MediaSourceInitializer
{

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
    override fun getProfile(quality: Int, profile: Int): CamcorderProfile {
        return CamcorderProfile.get(quality, profile)
    }

    override fun hasProfile(quality: Int, profile: Int): Boolean {
        return CamcorderProfile.hasProfile(quality, profile)
    }

    override fun update(
        input: ByteArray,
        output: Any,
        digest: MessageDigest
    ) {

    }
}

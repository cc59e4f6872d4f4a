// Library copy moved verbatim out of MediaUtils: CameraX's
// CameraUseCaseAdapter.simulateAddUseCases, which nothing in the tree calls. Stays in pending.
package app.util6

import android.util.Range
import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.H_2
import androidx.camera.core.impl.w_2
import androidx.camera.core.internal.CameraUseCaseAdapter
import androidx.paging.N_2
import app.util7.DelegatingHolder
import app.util7.ViewPortSpec
import camera.adapter.UseCaseAdapter
import camera.coordination.Coordinator
import camera.feature.FeatureGroup
import com.google.android.gms.internal.measurement.w1_2
import app.util6.MediaUtils.Companion.useCaseAdapterProvider

        @JvmStatic
        @Throws(CameraUseCaseAdapter.CameraException::class)
        fun simulateAddUseCases(cameraInfo: CameraInfoInternal, request: N_2, featureGroup: FeatureGroup) {
            // useCaseAdapterProvider must be set before this is called, otherwise it throws
            // IllegalStateException.
            val provider = useCaseAdapterProvider
                ?: throw IllegalStateException("mCameraUseCaseAdapterProvider must be initialized first!")
            val cameraId = cameraInfo.cameraId
            val camera = (provider.repository as H_2).b(cameraId)
            val adapterCameraInfo = androidx.camera.core.impl.b_2(camera.q(), w_2.a)
            val compositionSettings = DelegatingHolder.defaultSettings
            val configFactory = provider.useCaseConfigFactory as Camera2UseCaseConfigFactory
            val coordinator = provider.coordinator as Coordinator
            val surfaceManager = provider.surfaceManager as androidx.work.impl.model.e_2
            val adapter = UseCaseAdapter(camera, null, adapterCameraInfo, null, compositionSettings,
                compositionSettings, coordinator, surfaceManager, configFactory)
            val viewPort = request.b as ViewPortSpec
            synchronized(adapter.lock) {
                adapter.viewPort = viewPort
            }
            val effects = request.c as List<*>
            synchronized(adapter.lock) {
                adapter.effects = effects
            }
            synchronized(adapter.lock) {}
            val frameRateRange = request.d as Range<*>
            synchronized(adapter.lock) {
                adapter.frameRateRange = frameRateRange
            }
            val useCasesToAdd = request.g as List<*>
            w1_2.k("CameraUseCaseAdapter", "simulateAddUseCases: appUseCasesToAdd = $useCasesToAdd, featureGroup = $featureGroup")
            synchronized(adapter.lock) {
                val cameraConfig = adapter.cameraConfig
                adapter.adapterCameraInfo.d(cameraConfig)
                val secondaryCameraInfo = adapter.secondaryAdapterCameraInfo
                secondaryCameraInfo?.d(cameraConfig)
                // A LinkedHashSet keeps the adapter's use cases first, in order, and drops
                // requested ones that are already present.
                val useCases = LinkedHashSet<Any?>(adapter.appUseCases)
                useCases.addAll(useCasesToAdd)
                val previousFeatureGroups = UseCaseAdapter.applyFeatureGroup(useCases, featureGroup)
                // The feature group change applied just above is undone in finally, so use cases
                // keep their earlier groups even when resolution throws. An
                // IllegalArgumentException from resolution is reported as a CameraException.
                try {
                    adapter.resolveUseCases(useCases, adapter.secondaryAdapterCameraInfo != null)
                } catch (e: IllegalArgumentException) {
                    throw CameraUseCaseAdapter.CameraException(e)
                } finally {
                    UseCaseAdapter.restoreFeatureGroup(previousFeatureGroups)
                }
            }
        }


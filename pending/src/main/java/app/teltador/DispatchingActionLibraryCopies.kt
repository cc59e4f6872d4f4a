package app.teltador

// DispatchingAction tag 22: a copy of CameraX's stream use case check (SupportedSurfaceCombination),
// which reaches CameraX internals. Nothing in the tree builds DispatchingAction with tag 22; moved
// here verbatim and kept in pending.

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import androidx.camera.core.impl.SurfaceConfig
import camera.CameraCharacteristicsHolder

private fun dispatchTag22(target: Any?, payload: Any?): Any? = when (22) {
        22 -> {
            // True only when the camera lists every stream use case that the outputs ask for
            val config = target as CameraCharacteristicsHolder
            val characteristics = config.characteristicsCompat
            val useCases = payload as List<*>
            var supported = false
            // Below API 33, or when the camera lists no use cases, the result stays false.
            if (Build.VERSION.SDK_INT >= 33) {
                val available = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES)
                if (available != null && available.isNotEmpty()) {
                    // The set makes each requested use case a single lookup.
                    val availableSet = HashSet<Long>()
                    for (useCase in available) {
                        availableSet.add(useCase)
                    }
                    // An empty request list with a non-empty camera list yields true.
                    supported = true
                    val iterator = useCases.iterator()
                    while (iterator.hasNext()) {
                        if (!availableSet.contains((iterator.next() as SurfaceConfig).streamUseCase.value)) {
                            supported = false
                            break
                        }
                    }
                }
            }
            supported
        }
    else -> null
}

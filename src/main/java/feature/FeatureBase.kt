package feature

import androidx.camera.core.featuregroup.impl.feature.FeatureTypeInternal

/**
 * A camera feature that can be grouped with others for a session (CameraX's GroupableFeature):
 * each kind of feature reports its type. StabilizationFeature is one.
 */
abstract class FeatureBase {
    abstract fun getFeatureType(): FeatureTypeInternal
}

/*
 * Describes video stabilization as a feature. It holds a StabilizationMode, reports the
 * VIDEO_STABILIZATION feature type and prints its mode name. The companion object gives OFF as the
 * default mode.
 */
package stabilization

import androidx.camera.core.featuregroup.impl.feature.FeatureTypeInternal
import androidx.camera.core.featuregroup.impl.feature.VideoStabilizationFeature.StabilizationMode
import feature.FeatureBase

class StabilizationFeature(
  val mode: StabilizationMode
) : FeatureBase() {

  override fun getFeatureType(): FeatureTypeInternal {
    return FeatureTypeInternal.VIDEO_STABILIZATION
  }

  override fun toString(): String {
    return "VideoStabilizationFeature(mode=" + mode.name + ")"
  }

  companion object {
    val DEFAULT_MODE: StabilizationMode = StabilizationMode.OFF
  }
}

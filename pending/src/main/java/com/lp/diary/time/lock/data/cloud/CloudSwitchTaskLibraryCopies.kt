package com.lp.diary.time.lock.data.cloud

// Library copies moved verbatim out of CloudSwitchTask: nothing in the tree
// constructs CloudSwitchTask with opcode 23 (PictureSelector internals) or 26 (CameraX feature
// group internals). Stays in pending.

import androidx.camera.core.featuregroup.impl.feature.FeatureTypeInternal
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import feature.FeatureProvider

private fun cloudSwitchTaskOpcode23(payload: Any?): Any? = when (23) {
        23 -> PictureSelectorSupporterActivity.e(payload as PictureSelectorSupporterActivity)
    else -> Unit
}

private fun cloudSwitchTaskOpcode26(payload: Any?): Any? = when (26) {
        26 -> {
            // The when is exhaustive, so a new FeatureTypeInternal value needs its own branch
            // here. Example: FPS_RANGE maps to 1.
            when ((payload as FeatureProvider).featureType) {
                FeatureTypeInternal.DYNAMIC_RANGE -> 0
                FeatureTypeInternal.FPS_RANGE -> 1
                FeatureTypeInternal.VIDEO_STABILIZATION -> 2
                FeatureTypeInternal.IMAGE_FORMAT -> 3
            }
        }
    else -> Unit
}

package app.guide

import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity

/**
 * Holds the account activity so that run() can show the cloud setting tips on it.
 */
class CloudSetTipsLambda(val activity: CHEmailAccountManagerActivity) {
    fun run() {
        GuideManager.showCloudSetTips(activity, true)
    }
}

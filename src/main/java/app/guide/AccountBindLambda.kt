package app.guide

import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity

/**
 * Holds the account activity so that run() can pass it to BitmapCache.refresh.
 */
class AccountBindLambda(val activity: CHEmailAccountManagerActivity) {
    fun run() {
        val chEmailAccountManagerActivity = activity
        GuideManager.showCloudSetTips(chEmailAccountManagerActivity, true)
    }
}

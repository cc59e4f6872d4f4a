package app.verification

import android.content.Context
import com.lp.diary.time.lock.checker.PremiumManager

/**
 * Premium manager initialization helper
 * Lazily creates and initializes the shared PremiumManager instance
 */
class PremiumManagerHolder {
    fun getInstance(context: Context): PremiumManager {
        return PremiumManager.instance ?: synchronized(this) {
            PremiumManager.instance ?: PremiumManager(context.applicationContext).also {
                PremiumManager.instance = it
                it.initialize()
            }
        }
    }
}

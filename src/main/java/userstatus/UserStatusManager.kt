package userstatus

import androidx.lifecycle.MutableLiveData

/** Membership-lapse state posted by UserStatusTask for the screens to observe. */
object UserStatusManager {
    @JvmField
    val lapseState = MutableLiveData<VipLapseState>()
}

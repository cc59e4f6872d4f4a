package com.lp.diary.time.lock.feature.privacy

/**
 * The sales channel's hook for the policy pages: it is told which document a page is about to
 * show (privacy policy or user agreement).
 */
interface DiffHandle {
    fun loadPolicy()
    fun loadUserAgreement()
    fun loadPrivacy() = loadPolicy()
    fun loadAgreement() = loadUserAgreement()
}

/** Holds the channel's handle once created; the pages create it on first use. */
object DiffManager {
    @JvmStatic
    var diffHandle: DiffHandle? = null
}

/** The handle used for the china channel: it only remembers the last document asked for. */
class DefaultDiffHandle : DiffHandle {
    var lastDocument: String? = null
        private set

    override fun loadPolicy() {
        lastDocument = "POLICY_PRIVACY"
    }

    override fun loadUserAgreement() {
        lastDocument = "POLICY_USER"
    }
}

/** Text comparison used by the policy pages to pick the channel. */
object StringUtil {
    @JvmStatic
    fun isSameText(a: String?, b: String?): Boolean = a == b
}

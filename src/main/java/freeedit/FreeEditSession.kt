package freeedit

/**
 * Process-wide state of the one free premium editing session a non-member gets. The diary editor
 * sets it up when it opens and resets it when it finishes: [freeSessionActive] while the free
 * session is open, [sessionUsed] once a premium tool was used in it, [bypassed] for members.
 */
object FreeEditSession {
    @JvmField var initialized = false
    @JvmField var freeSessionActive = false
    @JvmField var bypassed = false
    @JvmField var sessionUsed = false
    /** Set once the dialog offering the free session has shown; it shows at most once per process. */
    @JvmField var freeSessionDialogShown = false
}

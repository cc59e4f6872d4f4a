package session

import diary.session.DiaryEditSession

/** The diary editing session that is open, if any; the editor sets it and clears it when it finishes. */
object EditSessionHolder {
    @JvmField var current: DiaryEditSession? = null
}

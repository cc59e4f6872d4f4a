package session

import diary.session.DiaryEditSession

/**
 * The diary editing session that is open, if any; the editor sets it and clears it when it finishes.
 * It is AppUtils.sharedHelper, which the preview sets and the tool pages read.
 */
object EditSessionHolder {
    var current: DiaryEditSession? by app.common.AppUtils::sharedHelper
}

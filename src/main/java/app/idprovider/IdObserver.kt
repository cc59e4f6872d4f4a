package app.idprovider

import android.database.ContentObserver
import android.os.Handler

/** Watches a vendor id provider: a change re-reads the id of [type] through [helper]. */
class IdObserver(handler: Handler?) : ContentObserver(handler) {
    @JvmField
    var helper: PageSource? = null

    @JvmField
    var type: Int = 0

    override fun onChange(selfChange: Boolean) {
        helper?.let { PageSource.queryId(type) }
    }
}

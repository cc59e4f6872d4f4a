package app.oaid

import android.content.Context

/** Reads the device's open anonymous id (OAID) from a vendor service; null when there is none. */
interface OaidProvider {
    fun getOaid(context: Context?): String?
}

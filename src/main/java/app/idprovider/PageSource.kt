package app.idprovider

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri

/**
 * The vivo identifier service (OAID): [getInstance] binds it to the application; [supported]
 * tells whether the device has it; [queryId] reads an id into [oaid]. Off such devices nothing
 * is supported and every id stays null.
 */
class PageSource private constructor() {
    companion object {
        @JvmStatic
        lateinit var appContext: Context

        @JvmStatic
        var instance: PageSource? = null

        @JvmStatic
        var supported: Boolean = false

        @JvmStatic
        var oaid: String? = null

        @JvmStatic
        var oaidObserver: IdObserver? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PageSource {
            instance?.let { return it }
            appContext = context.applicationContext ?: context
            supported = systemProperty("persist.sys.identifierid.supported", "0") == "1"
            return PageSource().also { instance = it }
        }

        /** Reads the id of [type] (0 is the OAID) from the provider; only the OAID is kept. */
        @JvmStatic
        fun queryId(type: Int) {
            if (!supported) return
            val uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/" + if (type == 0) "OAID" else "VAID")
            try {
                appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToNext()) {
                        val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
                        if (type == 0) oaid = value
                    }
                }
            } catch (e: Exception) {
                // An unreadable provider leaves the id as it was.
            }
        }

        @SuppressLint("PrivateApi")
        private fun systemProperty(key: String, default: String): String = try {
            val get = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
            get.invoke(null, key, default) as String
        } catch (e: Exception) {
            default
        }
    }
}

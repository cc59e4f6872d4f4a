package device

import android.os.Build
import java.util.Locale

/** The phone families whose galleries take their own Live-photo formats. */
object DeviceFamily {
    /** A vivo or iQOO phone, by manufacturer or brand (trimmed, any case). */
    fun isVivo(): Boolean = listOf(Build.MANUFACTURER, Build.BRAND).any {
        it.orEmpty().trim().lowercase(Locale.ROOT) in setOf("vivo", "iqoo")
    }
}

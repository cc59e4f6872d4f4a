package app.common2

import android.content.Context

/** The application context that the HTML parser of the rich editor last ran with. */
object ParserContextHolder {
    @JvmStatic
    var appContext: Context? = null
}

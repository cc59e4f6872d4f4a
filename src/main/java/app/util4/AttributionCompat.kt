/*
 * Hands a context's attribution tag, or a new context carrying another tag, straight to the API 30
 * Context methods.
 */
package app.util4

import android.content.Context
import androidx.annotation.RequiresApi

/** The attribution tag of a context (API 30). */
@RequiresApi(30)
object AttributionCompat {
    @JvmStatic
    fun getAttributionTag(context: Context): String? = context.attributionTag

    /**
     * Returns a new context that differs only in its tag; the given context keeps its own.
     */
    @JvmStatic
    fun createAttributionContext(context: Context, attributionTag: String?): Context =
        context.createAttributionContext(attributionTag)
}

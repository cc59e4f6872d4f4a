/*
 * Pairs a required still-image Uri with an optional companion Uri.
 */
package app.bundle

import android.net.Uri

data class Resources(val still: Uri, val companion: Uri?)

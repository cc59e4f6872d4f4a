/*
 * A published gallery item's URI and its role, such as photo.
 */
package app.bundle

import android.net.Uri

data class PublishedResource(val uri: Uri, val role: String)

/*
 * Outcome of one gallery publish. resources defaults to the main uri with role photo.
 */
package app.bundle

import android.net.Uri

data class PublicationReceipt(val uri: Uri, val profileId: String, val recognition: String, val changes: List<String>, val resources: List<PublishedResource> = listOf(PublishedResource(uri, "photo")))

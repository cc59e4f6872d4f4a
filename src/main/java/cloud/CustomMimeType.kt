package cloud

import app.cloud.MimeType

/** A MIME type given by its string, for uploads that are neither zips nor another fixed kind. */
class CustomMimeType(mimeType: String) : MimeType(mimeType)

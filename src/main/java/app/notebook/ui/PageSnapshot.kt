package app.notebook.ui

import notebook.ByteBlock

/**
 * A checkpoint of the native layout stream taken when page [index] was reached
 * (PageValidator.loadPage, every 32nd page, at most 2 MiB): resuming the stream from [checkpoint]
 * (LayoutStream's checkpoint constructor) continues the layout from that page.
 */
data class PageSnapshot(val index: Int, val checkpoint: ByteBlock)

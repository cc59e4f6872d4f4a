/*
 * Adjusts ImageDecoder after the header is read: mode 0 downsamples by 16 per side, while any
 * other mode only sets the allocator.
 */
package app.background

import android.graphics.ImageDecoder

class ImageHeaderListener(val mode: Int) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        when (mode) {
            0 -> decoder.setTargetSampleSize(16)
            else -> decoder.setAllocator(1)
        }
    }
}

package app.seek

import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.SeekMap

/** Seeking within a paged (Ogg) stream: reads ahead, then gives the seek map. */
interface PageSeeker {
    /** Reads from [input]; a negative result means no seek position is pending. */
    fun read(input: ExtractorInput): Long

    fun createSeekIndex(): SeekMap

    fun startSeek(position: Long)
}

package motion

/** The two files of a paired Live photo export: the MP4 [video] and its JPEG cover [image]. */
class PairedOutputs(val video: ByteArray, val image: ByteArray)

package vendor

import box.MotionPhotoMuxer
import dev.livemedia.core.LiveMediaException
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/** Writes Google's Motion Photo format 1.0: a JPEG whose XMP directory names the MP4 appended to it. */
object GoogleMotionPhoto {

    /**
     * [jpeg] (ending at EOI) gets an APP1 XMP packet after SOI declaring MotionPhoto 1, the
     * presentation time ([presentationTimeUs], -1 when unknown) and a container directory of the
     * Primary image and the MotionPhoto video of [video]'s length; the video follows the JPEG.
     */
    fun build(jpeg: ByteArray, video: ByteArray, presentationTimeUs: Long?): ByteArray {
        MotionPhotoMuxer.validateInputs(jpeg, video)
        if (presentationTimeUs != null && presentationTimeUs < 0L) {
            throw LiveMediaException("INVALID_TIME", "封面时间必须非负或未知")
        }
        val xmp = buildString {
            append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">")
            append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">")
            append("<rdf:Description xmlns:Camera=\"http://ns.google.com/photos/1.0/camera/\" ")
            append("xmlns:Container=\"http://ns.google.com/photos/1.0/container/\" ")
            append("xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\" ")
            append("Camera:MotionPhoto=\"1\" Camera:MotionPhotoVersion=\"1\" ")
            append("Camera:MotionPhotoPresentationTimestampUs=\"${presentationTimeUs ?: -1L}\">")
            append("<Container:Directory><rdf:Seq>")
            append("<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"image/jpeg\" ")
            append("Item:Semantic=\"Primary\" Item:Length=\"0\" Item:Padding=\"0\"/></rdf:li>")
            append("<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"video/mp4\" ")
            append("Item:Semantic=\"MotionPhoto\" Item:Length=\"${video.size}\" Item:Padding=\"0\"/></rdf:li>")
            append("</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>")
        }
        val payload = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray(Charsets.UTF_8) + xmp.toByteArray(Charsets.UTF_8)
        // The segment length is 16 bits and counts its own two bytes.
        if (payload.size + 2 > 65_535) MotionPhotoMuxer.throwMalformed()
        val app1 = ByteArrayOutputStream().also { stream ->
            DataOutputStream(stream).use { out ->
                out.writeShort(0xFFE1)
                out.writeShort(payload.size + 2)
                out.write(payload)
            }
        }.toByteArray()
        return jpeg.copyOfRange(0, 2) + app1 + jpeg.copyOfRange(2, jpeg.size) + video
    }
}

/*
 * Builds a motion photo byte by byte: a JPEG SOI with an APP1 XMP segment, a real JPEG body, then
 * a minimal MP4 appended last. With it, the test checks both the gallery import made by
 * MiscUtils.createLivePhotoExporter and MotionPhotoParser's XMP rules. The XMP directory lists the
 * Primary JPEG item first and a MotionPhoto video item whose Item:Length equals the MP4's size.
 * The import must store exactly those trailing bytes and the presentation timestamp. Refusals are
 * read as LiveMediaException codes: MALFORMED, or SIZE_LIMIT, which importLivePhoto wraps in the
 * kit's own exception.
 */
package dev.livemedia.gallery

import android.net.Uri
import app.util6.MiscUtils
import box.MotionPhotoParser
import dev.livemedia.core.LiveMediaException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** A Google motion photo made for the run: JPEG with an XMP container directory, then the MP4. */
@RunWith(RobolectricTestRunner::class)
class MotionPhotoImportTest {

    /**
     * Writes an ISO media box: a 4-byte big-endian size that counts the 8-byte header, the
     * 4-character type, then the concatenated bodies. For example, box("avc1", ByteArray(8)) has
     * size 16, so its first bytes are 0, 0, 0, 16.
     */
    private fun box(type: String, vararg body: ByteArray): ByteArray {
        val payload = body.fold(ByteArray(0)) { acc, b -> acc + b }
        val size = 8 + payload.size
        return byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte()) + type.toByteArray() + payload
    }

    /** ftyp, a moov with one video track whose stsd holds one sample entry, and an mdat with data. */
    private fun mp4(): ByteArray = box("ftyp", "isom".toByteArray(), ByteArray(4), "isommp42".toByteArray()) +
        box("moov", box("trak", box("mdia",
            box("hdlr", ByteArray(8), "vide".toByteArray(), ByteArray(12)),
            box("minf", box("stbl", box("stsd", byteArrayOf(0, 0, 0, 0, 0, 0, 0, 1), box("avc1", ByteArray(8)))))))) +
        box("mdat", ByteArray(64) { it.toByte() })

    /**
     * Here the camera namespace marks the photo as a version 1 motion photo with a presentation
     * timestamp of 250000 microseconds. directory fills the Container:Directory sequence, and
     * extra is spliced in as more attributes of the Description.
     */
    private fun xmp(directory: String, extra: String = "") = """<x:xmpmeta xmlns:x="adobe:ns:meta/"><rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
<rdf:Description xmlns:GCamera="http://ns.google.com/photos/1.0/camera/" xmlns:Container="http://ns.google.com/photos/1.0/container/"
 xmlns:Item="http://ns.google.com/photos/1.0/container/item/" GCamera:MotionPhoto="1" GCamera:MotionPhotoVersion="1"
 GCamera:MotionPhotoPresentationTimestampUs="250000"$extra><Container:Directory><rdf:Seq>$directory</rdf:Seq></Container:Directory>
</rdf:Description></rdf:RDF></x:xmpmeta>"""

    /**
     * A Primary item gets the image/jpeg mime, and any other semantic gets video/mp4. Item:Length
     * is written only when a length is passed.
     */
    private fun item(semantic: String, length: Int? = null) =
        """<rdf:li rdf:parseType="Resource"><Container:Item Item:Mime="${if (semantic == "Primary") "image/jpeg" else "video/mp4"}" Item:Semantic="$semantic"${length?.let { " Item:Length=\"$it\"" } ?: ""}/></rdf:li>"""

    /**
     * The APP1 length field is big-endian and counts its own 2 bytes plus the packet. ISO_8859_1
     * maps each character to one byte, so packet.size matches what is written.
     */
    private fun motionPhoto(video: ByteArray, directory: String): ByteArray {
        val packet = ("http://ns.adobe.com/xap/1.0/\u0000" + directory).toByteArray(Charsets.ISO_8859_1)
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte(), ((packet.size + 2) ushr 8).toByte(), (packet.size + 2).toByte()))
        out.write(packet)
        // a real 16x12 JPEG (made with the JVM's encoder), its SOI replaced by the one above
        val still = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // Skips the encoder's own 2-byte SOI, because an SOI was already written ahead of the APP1
        // segment.
        out.write(still, 2, still.size - 2)
        // The video goes last, so it ends the file and Item:Length measures it back from the end.
        out.write(video)
        return out.toByteArray()
    }

    @Test
    fun importingAMotionPhotoStoresItsVideoPartAndPresentationTime() {
        val video = mp4()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "PXL_motion.MP.jpg")
        file.writeBytes(motionPhoto(video, xmp(item("Primary") + item("MotionPhoto", video.size))))
        // as the preview's Live photo export builds it
        val gallery = MiscUtils.createLivePhotoExporter(RuntimeEnvironment.getApplication(), File(file.parentFile, "live-assets"))
        // A null fallbackReason means the photo was imported as live, not as a plain still.
        val asset = gallery.importLivePhoto(Uri.fromFile(file), null)
        assertNull(asset.fallbackReason)
        // 250_000 is the MotionPhotoPresentationTimestampUs written by xmp.
        assertEquals(250_000L, asset.timeUs)
        assertArrayEquals(video, asset.motionFile.readBytes())
    }

    @Test
    fun xmpRulesDecideWhatTheParserAccepts() {
        val video = mp4()
        val parser = MotionPhotoParser()
        val ok = parser.parse(motionPhoto(video, xmp(item("Primary") + item("MotionPhoto", video.size))))!!
        // The parser reports the video length taken from the MotionPhoto item's Item:Length.
        assertEquals(video.size, ok.videoLength)
        // MotionPhoto="0" means the still is not live: no extraction, no error
        assertNull(parser.parse(motionPhoto(video, xmp(item("Primary") + item("MotionPhoto", video.size)).replace("GCamera:MotionPhoto=\"1\"", "GCamera:MotionPhoto=\"0\""))))
        // a directory whose first item is not the Primary one is malformed
        val swapped = xmp(item("MotionPhoto", video.size) + item("Primary"))
        // Listing the video item ahead of the Primary one must throw, and the thrown exception's
        // code must be MALFORMED.
        assertEquals("MALFORMED", runCatching { parser.parse(motionPhoto(video, swapped)) }.exceptionOrNull().let { (it as LiveMediaException).code })
        // an XMP packet carrying a DOCTYPE is refused before any XML parsing
        val doctype = "<!DOCTYPE x>" + xmp(item("Primary") + item("MotionPhoto", video.size)).replaceFirst("<rdf:RDF", "<!DOCTYPE y><rdf:RDF")
        // The DOCTYPE is placed both in front of the packet and again inside it, ahead of rdf:RDF.
        assertEquals("MALFORMED", (runCatching { parser.parse(motionPhoto(video, doctype)) }.exceptionOrNull() as LiveMediaException).code)
    }

    @Test
    fun aFileOverThe128MiBLimitIsRefusedAndNothingIsStored() {
        val big = File(RuntimeEnvironment.getApplication().cacheDir, "huge.MP.jpg")
        // setLength makes a file of 128 MiB plus one byte, 134,217,729 bytes, without writing any
        // content. Only its size can cause the refusal.
        java.io.RandomAccessFile(big, "rw").use { it.setLength(128L * 1_048_576 + 1) }
        val root = File(big.parentFile, "live-assets-big")
        val gallery = MiscUtils.createLivePhotoExporter(RuntimeEnvironment.getApplication(), root)
        val error = runCatching { gallery.importLivePhoto(Uri.fromFile(big), null) }.exceptionOrNull()
        // importLivePhoto throws the kit's exception, and the parser's SIZE_LIMIT error is its
        // cause.
        assertEquals("SIZE_LIMIT", ((error as dev.livemedia.kit.LiveTeltaDorException).cause as LiveMediaException).code)
        // root.list() must be non-null, so the asset root exists after the refused import, yet it
        // holds no file.
        assertEquals(emptyList<String>(), root.list()!!.toList())
        // Removes the large file so it doesn't stay in the cache directory for later tests.
        big.delete()
    }
}

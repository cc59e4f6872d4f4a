/*
 * Pulls motion-photo metadata out of an image's embedded XMP packet. parseXmpMetadata finds the
 * packet as Latin-1 text, checks its length, rejects DOCTYPE or ENTITY declarations and then
 * parses it with a namespace-aware DOM builder. Camera-namespace elements and attributes go into
 * one flat key map, named through cameraKey. Container-item fields go into one map per element.
 * Both are returned as an XmpPacket.
 */
package xmp

import box.XmpPacket
import dev.livemedia.core.LiveMediaException
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.min

private const val GOOGLE_CAMERA = "http://ns.google.com/photos/1.0/camera/"
private const val VIVO_CAMERA = "http://ns.vivo.com/photos/1.0/camera/"
private const val OPLUS_CAMERA = "http://ns.oplus.com/photos/1.0/camera/"
private const val CONTAINER_ITEM = "http://ns.google.com/photos/1.0/container/item/"

/**
 * Finds the first x:xmpmeta packet in the first 4 MiB of [bytes] and reads its motion-photo
 * fields; null when there is no packet. A packet without its closing tag within 512 KiB, one
 * holding a DOCTYPE or ENTITY, or one that does not parse is MALFORMED.
 */
fun parseXmpMetadata(bytes: ByteArray): XmpPacket? {
    // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets and binary image
    // data decodes without error.
    val content = String(bytes, 0, min(bytes.size, 4 * 1024 * 1024), Charsets.ISO_8859_1)
    val start = Regex("<([A-Za-z_][\\w.-]*:)?xmpmeta[\\s>]").find(content) ?: return null
    // The prefix is kept, so "<x:xmpmeta>" gives "x:xmpmeta" and the closing tag searched is
    // "</x:xmpmeta>".
    val tagName = start.value.substring(1).takeWhile { it !in " >\n\r\t" }
    val endPos = content.indexOf("</$tagName>", start.range.first)
    if (endPos < 0 || endPos - start.range.first > 512 * 1024) {
        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
    }
    // The +3 covers the "</" and ">" around the closing tag name.
    val xml = content.substring(start.range.first, endPos + tagName.length + 3)
    // This check runs on the raw text before parsing, so no declaration ever reaches the parser.
    if (xml.contains("<!DOCTYPE", true) || xml.contains("<!ENTITY", true)) {
        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
    }
    val factory = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = true
        isExpandEntityReferences = false
    }
    val doc = try {
        factory.newDocumentBuilder().parse(ByteArrayInputStream(xml.toByteArray(Charsets.ISO_8859_1)))
    } catch (e: Exception) {
        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
    }
    // A key seen again overwrites its earlier value but keeps its first position.
    val attrs = LinkedHashMap<String, String>()
    val container = ArrayList<Map<String, String>>()
    val elements = doc.getElementsByTagName("*")
    for (i in 0 until elements.length) {
        val el = elements.item(i) as Element
        cameraKey(el.namespaceURI, el.localName)?.let { attrs[it] = el.textContent.trim() }
        val item = LinkedHashMap<String, String>()
        val map = el.attributes
        for (j in 0 until map.length) {
            val attr = map.item(j)
            cameraKey(attr.namespaceURI, attr.localName)?.let { attrs[it] = attr.nodeValue }
            // An attribute and a child element with the same local name share one entry, and the
            // child, read later, wins.
            if (attr.namespaceURI == CONTAINER_ITEM) item[attr.localName] = attr.nodeValue
        }
        val children = el.childNodes
        for (k in 0 until children.length) {
            val child = children.item(k)
            if (child is Element && child.namespaceURI == CONTAINER_ITEM) {
                item[child.localName] = child.textContent.trim()
            }
        }
        // Elements without container-item fields add no entry, so container order follows document
        // order.
        if (item.isNotEmpty()) container.add(item)
    }
    return XmpPacket(attrs, container)
}

/** The attribute key of a camera-namespace name: Google's bare, vivo's and oplus's prefixed. */
private fun cameraKey(namespace: String?, localName: String?): String? = when (namespace) {
    GOOGLE_CAMERA -> localName
    VIVO_CAMERA -> "vivo.$localName"
    OPLUS_CAMERA -> "oplus.$localName"
    else -> null
}

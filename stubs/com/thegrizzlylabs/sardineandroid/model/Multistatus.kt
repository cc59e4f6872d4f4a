// Stand-in for sardine-android's model classes (com.thegrizzlylabs.sardineandroid.model), which
// no registry here serves: a PROPFIND answer, read from its XML by [Multistatus.parse].
package com.thegrizzlylabs.sardineandroid.model

import org.w3c.dom.Element
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

class Multistatus(val response: List<Response>) {
    companion object {
        private const val DAV = "DAV:"

        /** Reads a DAV: multistatus document; its element names are matched in the DAV: namespace. */
        @JvmStatic
        fun parse(input: InputStream): Multistatus {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            factory.isExpandEntityReferences = false
            val root = factory.newDocumentBuilder().parse(input).documentElement
            require(root.namespaceURI == DAV && root.localName == "multistatus") { "Not a DAV multistatus" }
            return Multistatus(children(root, "response").map { r ->
                Response(
                    children(r, "href").map { it.textContent.trim() },
                    children(r, "propstat").map { ps ->
                        val prop = children(ps, "prop").firstOrNull()
                        Propstat(prop?.let { readProp(it) } ?: Prop(), children(ps, "status").firstOrNull()?.textContent?.trim())
                    },
                    children(r, "status").firstOrNull()?.textContent?.trim(),
                )
            })
        }

        private fun readProp(p: Element): Prop {
            fun text(name: String) = children(p, name).firstOrNull()?.textContent?.trim()
            val type = children(p, "resourcetype").firstOrNull()
            return Prop(
                creationdate = text("creationdate"),
                getlastmodified = text("getlastmodified"),
                getcontentlength = text("getcontentlength"),
                getcontenttype = text("getcontenttype"),
                getetag = text("getetag"),
                displayname = text("displayname"),
                collection = type != null && children(type, "collection").isNotEmpty(),
            )
        }

        private fun children(parent: Element, name: String): List<Element> {
            val out = ArrayList<Element>()
            var node = parent.firstChild
            while (node != null) {
                if (node is Element && node.namespaceURI == DAV && node.localName == name) out.add(node)
                node = node.nextSibling
            }
            return out
        }
    }
}

/** One resource of a multistatus: its href(s), property groups and overall status. */
class Response(val href: List<String>, val propstat: List<Propstat>, val status: String?)

/** Properties answered with one status, e.g. "HTTP/1.1 200 OK". */
class Propstat(val prop: Prop, val status: String?)

/** The live properties sardine reads; [collection] is true for a resourcetype of DAV:collection. */
class Prop(
    val creationdate: String? = null,
    val getlastmodified: String? = null,
    val getcontentlength: String? = null,
    val getcontenttype: String? = null,
    val getetag: String? = null,
    val displayname: String? = null,
    val collection: Boolean = false,
)

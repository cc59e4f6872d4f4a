/*
 * Gathers unrelated helpers in one abstract class and its companion: font-directory filtering,
 * Android version and camera checks, view visibility, tint, debounce and dp helpers, dialog-layer
 * callback registration, reflective generic-type resolution, bit interleaving, a picture-size
 * calculation and a WorkManager input builder. The largest part reads RDF/XML into an XMP node
 * tree. parsePropertyElements sends each child element to parseEmptyPropertyElement,
 * parseLiteralPropertyElement or, for resource content, parseNodeElement, which recurses back into
 * parsePropertyElements. Nodes are created through addChildNode and qualifiers through
 * addQualifier, and mergeValueNode folds rdf:value structures afterwards. Mutable companion fields
 * hold shared state: sizeMode steers calculateSuitSize, and appContext with instantAppCache cache
 * isInstantApp.
 */
package app.util5

import arrays.PrimitiveArrayList

import app.logging.LogHelper


import app.common.util.AppContextProvider

import app.settings.AppSettingsUtils

import app.ui.click.ClickDispatcher



import com.lp.diary.time.lock.R
import com.adobe.xmp.XMPSchemaRegistry

import xmp.nodes.XmpNodeUtils


import dialoglayer.DialogLayerCallback
import dialoglayer.DialogLayerCallbackWithType


import com.adobe.xmp.XMPMetaFactory

import xmp.core.XmpMeta
import xmp.core.XmpNode
import com.adobe.xmp.impl.Utils


import android.content.res.ColorStateList

import com.adobe.xmp.options.PropertyOptions

import app.fonts.FontDirectoryLocator

import appinfo.AppInfoUtil

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.core.InitializationException
import androidx.work.Data

import com.adobe.xmp.XMPException
import com.lp.common.cloud.data.webdav.DriveType

import android.content.Context
import android.content.res.Resources
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import java.io.File
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.nio.ByteBuffer
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.hypot
import kotlin.math.min

import org.w3c.dom.Attr
import org.w3c.dom.Node

import per.goweii.layer.dialog.DialogLayer

/**
 * Subclasses supply candidate paths through getFilePaths, and listFontDirectories reduces them to
 * the directories that can actually be opened.
 */
abstract class AppUtils : FontDirectoryLocator {
    abstract fun getFilePaths(): Array<String>

    /**
     * Keeps each path that exists and is readable, in the order given; duplicates stay. A
     * SecurityException from either check drops only that path, so one forbidden entry does not
     * abort the scan. An empty path array gives an empty list.
     */
    override fun listFontDirectories(): ArrayList<File> {
        val result = ArrayList<File>()
        for (path in getFilePaths()) {
            val file = File(path)
            try {
                if (file.exists() && file.canRead()) {
                    result.add(file)
                }
            } catch (e: SecurityException) {
                // ignore
            }
        }
        return result
    }

    companion object {
        const val SIZE_PANEL: Int = 2
        const val SIZE_DOUBLE: Int = 1
        const val SIZE_SINGLE: Int = 0

        @JvmField
        var DEFAULT_SIZE_MODE: Int = SIZE_DOUBLE

        /**
         * Read by calculateSuitSize to choose among SIZE_PANEL, SIZE_DOUBLE and SIZE_SINGLE; any
         * other value falls back to the 16:9 default there. It starts at SIZE_PANEL, not at
         * DEFAULT_SIZE_MODE.
         */
        @JvmField
        var sizeMode: Int = SIZE_PANEL

        @JvmField
        var scaleModeFit: Int = 1

        @JvmField
        var enabled: Boolean = true

        /** The comment-image mode: 1 also writes a small "_thumb" copy beside each saved comment image. */
        @JvmField
        var dynamicPasswordMode: Int = 0

        /**
         * The RDF syntax namespace. Every rdf: test in the parser compares namespaceURI with it,
         * so documents that bind this namespace to a prefix other than rdf still match.
         */
        private const val NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"

        /**
         * Each version check compares the running SDK level with one release constant and is true
         * on that release and all later ones.
         */
        fun isAtLeastR(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        }
        
        fun isAtLeastS(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        }
        
        fun isAtLeastTiramisu(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }
        
        fun isAtLeastUpsideDownCake(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        }
        
        /**
         * True for generic array types such as T[] or List<String>[] and for array classes such as
         * int[]. A ParameterizedType or TypeVariable gives false.
         */
        fun Type.isArrayType(): Boolean {
            return this is GenericArrayType || (this is Class<*> && this.isArray)
        }
        
        /**
         * True when either class is the same as, or a supertype of, the other: Number and Integer
         * give true, String and Integer give false.
         */
        fun isEitherAssignable(left: Class<*>, right: Class<*>): Boolean {
            return left.isAssignableFrom(right) || right.isAssignableFrom(left)
        }

        /**
         * Together with instantAppCache, forms the cache for isInstantApp: this is the application
         * context the cached answer belongs to.
         */
        @JvmField
        var appContext: Context? = null

        /**
         * The cached answer for appContext; null means it has not been computed yet.
         */
        @JvmField
        var instantAppCache: Boolean? = null

        /**
         * Under Robolectric, detected by the build fingerprint, every camera counts as compatible
         * without querying it. Otherwise the camera's capability list is read, and the result is
         * true only if the list contains the backward-compatible capability. An access failure is
         * rethrown wrapped in InitializationException, so callers handle a single exception type.
         */
        @Throws(InitializationException::class)
        fun CameraManagerCompat.isBackwardCompatibleCamera(cameraId: String): Boolean {
            if ("robolectric" == Build.FINGERPRINT) {
                return true
            }
            // REQUEST_AVAILABLE_CAPABILITIES may be absent from the characteristics, hence the
            // nullable cast; a missing list ends in false.
            val capabilities = try {
                getCameraCharacteristicsCompat(cameraId).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) as IntArray?
            } catch (e: CameraAccessExceptionCompat) {
                throw InitializationException(e)
            }

            if (capabilities != null) {
                for (value in capabilities) {
                    if (value == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Synchronized on the companion, so the check and both cache writes happen as one step. A
         * different application context, or no cached value yet, queries PackageManager again and
         * stores both the answer and the context. Otherwise the stored Boolean is returned without
         * a system call.
         */
        @Synchronized
        fun Context.isInstantApp(): Boolean {
            val applicationContext = this.applicationContext
            val cachedContext = appContext
            val cached = instantAppCache
            // Contexts are compared by identity (!==), so an equal but distinct object still
            // counts as a change and forces a new query.
            if (cachedContext !== applicationContext || cached == null) {
                instantAppCache = null
                instantAppCache = applicationContext.packageManager.isInstantApp
                appContext = applicationContext
                return instantAppCache!!
            }
            return cached
        }

        /**
         * True only for text nodes whose characters are all whitespace. An empty text node also
         * counts, because the loop never runs. Elements, comments and other node types give false.
         * parsePropertyElements uses this to skip the formatting between elements.
         */
        fun Node.isWhitespaceText(): Boolean {
            if (nodeType != Node.TEXT_NODE) {
                return false
            }
            val value = nodeValue
            for (i in 0..<value.length) {
                if (!value[i].isWhitespace()) {
                    return false
                }
            }
            return true
        }

        /**
         * An Iterable is returned unchanged. Anything else must be an array, which is checked
         * through AppInfoUtil.checkArgument with a message naming the class. Object arrays become
         * a list view over the same array. Primitive arrays such as int[] cannot be cast to
         * Array<Any?>, so they are wrapped in PrimitiveArrayList instead.
         */
        fun Any.asIterable(): Iterable<*> {
            if (this is Iterable<*>) {
                return this
            }
            val type = this.javaClass
            AppInfoUtil.checkArgument(type.isArray, "not an array or Iterable: %s", type)

            if (!type.componentType.isPrimitive) {
                @Suppress("UNCHECKED_CAST")
                return (this as Array<Any?>).asList()
            }
            
            return PrimitiveArrayList(1, this)
        }

        /**
         * Calls the no-argument constructor through Class.newInstance. Access and instantiation
         * failures become the IllegalArgumentException built by instantiationError, whose message
         * lists likely reasons and keeps the original exception as its cause.
         */
        fun Class<*>.newInstanceOrThrow(): Any? {
            try {
                return this.newInstance()
            } catch (e: IllegalAccessException) {
                throw instantiationError(this, e);
            } catch (e: InstantiationException) {
                throw instantiationError(this, e);
            }
        }

        /**
         * Wraps the layer and the listener in a DialogLayerCallback and passes it, with the view
         * id, to the layer's a method. Both listener helpers go through a; the dismiss variant
         * differs only by the true third constructor argument.
         */
        fun DialogLayer.showLayerWithListener(targetView: Int, listener: (DialogLayer, View) -> Any?) {
            this.a(DialogLayerCallback(this, listener), targetView)
        }

        fun DialogLayer.showLayerWithDismissListener(targetView: Int, listener: ((DialogLayer, View) -> Any?)?) {
            if (listener != null) {
                // A null listener still registers a dismissing click listener, with null in place
                // of the callback.
                this.a(DialogLayerCallback(this, listener, true), *intArrayOf(targetView))
            } else {
                this.a(DialogLayerCallback(this, null, true), *intArrayOf(targetView))
            }
        }

        /**
         * Both callback helpers hand a DialogLayerCallbackWithType to b. The only difference
         * between them is the last argument: 0 here and 1 in addLayerHideCallback.
         */
        fun DialogLayer.addLayerShowCallback(block: (DialogLayer) -> Any?) {
            b(DialogLayerCallbackWithType(this, block, 0))
        }

        fun DialogLayer.addLayerHideCallback(block: (DialogLayer) -> Any?) {
            b(DialogLayerCallbackWithType(this, block, 1))
        }

        // The same helpers in the static form that callers use: AppUtils.showLayerWithListener(layer, id, listener).
        @JvmStatic @JvmName("showLayerWithListenerOf") fun showLayerWithListener(layer: DialogLayer, targetView: Int, listener: (DialogLayer, View) -> Any?) = layer.showLayerWithListener(targetView, listener)
        @JvmStatic @JvmName("showLayerWithDismissListenerOf") fun showLayerWithDismissListener(layer: DialogLayer, targetView: Int, listener: ((DialogLayer, View) -> Any?)?) = layer.showLayerWithDismissListener(targetView, listener)
        @JvmStatic @JvmName("addLayerShowCallbackOf") fun addLayerShowCallback(layer: DialogLayer, block: (DialogLayer) -> Any?) = layer.addLayerShowCallback(block)
        @JvmStatic @JvmName("addLayerHideCallbackOf") fun addLayerHideCallback(layer: DialogLayer, block: (DialogLayer) -> Any?) = layer.addLayerHideCallback(block)

        /**
         * Handles a property element with no content, whose meaning comes from its attributes; any
         * child node at all is rejected before the tree is touched. A first pass validates the
         * attribute mix and picks the one attribute, rdf:value or rdf:resource, whose text becomes
         * the node value. rdf:value and rdf:resource exclude each other, as do rdf:resource and
         * rdf:nodeID. After the node is created, a second pass turns each remaining attribute into
         * a struct field or a qualifier.
         */
        @Throws(XMPException::class)
        fun parseEmptyPropertyElement(xmpMeta: XmpMeta, parentNode: XmpNode, propertyElement: Node, isTopLevel: Boolean) {
            if (propertyElement.hasChildNodes()) {
                throw XMPException("Nested content not allowed with rdf:resource or property attributes", 202)
            }
            
            var hasValue = false
            var hasResource = false
            var hasNodeId = false
            var hasProps = false
            var attrName: Node? = null
            
            // Find rdf:value, rdf:resource and rdf:nodeID attributes
            var i = 0
            while (i < propertyElement.attributes.length) {
                val attribute = propertyElement.attributes.item(i)
                // This test skips both a prefix of xmlns and an unprefixed attribute named xmlns,
                // which covers every namespace declaration; declarations are never properties.
                if ("xmlns" != attribute.prefix && (attribute.prefix != null || "xmlns" != attribute.nodeName)) {
                    when (attribute.getRdfTermKind()) {
                        // getRdfTermKind has no code for rdf:value, so rdf:value arrives here as
                        // kind 0 along with non-RDF names and is recognized by its namespace and
                        // local name.
                        0 -> {
                            if ("value" == attribute.localName && NS_RDF == attribute.namespaceURI) {
                                if (hasResource) {
                                    throw XMPException("Empty property element can't have both rdf:value and rdf:resource", 203)
                                }
                                attrName = attribute
                                hasValue = true
                            } else if ("xml:lang" != attribute.nodeName) {
                                // Any other plain attribute except xml:lang counts as a property.
                                // If neither a value nor a resource is found, these attributes
                                // make the node a struct.
                                hasProps = true
                            }
                        }

                        // Kind 2 is rdf:ID, which carries no data for this node.
                        2 -> {
                            // ignore
                        }
                    
                        // Kind 5 is rdf:resource. For each exclusive pair, whichever attribute
                        // comes second in attribute order triggers the exception, so the
                        // document's order decides which check fires.
                        5 -> {
                            if (hasNodeId) {
                                throw XMPException("Empty property element can't have both rdf:resource and rdf:nodeID", 202)
                            }
                            if (hasValue) {
                                throw XMPException("Empty property element can't have both rdf:value and rdf:resource", 203)
                            }
                            if (!hasValue) {
                                attrName = attribute
                            }
                            hasResource = true
                        }
                
                        // Kind 6 is rdf:nodeID. It only takes part in validation and never
                        // supplies a value.
                        6 -> {
                            if (hasResource) {
                                throw XMPException("Empty property element can't have both rdf:resource and rdf:nodeID", 202)
                            }
                            hasNodeId = true
                        }
                
                        else -> throw XMPException("Unrecognized attribute of empty property element", 202)
                    }
                }
                i++
            }
            
            // The node starts with an empty value, which is overwritten below when rdf:value or
            // rdf:resource was found. With no attributes at all it stays an empty simple property.
            val valueNode = addChildNode(xmpMeta, parentNode, propertyElement, "", isTopLevel)
            
            var isStruct = false
            // Example: <exif:Flash exif:Fired="True" exif:Mode="2"/> has only plain attributes.
            // The node therefore becomes a struct, and the second pass adds exif:Fired and
            // exif:Mode as child fields carrying those texts.
            if (!hasValue && !hasResource) {
                if (hasProps) {
                    valueNode.options.setStruct(true)
                    isStruct = true
                }
            } else {
                // The chosen attribute's text becomes the value. A node built from rdf:resource
                // alone also gets option bit 2, which a node built from rdf:value does not.
                valueNode.value = if (attrName != null) attrName.nodeValue else ""
                if (!hasValue) {
                    valueNode.options.setOption(2, true)
                }
            }
            
            // In this second pass attrName is skipped, because its text is already the value. In a
            // struct, xml:lang becomes a qualifier and other plain attributes become fields. In a
            // simple or resource node, every plain attribute, xml:lang included, becomes a
            // qualifier under its own name.
            i = 0
            while (i < propertyElement.attributes.length) {
                val attribute = propertyElement.attributes.item(i)
                if (attribute !== attrName && ("xmlns" != attribute.prefix && (attribute.prefix != null || "xmlns" != attribute.nodeName))) {
                    when (attribute.getRdfTermKind()) {
                        0 -> {
                            if (isStruct) {
                                if ("xml:lang" == attribute.nodeName) {
                                    addQualifier(valueNode, "xml:lang", attribute.nodeValue)
                                } else {
                                    addChildNode(xmpMeta, valueNode, attribute, attribute.nodeValue, false)
                                }
                            } else {
                                addQualifier(valueNode, attribute.nodeName, attribute.nodeValue)
                            }
                        }

                        // rdf:ID and rdf:nodeID were needed only for the checks in the first pass.
                        2, 6 -> {}

                        5 -> {
                            addQualifier(valueNode, "rdf:resource", attribute.nodeValue)
                        }

                        else -> {
                            throw XMPException("Unrecognized attribute of empty property element", 202)
                        }
                    }
                }
                i++
            }
        }

        /**
         * Builds a simple property from text-only content. xml:lang is kept as a normalized
         * qualifier, rdf:ID and rdf:datatype are dropped, namespace declarations are skipped, and
         * any other attribute is rejected. Every child must be a text node, and their values are
         * concatenated in order. An element split into several text nodes therefore still yields
         * one string, and an element with no children yields an empty value.
         */
        @Throws(XMPException::class)
        fun parseLiteralPropertyElement(xmpMeta: XmpMeta, parentNode: XmpNode, propertyElement: Node, isTopLevel: Boolean) {
            // The node is created with a null value and receives its text only after both loops
            // have finished.
            val childNode = addChildNode(xmpMeta, parentNode, propertyElement, null, isTopLevel)
            
            // Add the qualifiers.
            for (i in 0..<propertyElement.attributes.length) {
                val attribute = propertyElement.attributes.item(i)
                if ("xmlns" == attribute.prefix || ((attribute.prefix == null) && ("xmlns" == attribute.nodeName))) {
                    continue
                }
                
                val attrNs = attribute.namespaceURI
                val attrLocal = attribute.localName
                if ("xml:lang" == attribute.nodeName) {
                    addQualifier(childNode, "xml:lang", attribute.nodeValue)
                } else if (NS_RDF == attrNs && ("ID" == attrLocal || "datatype" == attrLocal)) {
                    // ignore
                } else {
                    throw XMPException("Invalid attribute for literal property element", 202)
                }
            }
            
            // Accumulate the text with no embedded markup and set as the node's value.
            var literalValue = ""
            for (i in 0..<propertyElement.childNodes.length) {
                val child = propertyElement.childNodes.item(i)
                if (child.nodeType != Node.TEXT_NODE) {
                    throw XMPException("Invalid child of literal property element", 202)
                }
                literalValue += child.nodeValue
            }
            childNode.value = literalValue
        }

        /**
         * @param parentNode   XMP tree node
         * @param xmlNode      the current XML node
         */
        @Throws(XMPException::class)
        fun parseNodeElement(xmpMeta: XmpMeta, parentNode: XmpNode, xmlNode: Node, isTopLevel: Boolean) {
            // Accepts only rdf:Description (kind 8) or a typed node (kind 0, any non-RDF element),
            // and never a typed node at top level. Between them, rdf:ID, rdf:about and rdf:nodeID
            // (kinds 2, 3 and 6) may appear at most once. Each non-RDF attribute becomes a child
            // property of parentNode carrying the attribute's text. Finally, the element's
            // children are parsed as property elements under the same parent.
            var newParentNode = parentNode

            val nodeTerm = xmlNode.getRdfTermKind()
            if (nodeTerm != 8 && nodeTerm != 0) {
                throw XMPException("Node element must be rdf:Description or typed node", 202)
            } else if (isTopLevel && nodeTerm == 0) {
                throw XMPException("Top level typed node not allowed", 203)
            }
            
            var idAttrCount = 0
            
            // Process the attributes, separate rdf:ID, process rdf:about, add the non-rdf
            // attributes as cild nodes.
            var i = 0
            while (i < xmlNode.attributes.length) {
                val attribute = xmlNode.getAttributes().item(i)
                if ("xmlns" == attribute.prefix || ((attribute.prefix == null) && ("xmlns" == attribute.nodeName))) {
                    // Ignore.
                } else {
                    when (val attrTerm = attribute.getRdfTermKind()) {
                        // At top level an rdf:about value names the XMP tree: the first value seen
                        // is stored on parentNode when its name is null or empty, and every later
                        // value must equal it. Two descriptions with different about values
                        // therefore fail.
                        6, 2, 3 -> {
                            if (idAttrCount > 0) {
                                throw XMPException("Mutally exclusive about, ID, nodeID attributes", 202)
                            }
                            ++idAttrCount

                            if (isTopLevel && attrTerm == 3) {
                                val nodeName = parentNode.name
                                if (nodeName == null || nodeName.isEmpty()) {
                                    parentNode.name = attribute.nodeValue
                                } else if (parentNode.name != attribute.nodeValue) {
                                    throw XMPException("Mismatched top level rdf:about values", 203)
                                }
                            }
                        }
                            
                        0 -> {
                            addChildNode(xmpMeta, newParentNode, attribute, attribute.nodeValue, isTopLevel)
                        }
                        
                        else -> {
                            throw XMPException("Invalid nodeElement attribute", 202)
                        }
                    }
                }
                i++
            }
            
            // isTopLevel is passed on unchanged, so addChildNode places the properties of a
            // top-level description under their schema nodes.
            parsePropertyElements(xmpMeta, newParentNode, xmlNode, isTopLevel)
        }

        /**
         * Walks the children of xmlNode and decides, for each one, which parser builds it.
         * Whitespace text is skipped, any other non-element child is rejected, and element names
         * may only be rdf:li or non-RDF names. A child with more than three attributes, or with a
         * deciding attribute, is handled from its attributes. Otherwise its content decides: no
         * content means empty, only text means literal, and one element child means a resource,
         * array or struct. Namespace declarations are removed from each child in the DOM itself.
         */
        @Throws(XMPException::class)
        fun parsePropertyElements(xmpMeta: XmpMeta, parentNode: XmpNode, xmlNode: Node, isTopLevel: Boolean) {
            var i = 0
            // The index advances before the body runs, so every continue@propertyLoop moves on to
            // the next child without a separate increment.
            propertyLoop@ while (i < xmlNode.childNodes.length) {
                val currentChild = xmlNode.childNodes.item(i)
                i++
                if (currentChild.isWhitespaceText()) {
                    continue
                } else if (currentChild.nodeType != Node.ELEMENT_NODE) {
                    throw XMPException("Expected property element node not found", 202)
                }
                
                val currentTerm = currentChild.getRdfTermKind()
                // Only rdf:li and non-RDF names are allowed as property element names
                if (currentTerm == 8 || currentTerm in 10..12 || currentTerm in 1..7) {
                    throw XMPException("Invalid property element name", 202)
                }

                // remove any namespace definition attributes, they cannot be properties
                val rdfAttrNames = ArrayList<String>()
                for (j in 0..<currentChild.getAttributes().length) {
                    val attribute = currentChild.getAttributes().item(j)
                    if ("xmlns" == attribute.prefix
                        || ((attribute.prefix == null) && ("xmlns" == attribute.nodeName))
                    ) {
                        rdfAttrNames.add(attribute.nodeName)
                    }
                }
                for (attrName in rdfAttrNames) {
                    currentChild.getAttributes().removeNamedItem(attrName)
                }
                
                // Counted after the declarations are gone. More than three attributes goes
                // straight to parseEmptyPropertyElement in the final else branch.
                if (currentChild.attributes.length <= 3) {
                    // The first attribute that is not an xml:lang decides the kind of the property element.
                    var j = 0
                    while (j < currentChild.attributes.length) {
                        val attribute = currentChild.getAttributes().item(j)
                        val attrLocal = attribute.localName
                        val attrNs = attribute.namespaceURI
                        val attrValue = attribute.nodeValue
                        // The local name of xml:lang is never ID, so the second half of this test
                        // always holds and xml:lang is simply stepped over.
                        if (("xml:lang" == attribute.nodeName) && ("ID" != attrLocal || NS_RDF != attrNs)) {
                            j++
                            continue
                        }
                        // rdf:datatype marks a typed literal, which is parsed as text.
                        if ("datatype" == attrLocal && NS_RDF == attrNs) {
                            parseLiteralPropertyElement(xmpMeta, parentNode, currentChild, isTopLevel)
                            continue@propertyLoop
                        }
                        if ("parseType" == attrLocal && NS_RDF == attrNs) {
                            if ("Literal" == attrValue) {
                                throw XMPException("ParseTypeLiteral property element not allowed", 203)
                            } else if ("Resource" == attrValue) {
                                val newCompound = addChildNode(xmpMeta, parentNode, currentChild, "", isTopLevel)
                                newCompound.options.setStruct(true)
                                
                                for (k in 0..<currentChild.attributes.length) {
                                    val resAttribute = currentChild.getAttributes().item(k)
                                    if ("xmlns" == resAttribute.prefix
                                        || ((resAttribute.prefix == null) 
                                        && ("xmlns" == resAttribute.nodeName))
                                    ) {
                                        continue
                                    } else {
                                        if ("xml:lang" == resAttribute.nodeName) {
                                            addQualifier(newCompound, "xml:lang", resAttribute.nodeValue)
                                        } else if (NS_RDF != resAttribute.namespaceURI || (
                                                "ID" != resAttribute.localName
                                                &&
                                                "parseType" != resAttribute.localName)
                                                ) {
                                            throw XMPException("Invalid attribute for ParseTypeResource property element", 202)
                                        }
                                    }
                                }
                                parsePropertyElements(xmpMeta, newCompound, currentChild, false)
                                // A nested rdf:value makes addChildNode set pendingValue. In that
                                // case the struct is folded into a simple value with qualifiers.
                                if (newCompound.pendingValue) {
                                    mergeValueNode(newCompound)
                                }
                                continue@propertyLoop
                            } else if ("Collection" == attrValue) {
                                throw XMPException("ParseTypeCollection property element not allowed", 203)
                            } else {
                                throw XMPException("ParseTypeOther property element not allowed", 203)
                            }
                        }
                        // Any other attribute makes it an empty property element.
                        parseEmptyPropertyElement(xmpMeta, parentNode, currentChild, isTopLevel)
                        continue@propertyLoop
                    }
                
                    // Process the property element content according to its type.
                    if (!currentChild.hasChildNodes()) {
                        // An empty property element, can have rdf:resource or rdf:nodeID or nothing.
                        parseEmptyPropertyElement(xmpMeta, parentNode, currentChild, isTopLevel)
                    } else {
                        // Whitespace between elements is also text, so the flag drops only when
                        // some child is not a text node. Mixed text and elements therefore go to
                        // the resource branch, where non-whitespace text is rejected.
                        var isOnlyText = true
                        for (k in 0..<currentChild.childNodes.length) {
                            val node = currentChild.childNodes.item(k)
                            if (node.nodeType != Node.TEXT_NODE) {
                                isOnlyText = false
                            }
                        }
                        if (isOnlyText) {
                            parseLiteralPropertyElement(xmpMeta, parentNode, currentChild, isTopLevel)
                        } else if (isTopLevel && "iX:changes" == currentChild.nodeName) {
                            // Top level iX:changes elements are skipped.
                        } else {
                            // Resource content, where a single child element decides the node's
                            // kind. Only xml:lang and rdf:ID may appear on the property element
                            // itself.
                            val newCompound = addChildNode(xmpMeta, parentNode, currentChild, "", isTopLevel)

                            for (k in 0..<currentChild.getAttributes().length) {
                                val attribute = currentChild.getAttributes().item(k)
                                if (("xmlns" == attribute.prefix)
                                    || ((attribute.prefix == null) && ("xmlns" == attribute.nodeName))) {
                                    continue
                                } else if ("xml:lang" == attribute.nodeName) {
                                    addQualifier(newCompound, "xml:lang", attribute.nodeValue)
                                } else if ("ID" != attribute.localName || NS_RDF != attribute.namespaceURI) {
                                    throw XMPException("Invalid attribute for resource property element", 202)
                                }
                            }
                            
                            // Process the child nodes according to their namespace and local name.
                            // Process rdf:type specially for the node kind. Report if any non-qualifier
                            // child elements are not namespace qualified.
                            var hasValueChild = false
                            // hasValueChild enforces exactly one element child. A second element,
                            // or non-whitespace text anywhere, throws, and no element at all
                            // throws after the loop.
                            for (k in 0..<currentChild.childNodes.length) {
                                val resourceProperty = currentChild.childNodes.item(k)

                                if (resourceProperty.isWhitespaceText()) {
                                    // Ignore whitespace-only text child nodes.
                                    continue
                                } else if (resourceProperty.nodeType != Node.ELEMENT_NODE || hasValueChild) {
                                    if (hasValueChild) {
                                        // Only one value child.
                                        throw XMPException("Invalid child of resource property element", 202)
                                    } else {
                                        // Only white space and element children are allowed.
                                        throw XMPException("Children of resource property element must be XML elements", 202)
                                    }
                                }
                                
                                val isRdf = NS_RDF == resourceProperty.namespaceURI
                                val childLocal = resourceProperty.localName
                                // rdf:Bag sets option bit 512, rdf:Seq adds bit 1024, and rdf:Alt
                                // adds bit 2048, so each form carries the bits of the one before
                                // it. addChildNode names rdf:li children "[]" only when bit 512 is
                                // set.
                                if (isRdf && "Bag" == childLocal) {
                                    newCompound.options.setOption(512, true)
                                } else if (isRdf && "Seq" == childLocal) {
                                    newCompound.options.setOption(512, true)
                                    newCompound.options.setOption(1024, true)
                                } else if (isRdf && "Alt" == childLocal) {
                                    newCompound.options.setOption(512, true)
                                    newCompound.options.setOption(1024, true)
                                    newCompound.options.setOption(2048, true)
                                } else {
                                    // Any other element is a struct. A typed node, meaning a
                                    // non-RDF element whose local name is not Description, records
                                    // its type as an rdf:type qualifier made of its namespace URI
                                    // and local name joined by a colon.
                                    newCompound.options.setStruct(true)
                                    if (!isRdf && "Description" != childLocal) {
                                        val structType = if (resourceProperty.namespaceURI != null) {
                                            "${resourceProperty.namespaceURI}:${childLocal}"
                                        } else {
                                            throw XMPException("All XML elements must be in a namespace", 203)
                                        }
                                        
                                        addQualifier(
                                            newCompound,
                                            "rdf:type",
                                            structType
                                        )
                                    }
                                }
                                
                                // The single child is parsed as a node element, and its properties
                                // land in newCompound.
                                parseNodeElement(xmpMeta, newCompound, resourceProperty, false)

                                // A pending rdf:value is handled first. Otherwise, an alternative
                                // array whose children all carry option bit 64 is marked with bit
                                // 4096 and has its children reordered by
                                // XmpNodeUtils.reorderAlternateChildren.
                                if (newCompound.pendingValue) {
                                    mergeValueNode(newCompound)
                                } else if (newCompound.getOptions().containsOneOf(2048) &&
                                    newCompound.getOptions().containsOneOf(2048) && 
                                    newCompound.hasSubNodes()
                                ) {
                                    var allHaveLangQuals = true
                                    // The first child without option bit 64 ends the check.
                                    for (child in newCompound.iterateChildren()) {
                                        if (!(child as XmpNode).getOptions().containsOneOf(64)) {
                                            allHaveLangQuals = false
                                            break
                                        }
                                    }
                                    if (allHaveLangQuals) {
                                        newCompound.options.setOption(4096, true)
                                        XmpNodeUtils.reorderAlternateChildren(newCompound)
                                    }
                                }
                                hasValueChild = true
                            }
                        
                            if (!hasValueChild) {
                                throw XMPException("Missing child of resource property element", 202)
                            }
                        }
                    }
                } else {
                    parseEmptyPropertyElement(xmpMeta, parentNode, currentChild, isTopLevel)
                }
            }
        }

        /**
         * Truncates the microseconds to whole milliseconds, then peels off hours, minutes and
         * seconds by subtracting each larger unit. Example: 3,723,004,000 µs is 3,723,004 ms,
         * which gives 1 h; the remaining 123,004 ms give 2 min, then 3 s and 4 ms, so the result
         * is "01:02:03.004". Hours do not wrap at 24, and Locale.US keeps the digits ASCII.
         */
        fun formatDuration(microseconds: Long): String {
            val millis = TimeUnit.MICROSECONDS.toMillis(microseconds)

            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
            val milliseconds = millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds)

            return String.format(Locale.US,"%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds)
        }

        /**
         * 在类型链中解析泛型变量的实际类型
         * 例如: List<Integer> 解析 E -> Integer
         */
        fun resolveTypeVariable(lineage: List<Type>, typeVariable: TypeVariable<*>): Type? {
            // Only type variables declared by a class can be resolved; a method's type variable
            // gives null. The lineage is searched from its last entry to its first, and the first
            // entry with a parameterized form of the declaring class supplies the argument.
            // Example: for class B : A<String>() and A's variable T, getParameterizedSupertype(B,
            // A) returns A<String>, and position 0 holds String. An argument that is itself a
            // variable is resolved again against the same lineage, and is kept unresolved if that
            // fails.
            val declaringClass = typeVariable.genericDeclaration as? Class<*> ?: return null
            for (i in lineage.indices.reversed()) {
                val superType = getParameterizedSupertype(lineage[i], declaringClass)
                if (superType != null) {
                    val typeParameters = declaringClass.typeParameters
                    // 找到定义的泛型参数位置
                    val index = typeParameters.indexOf(typeVariable)
                    // index is the variable's position among the declaring class's type
                    // parameters; its argument sits at the same position in the found supertype.
                    val realType = superType.actualTypeArguments[index]
                    // 如果结果仍然是 TypeVariable (如 B extends A<K> 中的 K)，需递归解析
                    return if (realType is TypeVariable<*>) {
                        resolveTypeVariable(lineage, realType) ?: realType
                    } else {
                        realType
                    }
                }
            }
            return null
        }

        /**
         * Writes INVISIBLE only when the view is in another state. setGone does the same for GONE,
         * while setVisible and the two flag setters always write.
         */
        fun View.setInvisible() { if (visibility != View.INVISIBLE) { visibility = View.INVISIBLE } }

        /** 强制设为 INVISIBLE，不判断当前的可见状态 */
        fun View.forceInvisible() { visibility = View.INVISIBLE }

        fun View.setVisible() { visibility = View.VISIBLE }

        /**
         * true gives VISIBLE and false gives GONE, which also frees the view's layout space;
         * setVisibleOrInvisible keeps that space by using INVISIBLE instead.
         */
        fun View.setVisibleOrGone(flag: Boolean) { this.visibility = if (flag) View.VISIBLE else View.GONE }

        fun View.setGone() { if (visibility != View.GONE) { visibility = View.GONE } }

        fun View.setVisibleOrInvisible(flag: Boolean) { this.visibility = if (flag) View.VISIBLE else View.INVISIBLE }

        // The same helpers in the static form that Kotlin and Java callers use: AppUtils.setGone(view).
        @JvmStatic @JvmName("setInvisibleOf") fun setInvisible(view: View) = view.setInvisible()
        @JvmStatic @JvmName("forceInvisibleOf") fun forceInvisible(view: View) = view.forceInvisible()
        @JvmStatic @JvmName("setVisibleOf") fun setVisible(view: View) = view.setVisible()
        @JvmStatic @JvmName("setVisibleOrGoneOf") fun setVisibleOrGone(view: View, flag: Boolean) = view.setVisibleOrGone(flag)
        @JvmStatic @JvmName("setGoneOf") fun setGone(view: View) = view.setGone()
        @JvmStatic @JvmName("setVisibleOrInvisibleOf") fun setVisibleOrInvisible(view: View, flag: Boolean) = view.setVisibleOrInvisible(flag)
        @JvmStatic @JvmName("setImageTintOf") fun setImageTint(view: ImageView, tintColor: Int) = view.setImageTint(tintColor)

        /**
         * Returns silently when the view has no drawable. mutate() gives the drawable its own
         * state, so the tint does not spread to other views that show drawables from the same
         * resource. The mutated drawable is then set back on the view.
         */
        fun ImageView.setImageTint(tintColor: Int) {
            val drawable = this.drawable ?: return
            val wrapped = drawable.mutate() ?: return
            wrapped.setTint(tintColor)
            this.setImageDrawable(wrapped)
        }

        /**
         * Unlike setImageTint, this does not check for null, so the view must already have a
         * drawable. The single-color ColorStateList applies the same tint in every state.
         */
        fun setTintListFromColor(view: ImageView, tintColor: Int) {
            val mutableDrawable = view.drawable.mutate()
            mutableDrawable.setTintList(ColorStateList.valueOf(tintColor))
            view.setImageDrawable(mutableDrawable)
        }

        /**
         * Tries two system properties, then a platform class found by reflection; any failure to
         * look up or call that class is ignored. Only when all three give null or blank is an ID
         * generated. The generated ID is not stored, so every call that reaches that point returns
         * a new value.
         */
        fun getDeviceUuid(): String? {
            var deviceID: String? = app.util7.AppUtils.getSystemProperty("ro.aliyun.clouduuid")
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = app.util7.AppUtils.getSystemProperty("ro.sys.aliyun.clouduuid")
            }
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = ""
                try {
                    val aClass =
                        Class.forName("com.yunos.baseservice.clouduuid.CloudUUID")
                    val method = aClass.getMethod("getCloudUUID")
                    deviceID = method.invoke(null) as String?
                } catch (exception: Exception) {
                    // ignore
                }
            }
            if (deviceID.isNullOrBlank()) {
                // 读取不到有效的 CloudUUID 时，用时间戳和随机数拼出 16 字节的 ID
                val genTime =
                    (System.currentTimeMillis() / 1000L).toInt() // 当前的时间戳（秒）
                val genNanotime = System.nanoTime().toInt()
                val rand1 = Random().nextInt()
                val rand2 = Random().nextInt()

                val b1 : ByteArray = AppSettingsUtils.intToBytes(genTime)
                val b2: ByteArray = AppSettingsUtils.intToBytes(genNanotime)
                val b3: ByteArray = AppSettingsUtils.intToBytes(rand1)
                val b4: ByteArray = AppSettingsUtils.intToBytes(rand2)

                // The 16 bytes hold, in order, the time in seconds, the low 32 bits of
                // System.nanoTime, and two random ints. Each is converted by
                // AppSettingsUtils.intToBytes and copied four bytes at a time, and the whole array
                // is then hex-encoded.
                val bb = ByteArray(16)

                System.arraycopy(b1, 0, bb, 0, 4)
                System.arraycopy(b2, 0, bb, 4, 4)
                System.arraycopy(b3, 0, bb, 8, 4)
                System.arraycopy(b4, 0, bb, 12, 4)

                deviceID = AppInfoUtil.bytesToHex(bb)
            }
            return deviceID
        }

        /**
         * Creates the XMP node for an element or attribute and attaches it. A namespace is
         * required, and the old dc namespace is mapped to the current one. Top-level nodes go
         * under their namespace's schema node in the root, and nested nodes go directly under
         * parent. rdf:value and rdf:li are accepted only when their parent's options allow them.
         */
        @Throws(XMPException::class)
        fun addChildNode(
            xmp: XmpMeta,
            parent: XmpNode,
            xmlNode: Node,
            value: String?,
            isTopLevel: Boolean
        ): XmpNode {
            // Create the property node and append it to the parent. Make up a prefix if necessary.
            val nsm: XMPSchemaRegistry = XMPMetaFactory.getSchemaRegistry()
            var namespace = xmlNode.namespaceURI
            if (namespace == null) {
                throw XMPException("XML namespace required for all elements and attributes", 202)
            } else if ("http://purl.org/dc/1.1/" == namespace) { // ! Do some XMP spec 1 to 2 conversion.
                namespace = "http://purl.org/dc/elements/1.1/"
            }
            // For a namespace the registry does not know yet, the registry registers it with the
            // XML node's own prefix, or with "_dflt" when the XML has no prefix.
            val prefix = nsm.getNamespacePrefix(namespace) ?: nsm.registerNamespace(
                namespace,
                xmlNode.prefix ?: "_dflt"
            )

            // The comparisons with "rdf:li" and "rdf:value" below match only when the registry
            // prefix includes its colon.
            val qualName = prefix + xmlNode.localName
            var isAlias = false
            val aliasMainNode = if (isTopLevel) {
                // Top-level properties hang under the schema node for their namespace, looked up
                // from the root, rather than under parent. The schema node's isImplicit flag is
                // cleared. A name the registry knows as an alias sets hasAlias on both the root
                // and the schema node.
                val node = XmpNodeUtils.findRootNode(xmp.rootNode, namespace, "_dflt", true)
                node.isImplicit = false
                if (nsm.findAlias(qualName) != null) {
                    xmp.rootNode.hasAlias = true
                    node.hasAlias = true
                    isAlias = true
                }
                node
            } else {
                parent
            }

            val isArrayItem = "rdf:li" == qualName
            val isValueNode = "rdf:value" == qualName

            val newChild = XmpNode(qualName, value, PropertyOptions())
            newChild.isAlias = isAlias
            if (!isValueNode) {
                aliasMainNode.addChild(newChild)
            } else { // Insert the value node as the first child.
                // mergeValueNode later reads child 1 as this value node and treats children 2 and
                // up as its siblings.
                aliasMainNode.insertChild(1, newChild)
            }
            
            if (!isValueNode) {
                // Do nothing
            } else if (!isTopLevel && aliasMainNode.options.containsOneOf(256)) {
                // rdf:value is accepted only below a nested node with option bit 256. pendingValue
                // tells the caller to fold that node with mergeValueNode once its children are
                // parsed.
                aliasMainNode.pendingValue = true
            } else {
                throw XMPException("Misplaced rdf:value element", 202)
            }

            // Array items are renamed "[]" and are allowed only under a parent with option bit
            // 512, which parsePropertyElements sets for rdf:Bag, rdf:Seq and rdf:Alt.
            if (!isArrayItem) {
                // Do nothing
            } else if (aliasMainNode.options.containsOneOf(512)) {
                newChild.name = "[]"
            } else {
                throw XMPException("Misplaced rdf:li element", 202)
            }

            return newChild
        }

        /**
         * For a primitive component type, reflective Array.set unboxes each element into an int[],
         * long[] or similar array. Object types use Collection.toArray with an array of the exact
         * size and component type, so the result is, for example, a real String[] rather than
         * Object[].
         */
        fun Collection<*>.toTypedArray(componentType: Class<*>): Any {
            return if (componentType.isPrimitive) {
                val result = java.lang.reflect.Array.newInstance(componentType, size)
                for ((i, value) in withIndex()) {
                    java.lang.reflect.Array.set(result, i, value)
                }
                result
            } else {
                @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                return (this as java.util.Collection<Any?>).toArray(
                    java.lang.reflect.Array.newInstance(componentType, size) as Array<Any?>
                )
            }
        }

        /**
         * xml:lang values are normalized by Utils.normalizeLangValue before they are stored; all
         * other qualifiers keep their text unchanged.
         */
        @Throws(XMPException::class)
        fun addQualifier(
            baseNode: XmpNode,
            qualNodeName: String,
            qualNodeValue: String?
        ) {
            val valueNode = if ("xml:lang" == qualNodeName) {
                // * Do some special case normalization
                Utils.normalizeLangValue(qualNodeValue)
            } else {
                qualNodeValue
            }
            val newQual = XmpNode(qualNodeName, valueNode, null)
            baseNode.addQualifier(newQual)
        }

        /** Applies the shift/mask steps 1, 2, 4, 8 and 16 to the bits of the value. */
        fun mixBits64(flags: Long): Long {
            var bits = flags
            bits = AppSettingsUtils.hashMixLong(1, bits, 2459565876494606882L)
            bits = AppSettingsUtils.hashMixLong(2, bits, 868082074056920076L)
            bits = AppSettingsUtils.hashMixLong(4, bits, 67555025218437360L)
            bits = AppSettingsUtils.hashMixLong(8, bits, 280375465148160L)
            bits = AppSettingsUtils.hashMixLong(16, bits, 4294901760L)
            return bits
        }

        /** 去重后的同步 ID 总大小超过 6000 字节时，改为覆盖类型，不传同步 ID */
        fun buildWorkData(
            uuidType: Int,
            uuidList: Array<String>,
            observerId: String?,
            driveType: DriveType
        ): Data {
            // The LinkedHashSet removes duplicate IDs while keeping the order in which each was
            // first seen.
            val set: MutableSet<String> = LinkedHashSet(uuidList.size)
            set.addAll(uuidList)
            val syncIds = set.toList()
            var isReplace = false
            // Only uuidType 2 is size-checked, with each ID counting its UTF-8 byte length plus
            // 16. Example: 150 IDs of 36 ASCII characters count 150 × 52 = 7,800, which is over
            // 6,000, so syncType becomes 1 and syncIds an empty array. 100 such IDs count 5,200
            // and are sent as they are.
            if (uuidType == 2) {
                var totalSyncIdSize = 0L
                for (syncId in syncIds) {
                    totalSyncIdSize += syncId.toByteArray(Charsets.UTF_8).size + 16
                }
                if (totalSyncIdSize > 6000) {
                    isReplace = true
                }
            }
            // Keys are written in a fixed order: syncType, syncIds, oberverId (which may be null)
            // and syncDriveType, the last taken from driveType.getTypeIndex().
            val inputData: Data = Data(run {
                val result = LinkedHashMap<String, Any?>()
                val entryValue_syncType: Any? = if (isReplace) {
                    1
                } else {
                    uuidType
                }
                result.put("syncType", entryValue_syncType)
                val entryValue_syncIds = if (isReplace) {
                    arrayOfNulls<String>(0)
                } else {
                    val idList = ArrayList<String>((if (syncIds is Collection<*>) syncIds.size else 10))
                    for (syncId in syncIds) {
                        idList.add(syncId)
                    }
                    idList.toTypedArray()
                }
                result.put("syncIds", entryValue_syncIds)
                val entryValue_oberverId = observerId
                result.put("oberverId", entryValue_oberverId)
                val entryValue_syncDriveType = driveType.getTypeIndex()
                result.put("syncDriveType", entryValue_syncDriveType)
                result
            })
            Data.toByteArrayInternal(inputData)
            return inputData
        }

        /** 通用方法：将 ByteBuffer 转为 16 进制字符串（空格分隔 + 恢复 position） */
        fun bufferToHex(buffer: ByteBuffer?): String {
            // A null buffer gives the text "null". The bytes from position to limit are written as
            // two upper-case hex digits each, separated by spaces: bytes 0x0A and 0xFF give "0A
            // FF", and an empty remainder gives "". Because the position is restored in the
            // finally block, it is restored even when the read fails.
            if (buffer == null) return "null"

            val originalPos = buffer.position() // 保存原位置
            try {
                // 提取剩余的字节数据
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)

                // 转 16 进制：每个字节转大写 HEX，空格分隔
                val hexBuilder = StringBuilder()
                for (i in bytes.indices) {
                    // 每个字节转 2 位大写 HEX
                    val hex = String.format("%02X ", bytes[i])
                    hexBuilder.append(hex)
                }
                return hexBuilder.toString().trim() // 去掉结尾多余空格
            } finally {
                buffer.position(originalPos) // 恢复 position，不影响后续业务
            }
        }

        /**
         * 防快速重复触发的点击监听
         * @param debounceTime 防抖时间，单位毫秒
         * @param onClick 真正的点击回调
         */
        @JvmStatic
        fun View.setDebouncedClickListener(
            debounceTime: Long,
            onClick: Function1<Any?, Any?>
        ) {
            // The delay is stored as a view tag under R.id.debounceTimeKey before the
            // ClickDispatcher is attached. The dispatcher itself receives only the view, 0 and the
            // callback.
            this.setTag(R.id.debounceTimeKey, debounceTime)
            this.setOnClickListener(ClickDispatcher(this,0,onClick))
        }

        @JvmName("setDebouncedClickListenerOf")
        fun setDebouncedClickListener(view: View, debounceTime: Long, listener: Function1<Any?, Any?>) =
            view.setDebouncedClickListener(debounceTime, listener)

        /**
         * Uses a fixed 500 ms delay.
         */
        fun setDefaultDebouncedClick(view: View, action: Function1<Any?, Any?>) {
            view.setDebouncedClickListener(500L, action)
        }

        /**
         * 计算两点间欧式距离
         */
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // hypot is computed in Double and then narrowed back to Float.
            return hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        /**
         * 计算点到矩形4个顶点的最大距离
         */
        fun maxDistanceToCorner(px: Float, py: Float, w: Float, h: Float): Float {
            val d1 = distance(px, py, 0f, 0f)  // 左上
            val d2 = distance(px, py, w, 0f)   // 右上
            val d3 = distance(px, py, w, h)    // 右下
            val d4 = distance(px, py, 0f, h)   // 左下
            // 取最远的角的距离
            return when {
                // The corners are (0,0), (w,0), (w,h) and (0,h). The strict comparisons send a tie
                // to the later corner, which has the same distance anyway. Example: point (0,0) in
                // a 3×4 rectangle gives 0, 3, 5 and 4, so 5 is returned.
                d1 > d2 && d1 > d3 && d1 > d4 -> d1
                d2 > d3 && d2 > d4 -> d2
                d3 > d4 -> d3
                else -> d4
            }
        }

        /** Spreads the bits of the int over one long: odd bits in the high half, even bits in the low half */
        fun interleaveBits(v: Int): Long {
            var result = v
            result = AppSettingsUtils.hashMixInt(result, 0xff00, 8)
            result = AppSettingsUtils.hashMixInt(result, 0xf000f0, 4)
            result = AppSettingsUtils.hashMixInt(result, 0x0c0c0c0c, 2)
            result = AppSettingsUtils.hashMixInt(result, 0x22222222, 1)
            // The infix functions and, shl and or share one precedence and group from the left, so
            // this reads ((shifted and mask) shl 32) or (value and mask). The mask 0x55555555L
            // also clears the sign extension that toLong() adds.
            return ((result ushr 1).toLong()) and 0x55555555L shl 32 or ((result.toLong()) and 0x55555555L)
        }

        /** Splits each value into its even bits and its odd bits, writing two longs per value to dest */
        fun deinterleaveBits(
            count: Int,
            values: LongArray,
            dest: LongArray
        ) {
            // dest must hold at least 2 × count longs, and values at least count. The result for
            // value i goes to dest[2i] and dest[2i+1].
            var pos = 0
            for (i in 0..<count) {
                var result = values[i]
                // These are the same five hashMixLong calls with the same constants as in
                // mixBits64, applied in reverse order from step 16 down to step 1.
                result = AppSettingsUtils.hashMixLong(16, result, 4294901760L)
                result = AppSettingsUtils.hashMixLong(8, result, 280375465148160L)
                result = AppSettingsUtils.hashMixLong(4, result, 67555025218437360L)
                result = AppSettingsUtils.hashMixLong(2, result, 868082074056920076L)
                result = AppSettingsUtils.hashMixLong(1, result, 2459565876494606882L)
                dest[pos] = result and 0x5555555555555555L
                dest[pos + 1] = (result ushr 1) and 0x5555555555555555L
                pos += 2
            }
        }

        /**
         * Folds a struct whose child 1 is an rdf:value node into a simple property. An xml:lang on
         * the value moves to the struct, unless the struct already has one. The value's other
         * qualifiers follow, and every sibling of the value node also becomes a qualifier. The
         * struct then drops its struct flag and pendingValue, takes the union of both option sets,
         * and adopts the value node's value and children in place of its own.
         */
        @Throws(XMPException::class)
        fun mergeValueNode(struct: XmpNode) {
            // Child 1 is the rdf:value node, which addChildNode inserted in front of its siblings.
            val valueNode = struct.getChild(1)
            
            // Merge the rdf:value qualifiers with the existing qualifiers.
            if (!valueNode.options.containsOneOf(64)) {
                // Nothing to move.
            } else if (struct.options.containsOneOf(64)) {
                throw XMPException("Redundant xml:lang for rdf:value element", 203)
            } else {
                val langQual = valueNode.getQualifier(1)
                valueNode.removeQualifier(langQual)
                struct.addQualifier(langQual)
            }
            
            // With no qualifiers the range 1..0 is empty, and nothing is copied.
            for (i in 1..(valueNode.qualifiers?.size ?: 0)) {
                struct.addQualifier(valueNode.getQualifier(i))
            }
            
            // Move the remaining children to the qualifiers, change the parent's value, take over the value's children.
            for (i in 2..struct.childCount()) {
                struct.addQualifier(struct.getChild(i))
            }
            
            struct.pendingValue = false
            struct.options.setStruct(false)
            val structOptions = struct.options
            val valueOptions = valueNode.options
            if (valueOptions != null) {
                // Options are combined by OR, so a flag set on either node survives.
                // assertConsistency checks the combined bits before they are stored.
                val mergedBits = valueOptions.options or structOptions.options
                structOptions.assertConsistency(mergedBits)
                structOptions.options = mergedBits
            }
            // Setting children to null drops all old children; the siblings were already copied
            // into qualifiers above.
            struct.value = valueNode.value
            struct.children = null
            
            for (child in valueNode.iterateChildren()) {
                struct.addChild(child as XmpNode)
            }
        }

        /**
         * “剥洋葱”解析泛型变量
         */
        fun resolveTypeArgument(subType: Type, superClass: Class<*>, index: Int): Type? {
            // Example: for class Names : ArrayList<String>(), calling
            // resolveTypeArgument(Names::class.java, ArrayList::class.java, 0) finds
            // ArrayList<String> and returns String. Null means subType never reaches a
            // parameterized form of superClass, and an index beyond the argument count throws. A
            // variable argument is resolved with subType as the only lineage entry, and is
            // returned unresolved if that fails.
            val superType = getParameterizedSupertype(subType, superClass) ?: return null
            val argument = superType.actualTypeArguments[index]
            return if (argument is TypeVariable<*>) {
                resolveTypeVariable(listOf(subType), argument) ?: argument
            } else {
                argument
            }
        }

        fun Type.getComponentType2(): Type? {
            // Anything that is not a GenericArrayType is cast to Class, so a ParameterizedType or
            // TypeVariable here throws ClassCastException. A class that is not an array gives
            // null.
            return if (this is GenericArrayType) this.genericComponentType else (this as Class<*>).componentType
        }

        @JvmStatic
        fun Number.dpToPx(): Int {
            // Math.rint rounds halves to the even neighbour: with density 1.5, 3 dp is 4.5 and
            // becomes 4, while 5 dp is 7.5 and becomes 8. Resources.getSystem() supplies the
            // system display density rather than one tied to a context.
            return Math.rint((toFloat() * Resources.getSystem().displayMetrics.density).toDouble()).toFloat().toInt()
        }

        @JvmStatic
        fun Number.dpToPxFloat(): Float {
            return toFloat() * Resources.getSystem().displayMetrics.density
        }

        @JvmName("dpToPxOf")
        fun dpToPx(dp: Number): Int = dp.dpToPx()

        @JvmName("dpToPxFloatOf")
        fun dpToPxFloat(dp: Number): Float = dp.dpToPxFloat()

        fun ViewGroup.getLastChild(): View? {
            // Returns null for an empty group.
            return if(childCount > 0) getChildAt(childCount - 1) else null
        }

        @JvmStatic @JvmName("getLastChildOf") fun getLastChild(group: ViewGroup): View? = group.getLastChild()

        /** The application context. */
        @JvmStatic
        val context: android.content.Context get() = AppContextProvider.getContext()

        /**
         * Returns the x and y of the view's top-left corner in screen coordinates, as filled in by
         * getLocationOnScreen.
         */
        fun View.getScreenLocation(): Pair<Int, Int> {
            val loc = intArrayOf(0, 0)
            this.getLocationOnScreen(loc)
            return Pair(loc[0], loc[1])
        }

        /** Classifies an RDF name: 0 for non-RDF names, otherwise the code of the rdf: term below. */
        fun Node.getRdfTermKind(): Int {
            val localName = this.localName
            var namespace = this.namespaceURI
            // Unprefixed about and ID attributes on an element in the RDF namespace are treated as
            // rdf:about and rdf:ID, so an about attribute on rdf:Description is read like
            // rdf:about.
            if (namespace == null) {
                if (("about" == localName || "ID" == localName) && this is Attr && NS_RDF == this
                        .ownerElement.namespaceURI){
                    namespace = NS_RDF
                }
            }
            // rdf:value and any other unlisted rdf: name also give 0, which is why callers compare
            // the namespace and local name to recognize rdf:value.
            return if (NS_RDF == namespace) { 
                if ("li" == localName) {
                    9
                } else if ("parseType" == localName) {
                    4
                } else if ("Description" == localName) {
                    8
                } else if ("about" == localName) {
                    3
                } else if ("resource" == localName) {
                    5
                } else if ("RDF" == localName) {
                    1
                } else if ("ID" == localName) {
                    2
                } else if ("nodeID" == localName) {
                    6
                } else if ("datatype" == localName) {
                    7
                } else if ("aboutEach" == localName) {
                    10
                } else if ("aboutEachPrefix" == localName) {
                    11
                } else if ("bagID" == localName) {
                    12
                } else {
                    0
                }
            } else {
                0
            }
        }

        /**
         * 解析出Type所对应的原生Class
         */
        fun resolveRawClass(resolveContext: List<Type>, type: Type?): Class<*> {
            // A variable that cannot be resolved becomes null and falls through to Object. A
            // generic array is rebuilt from its resolved component: T[] with T resolved to String
            // gives String[], taken from a zero-length array's class. Whatever is left after
            // classes and parameterized types is a wildcard, which goes to
            // AppInfoUtil.checkArgument with a false condition; only null passes that check and
            // reaches Object.
            var type = type
            if (type is TypeVariable<*>) {
                type = resolveTypeVariable(resolveContext, type)
            }
            if (type is GenericArrayType) {
                val componentType: Class<*> =
                    resolveRawClass(resolveContext, type.getComponentType2())
                return java.lang.reflect.Array.newInstance(componentType, 0).javaClass
            }
            if (type is Class<*>) {
                return type
            }
            if (type is ParameterizedType) {
                return type.getRawType() as Class<*>
            }
            AppInfoUtil.checkArgument(type == null, "wildcard type is not supported: %s", type)
            return Any::class.java
        }

        /**
         * Computes a display size from the picture's aspect ratio, the panel width and the current
         * sizeMode, then shrinks it when panelHeight is given and exceeded. Example with
         * SIZE_PANEL, no format, a 4000×3000 picture, width 1080 and height 600: the scale is 1.0
         * and the picture is landscape, giving 1080×810. The fit ratio is min(1, 1080/1080,
         * 600/810) ≈ 0.741, which times 3/4 is ≈ 0.556, giving 600×450.
         */
        fun calculateSuitSize(oriPicSize: Pair<Number, Number>, panelWidth: Int, panelHeight: Int?, pageFormatName: String?): Pair<Int, Int> {
            LogHelper.logWarning("EditPageGlobalConfig", "getSuitSize: panelWidth:" + panelWidth + " panelHeight:" + panelHeight + " oriPicSize:" + oriPicSize)
            val acutalRatio = oriPicSize.first.toFloat() / oriPicSize.second.toInt()
            // With no page format, panels up to 1200 px keep their full width and wider ones are
            // scaled down to 1200 px, so 2400 gives 0.5. A4 and A5 use 0.7, and any other name
            // uses 1.0. The same factor serves both portrait and landscape.
            val scaleWIfH = when (pageFormatName) {
                null -> if (panelWidth <= 1200) 1.0f else 1200f / panelWidth
                "A4", "A5" -> 0.7f
                else -> 1.0f
            }
            val scaleWIfV = scaleWIfH
            val screenW = AppContextProvider.getContext().resources.displayMetrics.widthPixels
            LogHelper.logWarning("EditPageGlobalConfig", "getSuitSize pannelWidth:" + panelWidth + " screenW:" + screenW + " scaleWIfH:" + scaleWIfH + " scaleWIfV:" + scaleWIfV)

            val baseWidth = panelWidth.toFloat()
            val defaultWidth = baseWidth.toInt()
            val defaultHeight = (baseWidth * 0.5625f).toInt()
            AppInfoUtil.logPanelSize(defaultWidth, defaultHeight)

            val outSize = when (sizeMode) {
                // Landscape fills the scaled width and derives the height from the ratio. Portrait
                // takes 3/4 of the width: ratio 0.75 at width 1080 gives 810 wide by 1080 high.
                SIZE_PANEL -> {
                    if (acutalRatio > 1f) {
                        // Landscape: fill the scaled width
                        val finalWidth = scaleWIfH * baseWidth
                        val finalHeight = finalWidth / acutalRatio
                        finalWidth.toInt() to finalHeight.toInt()
                    } else {
                        // Portrait: 3/4 of the width
                        val finalWidth = 3 * baseWidth / 4.0f * scaleWIfV
                        val finalHeight = finalWidth / acutalRatio
                        finalWidth.toInt() to finalHeight.toInt()
                    }
                }
                // Ignores the picture and uses a 16:9 box, so a width of 1080 gives 1080×607.
                SIZE_DOUBLE -> {
                    val scaledWidth = scaleWIfH * baseWidth
                    val scaledHeight = 0.5625f * scaledWidth
                    scaledWidth.toInt() to scaledHeight.toInt()
                }
                // Landscape ratios are capped at 4:3, so a 16:9 picture at width 1080 becomes
                // 1080×810. Portrait uses the scaled width as the height and a ratio of at least
                // 3:4, so ratio 0.5 at 1080 gives 810×1080.
                SIZE_SINGLE -> {
                    if (acutalRatio > 1f) {
                        // Landscape: the ratio is limited to 4:3
                        val finalWidth = scaleWIfH * baseWidth
                        val finalHeight = finalWidth / (if (acutalRatio > 1.3333334f) 1.3333334f else acutalRatio)
                        
                        finalWidth.toInt() to finalHeight.toInt()
                    } else {
                        // Portrait: the ratio is at least 3:4
                        val scaleHeight = scaleWIfV * baseWidth
                        val finalWidth = (if (acutalRatio < 0.75f) 0.75f else acutalRatio) * scaleHeight

                        finalWidth.toInt() to scaleHeight.toInt()
                    }
                }
                else -> {
                    // Any other sizeMode value gets the 16:9 default computed above.
                    defaultWidth to defaultHeight
                }
            }
            // The fit ratio never exceeds 1. When it is below 1, an extra factor of 3/4 is
            // applied, so an oversized result ends at three quarters of the largest size that
            // fits.
            if (panelHeight != null){
                // 超出 panel 宽高时按最小比例缩放
                val outWidth = outSize.first.toFloat()
                val outHeight = outSize.second.toFloat()
                val minRatio = min(1.0f, min(baseWidth / outWidth, panelHeight / outHeight))
                if (minRatio < 1f) {
                    val newstScale = minRatio * 3.0f / 4.0f
                    val retWidth = (outWidth * newstScale).toInt()
                    val retHeitht = (outHeight * newstScale).toInt()
                    val retPair = retWidth to (retHeitht)
                    LogHelper.logWarning("EditPageGlobalConfig","超出画布尺寸了，所以缩放 : $newstScale outSize:$retPair")
                    return retPair
                }
            }
            return outSize
        }

        /**
         * 在继承链中找到目标父类的 ParameterizedType 定义
         * 例如：给定子类 B，找到它声明的 A<String, Integer>
         */
        fun getParameterizedSupertype(subType: Type?, targetClass: Class<*>): ParameterizedType? {
            // Walks upward from subType. A parameterized type whose raw class is targetClass is
            // returned at once, but a raw class, even targetClass itself, is not. For an interface
            // target, the first generic interface assignable to it is followed; otherwise the walk
            // moves to the generic superclass. It ends with null at Object or at a type without a
            // superclass. Example: for class B : A<String>() and target A, the walk moves from B
            // to A<String> and returns it.
            var type = subType
            if (type is Class<*> || type is ParameterizedType) {
                typeLoop@ while (type != null && type !== Any::class.java) {
                    val rawType: Class<*>
                    if (type is Class<*>) {
                        rawType = type
                    } else {
                        val parameterizedType = type as ParameterizedType
                        rawType = parameterizedType.rawType as Class<*>

                        if (rawType == targetClass) return parameterizedType
                    }

                    // 如果目标类是接口，且当前类实现了该接口，则检查该接口
                    if (targetClass.isInterface) {
                        for (genericInterface in rawType.genericInterfaces) {
                            val iface = if (genericInterface is Class<*>) genericInterface else (genericInterface as ParameterizedType).rawType as Class<*>
                            if (targetClass.isAssignableFrom(iface)) {
                                type = genericInterface
                                continue@typeLoop
                            }
                        }
                    }
                    // 继续检查父类
                    type = rawType.genericSuperclass
                }
            }
            return null
        }

        /**
         * Joins every reason that applies with " and". Arrays, primitives and void each stop with
         * a single reason. Other classes may collect interface or abstract, then not static for an
         * inner class, then either possibly not public or a missing public no-argument
         * constructor. Example: a public abstract inner class reads "…because it is abstract and
         * because it is not static and because it has no accessible default constructor".
         */
        fun instantiationError(cls: Class<*>, cause: ReflectiveOperationException?): IllegalArgumentException {
            val message = StringBuilder("unable to create new instance of class ").append(cls.getName())
            val reasons = ArrayList<String?>()
            if (cls.isArray()) {
                reasons.add("because it is an array")
            } else if (cls.isPrimitive()) {
                reasons.add("because it is primitive")
            } else if (cls == Void::class.java) {
                reasons.add("because it is void")
            } else {
                if (Modifier.isInterface(cls.getModifiers())) {
                    reasons.add("because it is an interface")
                } else if (Modifier.isAbstract(cls.getModifiers())) {
                    reasons.add("because it is abstract")
                }

                if (cls.getEnclosingClass() != null && !Modifier.isStatic(cls.getModifiers())) {
                    reasons.add("because it is not static")
                }
                if (!Modifier.isPublic(cls.getModifiers())) {
                    reasons.add("possibly because it is not public")
                } else {
                    try {
                        @Suppress("UNUSED_EXPRESSION")
                        cls.getConstructor()
                    } catch (e: NoSuchMethodException) {
                        reasons.add("because it has no accessible default constructor")
                    }
                }
            }
            var needsAnd = false
            for (reason in reasons) {
                if (needsAnd) {
                    message.append(" and")
                } else {
                    needsAnd = true
                }
                message.append(" ").append(reason)
            }
            return IllegalArgumentException(message.toString(), cause)
        }
    }
}

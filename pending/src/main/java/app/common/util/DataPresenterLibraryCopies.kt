// Library copies moved verbatim out of DataPresenter: fastjson's
// SerializeFilterable checks and value processing (checkEditorEntries, checkViewModelEntries,
// checkActivityEntries, processValue); nothing in the tree calls them. Stays in pending.
package app.common.util

import com.alibaba.fastjson.serializer.SerializerFeature
import app.util.Helpers
import java.text.DecimalFormat

    // Each check fails as soon as either list holds an entry
    open fun checkEditorEntries(serializer: SerializationContext) {
        // A null list counts as empty and passes the check.
        val serializerList = serializer.editor as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.editor as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }


    open fun checkViewModelEntries(serializer: SerializationContext) {
        val serializerList = serializer.viewModel as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.viewModel as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }


    open fun checkActivityEntries(serializer: SerializationContext, key: String?) {
        val serializerList = serializer.activity as ArrayList<*>?
        if (serializerList != null) {
            val iterator = serializerList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownList = this.activity as ArrayList<*>?
        if (ownList != null) {
            val iterator = ownList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
    }


    open fun processValue(
        serializer: SerializationContext, fieldWriter: FieldWriter?, value: Any?, features: Int,
    ): Any? {
        var result = value
        if (value != null) {
            val writerFeatures = serializer.writer.features
            val feature = SerializerFeature.WriteNonStringValueAsString
            // The feature can come from the writer's and call's flags, or from the field's own
            // mask. Either one is enough.
            if ((SerializerFeature.isEnabled(writerFeatures, features, feature)
                        || fieldWriter != null
                        && ((fieldWriter.fieldInfo as com.alibaba.fastjson.util.g).i and feature.mask) != 0)
                && (value is Number || value is Boolean)
            ) {
                // Numbers and booleans are written as strings, numbers optionally with the field's format
                val format = if (value is Number && fieldWriter != null) fieldWriter.format as String? else null
                // With format "0.00", 3.14159 is written as "3.14". Without a format, true becomes
                // "true" and 7 becomes "7".
                result = if (format != null) DecimalFormat(format).format(value) else value.toString()
            } else if (fieldWriter != null && (fieldWriter.fieldInfo as com.alibaba.fastjson.util.g).o) {
                // This branch only runs when the string feature did not apply, and the value must
                // be a String.
                result = com.alibaba.fastjson.a_2.parse(value as String)
            }
        }
        // These checks run even when the value is null. The converted result is returned only if
        // every list is empty.
        val serializerScopeList = serializer.scope as ArrayList<*>?
        if (serializerScopeList != null) {
            val iterator = serializerScopeList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownScopeList = this.scope as ArrayList<*>?
        if (ownScopeList != null) {
            val iterator = ownScopeList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val serializerConfigList = serializer.utilConfig as ArrayList<*>?
        if (serializerConfigList != null) {
            val iterator = serializerConfigList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        val ownConfigList = this.utilConfig as ArrayList<*>?
        if (ownConfigList != null) {
            val iterator = ownConfigList.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        return result
    }


package dev.livemedia.gallery

// Library copies moved verbatim out of LiveMediaGallery: the Meizu
// OpenID (OAID) SDK's helper (its singleton constructor, isSupported, registerOpenIdReceiver,
// readProviderResult), Guava's set builder constructor, the Layer library's decor-view attach and
// focus-listener members, and a view binding's getRoot. Nothing in the app's live photo import and
// export reaches them (only MembershipHelperLibraryCopies, MultiKeyListener kind 0 and
// ActionClickListener, themselves copies). This file stays in pending.

import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.google.android.material.card.MaterialCardView
import java.util.Collections
import binding.RootViewProvider
import cache.SupportCache
import common.ByteCache
import ids.OpenIdValue
import options.DefaultOptions
import util.Failures
import widget.FocusChangeListener
import widget.FocusHostView

private class LiveMediaGalleryLibraryCopies : RootViewProvider {
    @JvmField
    var context: Any? = null

    @JvmField
    var parser: Any? = null

    @JvmField
    var officialCodecs: Any? = null

    @JvmField
    var runtime: Any? = null

    @JvmField
    var assetRoot: Any? = null

    @JvmField
    var applyIpcTimeout: Any? = null

    /**
     * The constructor used by getInstance. It sets up isSupported's SupportCache in assetRoot and
     * leaves applyIpcTimeout null, so registerOpenIdReceiver will register.
     */
    constructor() {
        context = OpenIdValue("udid")
        parser = OpenIdValue("oaid")
        officialCodecs = OpenIdValue("vaid")
        runtime = OpenIdValue("aaid")
        assetRoot = SupportCache(19, false)
    }

    constructor(items: Set<*>?, primary: String?, secondary: String?) {
        val defaults = DefaultOptions.DEFAULT
        val required: Set<*> = if (items == null) Collections.emptySet<Any?>() else Collections.unmodifiableSet(items)
        context = required
        val extra: Map<*, *> = Collections.emptyMap<Any?, Any?>()
        runtime = primary
        officialCodecs = secondary
        assetRoot = defaults
        val all = HashSet<Any?>(required)
        val iterator = extra.values.iterator()
        if (iterator.hasNext()) {
            throw Failures.fromIterator(iterator)
        }
        parser = Collections.unmodifiableSet(all)
    }

    fun detachListeners() {
        val view = assetRoot as View?
        if (view != null) {
            view.setOnKeyListener(null)
            runtime = null
        }
        if (officialCodecs as FocusChangeListener? != null) {
            // Calling remove on a dead ViewTreeObserver throws, so a dead observer is skipped. The
            // field is cleared either way.
            if ((context as FocusHostView).viewTreeObserver.isAlive) {
                (context as FocusHostView).viewTreeObserver
                    .removeOnGlobalFocusChangeListener(officialCodecs as FocusChangeListener)
            }
            officialCodecs = null
        }
    }

    fun isSupported(context: Context, forceQuery: Boolean): Boolean {
        val cache = assetRoot as SupportCache
        val cached = cache.isCached()
        var supported = false
        if (cached && !forceQuery) {
            return cache.supported ?: false
        }
        val packageManager = context.packageManager
        if (packageManager != null) {
            val info = packageManager.resolveContentProvider("com.meizu.flyme.openidsdk", 0)
            var cursor: Cursor? = null
            // Only a provider installed as a system app is trusted.
            val packageName = if (info == null || (info.applicationInfo.flags and 1) == 0) null else info.packageName
            if (!TextUtils.isEmpty(packageName)) {
                val versionName = try {
                    packageManager.getPackageInfo(packageName!!, 0)?.versionName
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // A cached result for the same non-empty provider versionName is returned even
                // when forceQuery is true. So forceQuery only triggers a new query once the
                // provider's version changes or there is no version.
                if (cache.isCached() && !TextUtils.isEmpty(versionName) && TextUtils.equals(cache.version, versionName)) {
                    return cache.supported ?: supported
                }
                // The version is stored before querying. A failed query therefore caches false
                // against that version until the version changes.
                cache.version = versionName
                val uri = Uri.parse("content://com.meizu.flyme.openidsdk/")
                try {
                    cursor = context.contentResolver.query(uri, null, null, arrayOf("supported"), null)
                    if (cursor != null) {
                        val result = readProviderResult(cursor)
                        // The provider counts as supported unless it returns code 1000 together
                        // with a value other than "0".
                        if (1000 != result.code || "0" == result.value) {
                            supported = true
                        }
                    }
                } catch (e: Exception) {
                    // A failed query leaves the provider reported as unsupported.
                } finally {
                    cursor?.close()
                }
                cache.supported = supported
                return supported
            }
        }
        return false
    }

    @Synchronized
    fun registerOpenIdReceiver(context: Context) {
        // Synchronized, so concurrent calls register at most one receiver. Only senders holding
        // the named permission can deliver the broadcast.
        if (applyIpcTimeout as OpenIdChangeReceiver? != null) {
            return
        }
        val filter = IntentFilter()
        filter.addAction("com.meizu.flyme.openid.ACTION_OPEN_ID_CHANGE")
        val receiver = OpenIdChangeReceiver()
        applyIpcTimeout = receiver
        context.registerReceiver(receiver, filter, "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE", null)
    }

    override fun getRoot(): View = context as MaterialCardView

    fun isAttached(): Boolean {
        val view = parser as View?
        return view != null && context as FocusHostView? != null && view.parent === context
    }

    companion object {
        @JvmStatic
        fun readProviderResult(cursor: Cursor): ByteCache {
            val result = ByteCache(4)
            result.value = null
            result.code = 0
            result.expiresAt = System.currentTimeMillis() + 86400000L
            if (!cursor.isClosed) {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex("value")
                if (columnIndex >= 0) {
                    result.value = cursor.getString(columnIndex)
                }
                val intColumnIndex = cursor.getColumnIndex("code")
                if (intColumnIndex >= 0) {
                    result.code = cursor.getInt(intColumnIndex)
                }
                val sColumnIndex = cursor.getColumnIndex("expired")
                if (sColumnIndex >= 0) {
                    result.expiresAt = cursor.getLong(sColumnIndex)
                }
            }
            return result
        }
    }
}

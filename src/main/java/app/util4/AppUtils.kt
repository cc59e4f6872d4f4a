/*
 * Bundles unrelated static helpers in the companion of an abstract class whose only instance
 * members are two empty, overridable hooks. The groups are: sharing and gallery export of files,
 * carry-less (GF(2)) polynomial arithmetic built on highestBitIndex, truncation of doubles to
 * integers, encrypted preference reads and writes, view animators built from two shared
 * decelerating interpolators, next-run-time arithmetic for WorkManager, and building and parsing
 * media-picker intents. The preference reader and writer lock the same class object, so their
 * calls never run at the same time. Apart from the public mutable sharedList, the helpers keep no
 * state between calls.
 */
package app.util4

import com.google.android.material.floatingactionbutton.FloatingActionButton
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.SelectedMedia
import app.dialog2.SwitchComparator
import app.dialog2.TieBreakComparator
import app.dialog.StatelessActionDispatcher as GroupTransform
import android.text.TextUtils
import java.io.File
import java.io.IOException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import org.json.JSONObject
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.work.BackoffPolicy
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

/**
 * Subclasses override only the hooks they need; both default to doing nothing, so a subclass may
 * leave either one out.
 */
abstract class AppUtils {

    open fun onFloatingButtonAttached(fabCommon: FloatingActionButton) {

    }

    open fun onHostReady() {

    }

    companion object {
        @JvmField
        var sharedList: List<*>? = null

        /** The MIME type of [path] from its extension; any type when unknown. */
        @JvmStatic
        fun getMimeType(path: String): String {
            val extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(path)).toString())
            return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.lowercase()) ?: "*/*"
        }

        /**
         * A content URI other apps may read for the file at [path] (the FileProvider whose
         * authority is the package name), or null when the file is missing or not shareable.
         */
        @JvmStatic
        fun getShareUri(context: Context, path: String): Uri? {
            val file = File(path)
            // A missing file returns null before FileProvider is asked, so callers never get a URI
            // that points at nothing.
            if (!file.exists()) return null
            return try {
                // FileProvider throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority; that case also becomes null.
                androidx.core.content.FileProvider.getUriForFile(context, context.packageName, file)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        /** Offers [uris] of type [mimeType] to other apps through the share chooser. */
        @JvmStatic
        fun shareUris(activity: android.app.Activity, uris: List<Uri>, mimeType: String) {
            // An empty list starts no activity at all.
            if (uris.isEmpty()) return
            // One URI goes out as a single EXTRA_STREAM with ACTION_SEND, and two or more go out
            // as a parcelable list with ACTION_SEND_MULTIPLE; all of them share the one mimeType.
            val intent = if (uris.size == 1) {
                Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
            } else {
                Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            }
            intent.type = mimeType
            // Without the read grant, the receiving app could not open the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, null))
        }

        /**
         * Copies the previewed still or video into the shared gallery (type 1 is a video);
         * true when it was written.
         */
        @JvmStatic
        fun publish(context: Context, item: com.lp.diary.time.lock.feature.preview.PreviewItem): Boolean {
            val file = File(item.path)
            if (!file.exists()) return false
            val isVideo = item.type == 1
            val resolver = context.contentResolver
            val values = android.content.ContentValues()
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
                "LockTime_" + System.currentTimeMillis() + (if (isVideo) ".mp4" else "." + file.extension.ifEmpty { "png" }))
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else getMimeType(item.path))
            // IS_PENDING stays 1 while bytes are copied, and the update below clears it only after
            // the copy finishes.
            values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
            val collection = if (isVideo) android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            var uri: Uri? = null
            return try {
                // A null insert result returns false from inside the try, before any row exists
                // that would need deleting.
                uri = resolver.insert(collection, values) ?: return false
                // A null output stream is turned into an IOException so that it reaches the same
                // cleanup path as a failed copy.
                resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: throw IOException("No output stream")
                values.clear()
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                true
            } catch (e: Exception) {
                // On any failure the half-written row is deleted, and errors from that delete are
                // ignored, so the method still returns false.
                uri?.let { try { resolver.delete(it, null, null) } catch (ignored: Exception) { } }
                false
            }
        }

        /** Exports the live photo kept in the folder [liveDir] to the gallery; true on success. */
        @JvmStatic
        fun publishPreview(liveDir: File, context: Context): Boolean =
            try {
                // The cache subfolder is handed to the exporter as its working directory; any
                // exception thrown while opening the bundle or exporting gives false.
                app.util6.MiscUtils.createLivePhotoExporter(context, File(context.cacheDir, "live-preview-work")).exportLiveMedia(app.bundle.openBundle(liveDir))
                true
            } catch (e: Exception) {
                false
            }

        /**
         * Returns the index of the highest set bit, or -1 for 0; e.g. 12 (binary 1100) shifts four
         * times and gives 3. Because ushr fills with zeros, a negative value always gives 31.
         */
        @JvmStatic
        fun highestBitIndex(value: Int): Int {
            var i = value
            var h = -1
            while (i != 0) {
                h++
                i = i ushr 1
            }
            return h
        }

        @JvmStatic
        fun hasRequestBody(method: String): Boolean {
            // The comparison is case-sensitive: only the exact strings "GET" and "HEAD" count as
            // bodiless, so "get" returns true.
            return method != "GET" && method != "HEAD"
        }

        // Remainder of carry-less (GF(2) polynomial) division.
        @JvmStatic
        fun gfDivide(dividend: Int, divisor: Int): Int {
            // A zero divisor prints to stderr and returns 0 rather than throwing.
            if (divisor == 0) {
                System.err.println("Error: to be divided by 0")
                return 0
            }

            var a = dividend
            // Each pass XORs the divisor, aligned to the dividend's top bit, to clear that bit
            // until the degree falls below the divisor's. E.g. 13 (1101) by 3 (11): 3 shl 2 = 12,
            // and 13 xor 12 = 1, whose degree 0 is below 1, so the remainder is 1. A dividend of 0
            // has degree -1 and is returned at once.
            while (highestBitIndex(a) >= highestBitIndex(divisor)) {
                a = a xor (divisor shl (highestBitIndex(a) - highestBitIndex(divisor)))
            }
            return a
        }

        // Carry-less multiplication reduced by the given polynomial.
        @JvmStatic
        fun gfMultiply(first: Int, second: Int, modulus: Int): Int {
            // Both operands are first reduced modulo the polynomial, so inputs of any degree are
            // accepted.
            var x = gfDivide(first, modulus)
            var y = gfDivide(second, modulus)
            var result = 0
            if (y != 0) {
                // limit is the modulus's top bit; once y reaches it, XOR with the modulus brings y
                // back below that degree. E.g. modulus 7, 2 times 2: y goes 2, 4 to 3 while x goes
                // 2, 1, so result is 3 and the loop ends when x becomes 0.
                val limit = 1 shl highestBitIndex(modulus)
                while (x != 0) {
                    if ((x and 1) == 1) {
                        result = result xor y
                    }
                    x = x ushr 1
                    y = y shl 1
                    if (y >= limit) {
                        y = y xor modulus
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Clears the half-open range [fromIndex, toIndex); an equal pair clears nothing, and
            // indexes past the array throw.
            for (i in fromIndex until toIndex) {
                array[i] = null
            }
        }

        @JvmStatic
        fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            // Different lengths return false at once; otherwise elements are compared with equals,
            // and the array must hold offset + length items or indexing throws.
            if (length == other.size) {
                for (i in 0 until length) {
                    if (array[offset + i] != other[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            // A transform, when given, takes precedence over every type check below.
            if (transform != null) {
                builder.append(transform(element))
                return
            }
            // A null element is appended through the CharSequence overload, which writes "null".
            if (element == null || element is CharSequence) {
                builder.append(element as CharSequence?)
                return
            }
            // Char is kept apart so that the character itself is appended through the Char
            // overload.
            if (element is Char) {
                builder.append(element)
                return
            }
            builder.append(element.toString())
        }

        @JvmStatic
        fun truncateToInteger(value: Double): Double {
            // NaN becomes 0.0, while infinities and zero (including -0.0) are returned unchanged.
            return if ((value.isNaN() || value.isInfinite()) || value == 0.0) {
                0.0.takeIf { value.isNaN() } ?: value
            } else {
                // Drops the fraction toward zero: -2.7 gives -2.0 and 2.7 gives 2.0.
                kotlin.math.sign(value) * floor(abs(value))
            }
        }

        // Truncates toward zero and wraps modulo 2^32.
        @JvmStatic
        fun toInt32(d: Double): Int {
            // NaN, infinities and zero all give 0.
            if (!((d.isNaN() || d.isInfinite()) || d == 0.0)) {
                val d2 = 2.0.pow(32.0)
                val abs = abs(d)
                // The remainder keeps the sign of d, and toLong().toInt() then keeps the low 32
                // bits. E.g. 4294967297.0 gives 1.0 and then 1, 3000000000.0 gives -1294967296,
                // and -1.5 gives -1.
                val abs3 = (kotlin.math.sign(d) * floor(abs)) % d2
                return abs3.toLong().toInt()
            }
            return 0
        }

        @JvmStatic
        fun loadEncryptedPref(context: Context?, key: String?): String? = synchronized(
            AppUtils::class.java
        ) {
            // A null context or an empty key returns null before preferences are touched; it
            // shares the class lock with storeEncryptedPref.
            if (context == null || TextUtils.isEmpty("vkeyid_settings") || TextUtils.isEmpty(key)) {
                return null
            }
            try {
                val preferenceValue =
                    context.getSharedPreferences("vkeyid_settings", Context.MODE_PRIVATE)
                        .getString(key, "")
                // A missing key reads back as "" and so gives null instead of decrypting an empty
                // string.
                if (TextUtils.isEmpty(preferenceValue)) {
                    return null
                }
                return PrefCipher.decrypt(PrefCipher.defaultKey(), preferenceValue)
            } catch (ignoreDecryptError: Throwable) {
                return null
            }
        }

        @JvmStatic
        fun storeEncryptedPref(context: Context?, key: String?, value: String?) {
            synchronized(AppUtils::class.java) {
                if (TextUtils.isEmpty("vkeyid_settings") || TextUtils.isEmpty(key)) {
                    return
                }
                // A null context is a silent no-op, checked inside the lock after the key check.
                context ?: return
                try {
                    // The value is encrypted with the same default key that loadEncryptedPref
                    // decrypts with, then passed as a one-entry map; any error in either step is
                    // swallowed.
                    val encryptedValue = PrefCipher.encrypt(PrefCipher.defaultKey(), value)
                    val prefs = HashMap<String?, String?>()
                    prefs[key] = encryptedValue
                    com.google.firebase.b_2.a(context, "vkeyid_settings", prefs)
                } catch (ignoreStoreError: Throwable) {
                }
            }
        }

        @JvmStatic
        fun slideDownFadeOut(view: View, radius: Float): AnimatorSet {
            val interpolator : DecelerateInterpolator = createSoftInterpolator()
            val strongInterpolator : DecelerateInterpolator = createStrongInterpolator()
            val finalAlpha = 0f
            val finalTranslationY = radius * view.measuredHeight
            val animator1: ObjectAnimator =
                ObjectAnimator.ofFloat(view, "alpha", view.alpha, finalAlpha)
            animator1.interpolator = strongInterpolator
            val animator2: ObjectAnimator =
                ObjectAnimator.ofFloat(view, "translationY", view.translationY, finalTranslationY)
            animator2.interpolator = interpolator
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator1, animator2)
            return animatorSet
        }

        @JvmStatic
        fun createSoftInterpolator(): DecelerateInterpolator {
            // The factor 1.5 gives a softer easing than the 2.5 of createStrongInterpolator; every
            // animator here uses one or the other.
            return DecelerateInterpolator(1.5f)
        }

        @JvmStatic
        fun createStrongInterpolator(): DecelerateInterpolator {
            return DecelerateInterpolator(2.5f)
        }

        // Application context that keeps the device and attribution tag of the given context.
        @JvmStatic
        fun applicationContextOf(context: Context): Context {
            var applicationContext = context.applicationContext
            val sdkInt = Build.VERSION.SDK_INT
            // On API 34 and above, the application context is moved onto the caller's device when
            // the two device IDs differ.
            if (sdkInt >= 34) {
                val deviceId = DeviceContextCompat.getDeviceId(context)
                if (deviceId != DeviceContextCompat.getDeviceId(applicationContext)) {
                    applicationContext = DeviceContextCompat.createDeviceContext(applicationContext, deviceId)
                }
            }
            // The attribution check runs after the device step, so a returned attribution context
            // wraps the device-specific one.
            if (sdkInt >= 30) {
                val attributionTag = AttributionCompat.getAttributionTag(context)
                if (!Objects.equals(attributionTag, AttributionCompat.getAttributionTag(applicationContext))) {
                    return AttributionCompat.createAttributionContext(applicationContext, attributionTag)
                }
            }
            return applicationContext
        }

        @JvmStatic
        fun isSocketClosedError(assertionError: AssertionError): Boolean {
            // The result is true only when the error has a cause and its own message, not the
            // cause's, contains the exact lowercase text.
            val cause = assertionError.cause
            if (cause != null) {
                val message = assertionError.message
                if (message != null && message.contains("getsockname failed", false)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun layoutRecursively(view: View) {
            // The view is measured with EXACTLY at its current size and laid out at its current
            // bounds, which re-runs layout without changing its geometry.
            val parentWidth =
                View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val parentHeight =
                View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
            view.measure(parentWidth, parentHeight)
            view.layout(view.left, view.top, view.right, view.bottom)

            // Recursion is depth-first, with each parent laid out before its children.
            if (view is ViewGroup) {
                val childCount: Int = view.childCount
                for (i in 0 until childCount) {
                    val childAt: View = view.getChildAt(i)
                    layoutRecursively(childAt)
                }
            }
        }

        @JvmStatic
        fun fadeInAnimator(view: View): ObjectAnimator {
            val interpolator = createSoftInterpolator()
            val animator =
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            animator.interpolator = interpolator
            return animator
        }

        @JvmStatic
        fun fadeOutAnimator(view: View): ObjectAnimator {
            val interpolator = createSoftInterpolator()
            val animator =
                ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
            animator.interpolator = interpolator
            return animator
        }

        @JvmStatic
        fun slideUpFadeIn(view: View, radius: Float): AnimatorSet {
            val interpolator : DecelerateInterpolator = createSoftInterpolator()
            val strongInterpolator: DecelerateInterpolator = createStrongInterpolator()
            // It is the mirror of slideDownFadeOut: the view starts radius times measuredHeight
            // below its place and rises to translationY 0 while fading in from 0.
            val initialTranslationY = radius * view.measuredHeight
            val animator1: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            animator1.interpolator = strongInterpolator
            val animator2: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", initialTranslationY, 0f)
            animator2.interpolator = interpolator
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator1, animator2)
            return animatorSet
        }

        @JvmStatic
        fun scaleInAnimator(view: View): AnimatorSet {
            val interpolator: DecelerateInterpolator = createSoftInterpolator()
            val strongInterpolator: DecelerateInterpolator = createStrongInterpolator()
            // Pivot sits at the view's centre, truncated to whole pixels: width 101 gives pivotX
            // 50.
            val pivotCoefficient = 0.5f
            val pivotXValue = (view.measuredWidth * pivotCoefficient).toInt()
            val pivotYValue = (view.measuredHeight * pivotCoefficient).toInt()
            val startScale = 0.9f
            view.pivotX = pivotXValue.toFloat()
            view.pivotY = pivotYValue.toFloat()
            // Alpha and both scales start from fixed values (0 and 0.9), so the current state of
            // the view is ignored.
            val animator1 : ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            animator1.interpolator = strongInterpolator
            val animator2: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f)
            val animator3: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f)
            animator2.interpolator = interpolator
            animator3.interpolator = interpolator
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator1, animator2, animator3)
            return animatorSet
        }

        @JvmStatic
        fun scaleOutAnimator(view: View): AnimatorSet {
            val interpolator: DecelerateInterpolator = createSoftInterpolator()
            val strongInterpolator: DecelerateInterpolator = createStrongInterpolator()
            val pivotCoefficient = 0.5f
            val pivotXValue = (view.measuredWidth * pivotCoefficient).toInt()
            val pivotYValue = (view.measuredHeight * pivotCoefficient).toInt()
            val endScale = 0.9f
            view.pivotX = pivotXValue.toFloat()
            view.pivotY = pivotYValue.toFloat()
            // It starts from the current alpha and scales, so an interrupted scale-in can reverse
            // smoothly.
            val animator1: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
            animator1.interpolator = strongInterpolator
            val animator2: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, endScale)
            val animator3: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, endScale)
            animator2.interpolator = interpolator
            animator3.interpolator = interpolator
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator1, animator2, animator3)
            return animatorSet
        }

        @JvmStatic
        fun formatGroupedString(m: String): String {
            // Only lengths that are multiples of 4 are split into 4-character chunks and joined
            // with no separator after passing through GroupTransform(21). Any other length is
            // returned unchanged, and "" yields "".
            return if (m.length % 4 == 0) {
                m.chunked(4).joinToString(
                    "",
                    transform = { GroupTransform(21)(it) as CharSequence }
                )
            } else {
                m
            }
        }

        @JvmStatic
        fun computeBackoffDelay(
            isBackedOff: Boolean,
            attemptCount: Int,
            backoffPolicy: BackoffPolicy,
            backoffDelay: Long,
            lastEnqueueTime: Long,
            periodCount: Int,
            isPeriodic: Boolean,
            initialDelay: Long,
            flexDuration: Long,
            intervalDuration: Long,
            scheduleOverride: Long
        ): Long {
            // A schedule override applies only to periodic work; after the first period it is
            // pushed to at least lastEnqueueTime + 900000.
            if (scheduleOverride != Long.MAX_VALUE && isPeriodic) {
                if (periodCount != 0) {
                    val earliest = lastEnqueueTime + 900000L
                    if (scheduleOverride < earliest) {
                        return earliest
                    }
                }
                return scheduleOverride
            }
            if (isBackedOff) {
                // Linear multiplies by the attempt count, and otherwise the delay doubles per
                // attempt. With backoffDelay 10000 and attempt 3, linear gives 30000 and
                // exponential gives scalb(10000, 2) = 40000. Either result is capped at 18000000.
                val delay: Long = if (backoffPolicy == BackoffPolicy.LINEAR) {
                    backoffDelay * attemptCount
                } else {
                    Math.scalb(backoffDelay.toFloat(), attemptCount - 1).toLong()
                }
                return lastEnqueueTime + if (delay > 18000000L) 18000000L else delay
            }
            if (isPeriodic) {
                // The first period waits initialDelay, and later ones wait a whole interval.
                val start = if (periodCount == 0) {
                    lastEnqueueTime + initialDelay
                } else {
                    lastEnqueueTime + intervalDuration
                }
                // In the first period only, a flex window shorter than the interval shifts the
                // start to the window's opening: interval 3600000 and flex 900000 add 2700000.
                if (flexDuration != intervalDuration && periodCount == 0) {
                    return intervalDuration - flexDuration + start
                }
                return start
            }
            // One-time work with lastEnqueueTime -1 gets Long.MAX_VALUE, so it never becomes due.
            if (lastEnqueueTime == -1L) {
                return Long.MAX_VALUE
            }
            return lastEnqueueTime + initialDelay
        }

        @JvmStatic
        fun buildOemGalleryIntents(
            packageManager: PackageManager,
            callerPackage: String?,
            input: PickerRequest
        ): List<Intent> {
            // The result is empty unless the request opts in and asks for images, or for images
            // with videos.
            if (!input.preferOemGallery) {
                return emptyList()
            }
            if (input.kind !in listOf(
                    MediaKind.IMAGE,
                    MediaKind.IMAGE_AND_VIDEO,
                )
            ) {
                return emptyList()
            }

            val intent = Intent("com.vivo.gallery.ACTION_PICK_MULTI").apply {
                type = when (input.kind) {
                    MediaKind.IMAGE -> "image/*"
                    else -> "*/*"
                }
                putExtra("custom_package_name", callerPackage)

                val maxSize = input.maxItems
                // The same maxItems value is written under both limit extras.
                putExtra("get-multi-limit", maxSize)
                putExtra("get_video_max_num", maxSize)
            }

            val PERMISSION_AVAILABLE: Int = PackageManager.PERMISSION_GRANTED
            return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .filter {
                    val permission = it.activityInfo?.permission
                    // Activities that demand a permission are kept only when the calling package
                    // holds it.
                    permission.isNullOrEmpty() || packageManager.checkPermission(permission, callerPackage) == PERMISSION_AVAILABLE
                }
                .mapNotNull { resolveInfo ->
                    val activityInfo = resolveInfo.activityInfo
                    val appInfo = activityInfo?.applicationInfo
                    activityInfo?.takeIf {
                        // Only system or updated-system apps that are enabled and whose activity
                        // is enabled and exported pass; other entries become null and are dropped.
                        appInfo != null && appInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 && appInfo.enabled && it.enabled && it.exported
                    }?.let { info -> ComponentName(info.packageName, info.name) }
                }
                .distinct()
                .sortedWith(TieBreakComparator(1, SwitchComparator(3)))
                .map { component ->
                    Intent(intent).apply {
                        // Each result is a copy of the base intent aimed at one component, in the
                        // comparator's order with duplicate components removed.
                        setComponent(component)
                    }
                }
        }

        @JvmStatic
        fun getSelectedMediaFromIntent(
            intent: Intent?,
            parseMediaInfos: Boolean
        ): List<SelectedMedia> {
            // URIs come from clipData, then data, then EXTRA_STREAM. The linked set drops repeats
            // and keeps first-seen order.
            val allMainUris = linkedSetOf<Uri>()
            intent?.clipData?.let { clipData ->
                for (index in 0 until clipData.itemCount) {
                    clipData.getItemAt(index).uri?.let(allMainUris::add)
                }
            }

            intent?.data?.let(allMainUris::add)
            // SEND_MULTIPLE reads EXTRA_STREAM as a list, and any other action reads it as a
            // single URI.
            if (intent?.action == Intent.ACTION_SEND_MULTIPLE) {
                allMainUris += intent?.getParcelableArrayListExtra<Uri>(
                    Intent.EXTRA_STREAM,
                ).orEmpty()

            } else {
                intent?.getParcelableExtra<Uri>(
                    Intent.EXTRA_STREAM,
                )?.let(allMainUris::add)
            }

            // Any URI that is not a content URI throws IllegalArgumentException.
            require(allMainUris.all { it.scheme == ContentResolver.SCHEME_CONTENT })
            if (!parseMediaInfos) {
                return allMainUris.map { SelectedMedia(it) }
            }
            // The extra may be one JSON string or a list of them; any other value, or none, means
            // no pairings.
            val selectedMediaInfos =
                intent?.extras?.get("selected_media_infos")
                    .let { value ->
                        when (value) {
                            is String -> listOf(value)
                            is ArrayList<*> -> value.filterIsInstance<String>()
                            else -> emptyList<String>()
                        }
                    }
            val mediaByMainUri = LinkedHashMap<Uri, SelectedMedia>()
            for (info in selectedMediaInfos) {
                // A malformed entry throws JSONException, and a type 2 entry without mainUri
                // throws from getString.
                val jsonObject = JSONObject(info)
                if (jsonObject.optInt("type") == 2 && !jsonObject.optBoolean("isLivePhotoClose")) {
                    val mainUri = Uri.parse(jsonObject.getString("mainUri"))
                    // Entries whose main URI was not among the collected URIs are ignored.
                    if (mainUri in allMainUris) {
                        val rawExtraUri = jsonObject.optString("extraUri")
                        val companionUri =
                            rawExtraUri.takeUnless(CharSequence::isBlank)?.let(Uri::parse)
                        // A companion must be a content URI other than its own main URI.
                        require(companionUri == null || companionUri.scheme == ContentResolver.SCHEME_CONTENT && companionUri != mainUri)
                        val selectedMedia = SelectedMedia(
                            uri = mainUri,
                            companionUri = companionUri,
                        )
                        // A main URI may be repeated only with an identical pairing; a conflicting
                        // one throws.
                        require(mediaByMainUri[mainUri].let { it == null || it == selectedMedia })
                        mediaByMainUri[mainUri] = selectedMedia
                    }
                }
            }
            val companionUris = mediaByMainUri.values
                .mapNotNull(SelectedMedia::companionUri)
            val distinctCompanionUris = companionUris.toSet()
            // No companion may be shared by two main URIs.
            require(
                distinctCompanionUris.size == mediaByMainUri.values.count { it.companionUri != null }
            )
            // Companion URIs are removed from the output. For URIs [a, b, c] where a is paired
            // with b, the result is [a with companion b, c].
            val standaloneUris = allMainUris.filterNot { it in distinctCompanionUris }
            return standaloneUris.map { standaloneUri ->
                mediaByMainUri[standaloneUri] ?: SelectedMedia(standaloneUri)
            }
        }
    }
}

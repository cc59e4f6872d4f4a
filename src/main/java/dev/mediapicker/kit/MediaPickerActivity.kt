/*
 * Runs one media selection or camera capture and returns exactly one PickerResult to the caller
 * through setResult. onCreate reads the PickerRequest extra and picks a route from its action and
 * kind. Each route works down a chain of fallbacks: OEM candidates, the photo picker, the GMS
 * picker, a system gallery, then the document picker. Every attempt goes through tryLaunch, which
 * records handler details and any launch failure. A single activity-result callback gathers the
 * returned Uris, and every path ends in deliverResult, which retries with reduced results if
 * finishing throws. Launch state is saved to the instance Bundle so a recreated activity waits for
 * the pending result instead of launching again.
 */
package dev.mediapicker.kit

import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.MediaStore
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.parcelable.PickerFiles
import app.parcelable.RecordedVideos
import androidx.core.content.ContextCompat
import diagnostics.newDiagnostic
import errors.throwIfFatal
import oem.ContainsValue
import java.io.File
import java.util.UUID
import kotlin.math.min

/** Owns one picker launch and returns a single structured result to the public caller. */
class MediaPickerActivity : ComponentActivity() {
    /**
     * Set from the intent in onCreate. It stays uninitialized when the extra is missing or reading
     * it throws, which is why finishWithResult and reportFailure check ::request.isInitialized.
     */
    internal lateinit var request: PickerRequest
    /**
     * The route of the most recent launch attempt. Each launch helper overwrites it before calling
     * tryLaunch, so results and failures report the last route tried.
     */
    internal var source = PickerSource.DOCUMENTS
    /**
     * The FileProvider Uri the camera writes to. It is returned as the selected item when the
     * camera reports success without any data.
     */
    internal var captureUri: Uri? = null
    /**
     * File name inside captureFile(). It is used to rebuild the File after recreation and to
     * settle the file's tracking in finishWithResult.
     */
    internal var captureName: String? = null
    private var diagnostic: PickerDiagnostic? = null
    private var handlerPackage: String? = null
    private var handlerVersion: String? = null
    internal var handlerAction: String? = null
    /**
     * Counts every tryLaunch call, including failed ones, and survives recreation through the
     * saved Bundle.
     */
    private var launchAttempts = 0
    /**
     * The failure kind from the last launch that threw. It is UNAVAILABLE until then, and a route
     * that gives up reports it together with diagnostic.
     */
    private var failure = PickerFailure.UNAVAILABLE
    private val launchFailures = ArrayList<PickerLaunchFailure>()
    /**
     * One launcher serves every route, so result handling only knows which picker ran through
     * source.
     */
    private val selectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        val data = activityResult.data
        // The single data Uri comes first, then each clipData item. A picker that puts the same
        // Uri in both places yields one item after distinct().
        val returned = buildList<Uri> {
            data?.data?.let { add(it) }
            data?.clipData?.let { clip ->
                for (index in 0 until clip.itemCount) {
                    clip.getItemAt(index).uri?.let { add(it) }
                }
            }
            // A camera app writes to the output Uri and usually returns no data.
            if (isEmpty() && activityResult.resultCode == RESULT_OK && source == PickerSource.CAMERA) {
                captureUri?.let { add(it) }
            }
        }.distinct()
        // Picker results never carry a companionUri, so each item is built with it null and both
        // flags false.
        deliverResult(
            PickerResult(
                items = returned.map { SelectedMedia(it, null, false, false) },
                kind = request.kind,
                source = source,
            ),
        )
    }
    /**
     * Used only by the capture actions. A denial ends the flow with PERMISSION_DENIED instead of
     * trying another route.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            launchCapture()
        } else {
            deliverResult(
                PickerResult(
                    kind = request.kind,
                    source = PickerSource.CAMERA,
                    failure = PickerFailure.PERMISSION_DENIED,
                ),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Without a request there is nothing to launch. The result is delivered with its
            // default kind and source, and onCreate returns.
            request = intent.getParcelableExtra<PickerRequest>("dev.mediapicker.request") ?: run {
                deliverResult(PickerResult(failure = PickerFailure.INVALID_RESULT))
                return
            }
            // On recreation all launch state is read back and onCreate returns without launching.
            // The earlier launch is still pending, and its result arrives through selectLauncher.
            savedInstanceState?.let { state ->
                source = state.getString("mediapicker.source")
                    ?.let { PickerSource.valueOf(it) } ?: PickerSource.DOCUMENTS
                captureUri = state.getString("mediapicker.capture")?.let { Uri.parse(it) }
                captureName = state.getString("mediapicker.captureName")
                handlerPackage = state.getString("mediapicker.handlerPackage")
                handlerVersion = state.getString("mediapicker.handlerVersion")
                handlerAction = state.getString("mediapicker.handlerAction")
                launchAttempts = state.getInt("mediapicker.launchAttempts")
                launchFailures += state.getParcelableArrayList<PickerLaunchFailure>("mediapicker.launchFailures")
                    ?: emptyList()
                // The pending capture file is registered again in the same way launchCapture
                // registered it. That lets finishWithResult release or keep it consistently.
                captureName?.let { name ->
                    val capturedFile = File(captureFile(), name)
                    if (request.action == PickerAction.RECORD_VIDEO) {
                        RecordedVideos.excludedPaths += capturedFile.canonicalPath
                    } else {
                        PickerFiles.trackFile(capturedFile)
                    }
                }
                return
            }
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
            reportFailure(PickerFailure.INVALID_RESULT, "result", throwable)
            return
        }
        // The inner catch turns launch errors into PERMISSION_DENIED for a SecurityException and
        // UNAVAILABLE for anything else, under the code "launch". The outer catch covers errors
        // thrown while that report is delivered.
        try {
            try {
                when (request.action) {
                    // Audio goes to the document picker because the visual-media routes below only
                    // build image and video requests.
                    PickerAction.SELECT -> if (request.kind == MediaKind.AUDIO) {
                        launchDocuments()
                    } else {
                        launchOemPicker()
                    }
                    PickerAction.FILES -> launchDocuments()
                    PickerAction.BROWSE_MEDIA -> browseMedia()
                    PickerAction.TAKE_PHOTO, PickerAction.RECORD_VIDEO -> {
                        // Permission is requested only when the manifest declares CAMERA. Android
                        // rejects capture intents from an app that declares CAMERA without holding
                        // it, so in that case the grant must come first.
                        val requestedPermissions = packageManager
                            .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                            .requestedPermissions
                        if (requestedPermissions != null &&
                            "android.permission.CAMERA" in requestedPermissions &&
                            ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") !=
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            permissionLauncher.launch("android.permission.CAMERA")
                        } else {
                            launchCapture()
                        }
                    }
                }
            } catch (throwable: Throwable) {
                throwable.throwIfFatal()
                reportFailure(
                    if (throwable is SecurityException) {
                        PickerFailure.PERMISSION_DENIED
                    } else {
                        PickerFailure.UNAVAILABLE
                    },
                    "launch",
                    throwable,
                )
            }
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
            reportFailure(PickerFailure.INVALID_RESULT, "result", throwable)
        }
    }

    /**
     * request is left out because onCreate reads it from the intent again. failure and diagnostic
     * are not saved either.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("mediapicker.source", source.name)
        outState.putString("mediapicker.capture", captureUri?.toString())
        outState.putString("mediapicker.captureName", captureName)
        outState.putString("mediapicker.handlerPackage", handlerPackage)
        outState.putString("mediapicker.handlerVersion", handlerVersion)
        outState.putString("mediapicker.handlerAction", handlerAction)
        outState.putInt("mediapicker.launchAttempts", launchAttempts)
        outState.putParcelableArrayList("mediapicker.launchFailures", ArrayList(launchFailures))
        super.onSaveInstanceState(outState)
    }

    /**
     * The first candidate from ContainsValue.queryPickerIntents that launches wins. If there were
     * candidates but all of them failed, the last failure is delivered and no other picker is
     * tried. Only an empty list falls through to the photo-picker contracts.
     */
    private fun launchOemPicker() {
        val oemPickers = try {
            ContainsValue.queryPickerIntents(packageManager, packageName, request)
        } catch (exception: Exception) {
            Log.w("MediaPickerKit", "OEM discovery failed type=${exception.javaClass.name}")
            emptyList()
        }
        oemPickers.forEach { intent ->
            source = PickerSource.VIVO_GALLERY
            if (tryLaunch(intent)) return
        }
        if (oemPickers.isNotEmpty()) {
            deliverResult(
                PickerResult(
                    kind = request.kind,
                    source = source,
                    failure = failure,
                    diagnostic = diagnostic,
                ),
            )
            return
        }
        // Any kind other than IMAGE or VIDEO asks for both images and videos.
        val mediaType = when (request.kind) {
            MediaKind.IMAGE -> ActivityResultContracts.PickVisualMedia.ImageOnly
            MediaKind.VIDEO -> ActivityResultContracts.PickVisualMedia.VideoOnly
            else -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
        }
        val visualRequest = PickVisualMediaRequest.Builder().setMediaType(mediaType).build()
        val intent = try {
            // A request for exactly one item uses the single picker. Otherwise the limit is
            // clamped on API 33 and later; for example, maxItems 50 against a platform limit of 20
            // asks for 20. Any RuntimeException while building the intent falls back to
            // launchGmsPicker.
            if (request.maxItems == 1) {
                ActivityResultContracts.PickVisualMedia().createIntent(this, visualRequest)
            } else {
                ActivityResultContracts.PickMultipleVisualMedia(
                    min(
                        request.maxItems,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            MediaStore.getPickImagesMaxLimit()
                        } else {
                            Int.MAX_VALUE
                        },
                    ),
                ).createIntent(this, visualRequest)
            }
        } catch (exception: RuntimeException) {
            Log.w("MediaPickerKit", "Picker discovery failed type=${exception.javaClass.name}")
            launchGmsPicker()
            return
        }
        // The contract picks the intent action from what the device offers. With the androidx
        // fallback action, preferOemGallery launches that intent with no further fallback, and
        // otherwise the GMS picker is tried. A failed platform photo picker falls to GMS, and a
        // GMS action from the contract goes straight to launchGalleryFallback.
        when (intent.action) {
            "androidx.activity.result.contract.action.PICK_IMAGES" -> if (request.preferOemGallery) {
                source = PickerSource.OEM_GALLERY
                if (!tryLaunch(intent)) {
                    deliverResult(
                        PickerResult(
                            kind = request.kind,
                            source = source,
                            failure = failure,
                            diagnostic = diagnostic,
                        ),
                    )
                }
            } else {
                launchGmsPicker()
            }
            MediaStore.ACTION_PICK_IMAGES -> {
                source = PickerSource.PHOTO_PICKER
                if (!tryLaunch(intent)) launchGmsPicker()
            }
            "com.google.android.gms.provider.action.PICK_IMAGES" -> launchGalleryFallback(intent)
            else -> launchGmsPicker()
        }
    }

    /**
     * Only a system activity that is enabled and exported is accepted, and the intent is pinned to
     * that class. IMAGE_AND_VIDEO sets a null type, and the max extra is sent only for more than
     * one item. When nothing is found or discovery throws, null is passed on so
     * launchGalleryFallback skips straight to the gallery or documents.
     */
    private fun launchGmsPicker() {
        val gms = try {
            val pickImages = Intent("com.google.android.gms.provider.action.PICK_IMAGES")
            packageManager.resolveActivity(
                pickImages,
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY,
            )
                ?.activityInfo
                ?.takeIf { it.enabled && it.exported }
                ?.let { activity ->
                    pickImages.setClassName(activity.packageName, activity.name)
                    pickImages.setType(
                        when (request.kind) {
                            MediaKind.IMAGE -> "image/*"
                            MediaKind.VIDEO -> "video/*"
                            else -> null
                        },
                    )
                    if (request.maxItems > 1) {
                        pickImages.putExtra("com.google.android.gms.provider.extra.PICK_IMAGES_MAX", request.maxItems)
                    }
                    pickImages
                }
        } catch (exception: RuntimeException) {
            Log.w("MediaPickerKit", "GMS picker discovery failed type=${exception.javaClass.name}")
            null
        }
        launchGalleryFallback(gms)
    }

    /**
     * GET_CONTENT is tried first. If it fails, audio goes to the document picker and other kinds
     * go through the full OEM chain.
     */
    private fun browseMedia() {
        source = PickerSource.GET_CONTENT
        if (!tryLaunch(buildOpenIntent(Intent.ACTION_GET_CONTENT))) {
            if (request.kind == MediaKind.AUDIO) {
                launchDocuments()
            } else {
                launchOemPicker()
            }
        }
    }

    /**
     * The last step of every chain. If it cannot launch, the result carries the failure and
     * diagnostic of the latest attempt.
     */
    private fun launchDocuments() {
        source = PickerSource.DOCUMENTS
        if (!tryLaunch(buildOpenIntent(Intent.ACTION_OPEN_DOCUMENT))) {
            deliverResult(
                PickerResult(
                    kind = request.kind,
                    source = source,
                    failure = failure,
                    diagnostic = diagnostic,
                ),
            )
        }
    }

    /**
     * The file is registered with PickerFiles or RecordedVideos before the Uri is created and
     * launched, so a failed launch can still be cleaned up through deleteCaptureFile. Video
     * requests ask for high quality and a duration limit of 60 seconds.
     */
    internal fun launchCapture() {
        source = PickerSource.CAMERA
        val takePhoto = request.action == PickerAction.TAKE_PHOTO
        captureFile().mkdirs()
        val name = "${UUID.randomUUID()}.${if (takePhoto) "jpg" else "mp4"}"
        captureName = name
        val file = File(captureFile(), name)
        if (takePhoto) {
            PickerFiles.trackFile(file)
        } else {
            RecordedVideos.excludedPaths += file.canonicalPath
        }
        // The authority is packageName plus a fixed suffix and must match a FileProvider declared
        // by the app.
        captureUri = FileProvider.getUriForFile(
            this,
            packageName + ".mediapickerkit.files",
            File(captureFile(), name),
        )
        val action = if (takePhoto) {
            MediaStore.ACTION_IMAGE_CAPTURE
        } else {
            MediaStore.ACTION_VIDEO_CAPTURE
        }
        val capture = Intent(action)
            .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        if (!takePhoto) {
            capture
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60)
        }
        // Grant flags apply to the Uris in the intent's ClipData. Placing captureUri there gives
        // the camera app read and write access to it.
        capture.setClipData(ClipData.newRawUri("capture", captureUri))
        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (!tryLaunch(capture)) {
            deleteCaptureFile()
            deliverResult(
                PickerResult(kind = request.kind, source = source, failure = failure, diagnostic = diagnostic),
            )
            return
        }
    }

    /**
     * A non-null gms intent is tried first. With preferOemGallery, the search then looks for a
     * GET_CONTENT handler from a system gallery app, and every remaining case ends in
     * launchDocuments.
     */
    private fun launchGalleryFallback(gms: Intent?) {
        if (gms != null) {
            source = PickerSource.GMS_PHOTO_PICKER
            if (tryLaunch(gms)) return
        }
        val gallery = if (request.preferOemGallery) {
            try {
                // Collects the packages of enabled, exported system activities in the gallery
                // category. Only their GET_CONTENT handlers qualify below.
                val systemGalleries = packageManager.queryIntentActivities(
                    Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY),
                    PackageManager.MATCH_SYSTEM_ONLY,
                ).mapNotNull { it.activityInfo?.takeIf(ActivityInfo::enabled)?.takeIf(ActivityInfo::exported)?.packageName }
                    .toSet()
                if (systemGalleries.isNotEmpty()) {
                    val query = buildOpenIntent(Intent.ACTION_GET_CONTENT)
                    val matches = packageManager.queryIntentActivities(
                        query,
                        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY,
                    )
                    // A handler must be enabled and exported, its application must be enabled, and
                    // the app must hold any permission it declares. The first match is pinned as
                    // the component, and the chain's last let returns query itself.
                    matches.mapNotNull { it.activityInfo }
                        .filter {
                            it.packageName in systemGalleries &&
                                it.enabled &&
                                it.exported &&
                                it.applicationInfo?.enabled == true
                        }
                        .filter { activity ->
                            activity.permission == null ||
                                checkSelfPermission(activity.permission) == PackageManager.PERMISSION_GRANTED
                        }
                        .map { ComponentName(it.packageName, it.name) }
                        .distinct()
                        .firstOrNull()
                        ?.let { query.setComponent(it) }
                        ?.let { query }
                } else {
                    null
                }
            } catch (exception: RuntimeException) {
                Log.w("MediaPickerKit", "System gallery discovery failed type=${exception.javaClass.name}")
                null
            }
        } else {
            null
        }
        if (gallery != null) {
            source = PickerSource.OEM_GALLERY
            if (tryLaunch(gallery)) return
        }
        launchDocuments()
    }

    private fun buildOpenIntent(action: String): Intent = Intent(action)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType(
            when (request.kind) {
                MediaKind.IMAGE -> "image/*"
                MediaKind.VIDEO -> "video/*"
                MediaKind.AUDIO -> "audio/*"
                MediaKind.IMAGE_AND_VIDEO -> "*/*"
            },
        )
        .apply {
            if (request.kind == MediaKind.IMAGE_AND_VIDEO) {
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            }
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.maxItems > 1)
        }

    /**
     * Handler details are recorded before the launch, so they describe the last attempt even when
     * it fails. The package comes from the explicit component or from resolution, and the version
     * reads like "2.1 (21)". A return of true only means the launch did not throw; the result
     * arrives later in selectLauncher.
     */
    private fun tryLaunch(intent: Intent): Boolean {
        return try {
            launchAttempts += 1
            handlerAction = intent.action
            handlerPackage = runCatching {
                intent.component?.packageName ?: intent.resolveActivity(packageManager)?.packageName
            }.getOrNull()
            handlerVersion = handlerPackage?.let { packageName ->
                runCatching {
                    packageManager.getPackageInfo(packageName, 0).let { info ->
                        "${info.versionName} (${info.longVersionCode})"
                    }
                }.getOrNull()
            }
            Log.i(
                "MediaPickerKit",
                "launch source=$source action=${intent.action} component=${intent.component?.packageName}",
            )
            selectLauncher.launch(intent)
            true
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
            failure = when (throwable) {
                is SecurityException -> PickerFailure.PERMISSION_DENIED
                else -> PickerFailure.UNAVAILABLE
            }
            diagnostic = newDiagnostic("launch", null, throwable)
            // Only the first four failures are kept. Later attempts still count in launchAttempts.
            if (launchFailures.size < 4) {
                launchFailures += PickerLaunchFailure(source, diagnostic!!, failure)
            }
            Log.w("MediaPickerKit", "launch failed source=$source type=${throwable.javaClass.name}")
            false
        }
    }

    /**
     * Delivery degrades in steps. First the full result is sent. After a SecurityException, items
     * whose companionUri this process cannot read are marked companionGrantDenied and the result
     * is resent, but only if that changed something. Next comes an empty result marked as a
     * failure, and last a bare RESULT_FIRST_USER with finish.
     */
    internal fun deliverResult(result: PickerResult) {
        val originalItems = result.items
        try {
            finishWithResult(result)
            return
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
            var cause = throwable
            try {
                if (cause is SecurityException) {
                    val accessible = originalItems.map { item ->
                        val companion = item.companionUri
                        if (companion != null &&
                            checkUriPermission(
                                companion,
                                Process.myPid(),
                                Process.myUid(),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            item.copy(companionGrantDenied = true)
                        } else {
                            item
                        }
                    }
                    if (accessible != originalItems) {
                        finishWithResult(
                            result.copy(
                                items = accessible,
                                diagnostic = newDiagnostic("result", "COMPANION_GRANT_DENIED", cause),
                            ),
                        )
                        return
                    }
                }
            } catch (grantThrowable: Throwable) {
                // An error during the permission check becomes the cause, so it decides the
                // failure kind of the empty result.
                cause = grantThrowable
                cause.throwIfFatal()
            }
            try {
                finishWithResult(
                    result.copy(
                        items = emptyList(),
                        failure = if (cause is SecurityException) {
                            PickerFailure.PERMISSION_DENIED
                        } else {
                            PickerFailure.INVALID_RESULT
                        },
                        diagnostic = newDiagnostic("result", null, cause),
                    ),
                )
            } catch (fallbackThrowable: Throwable) {
                fallbackThrowable.throwIfFatal()
                try {
                    setResult(RESULT_FIRST_USER)
                    finish()
                } catch (finishThrowable: Throwable) {
                    finishThrowable.throwIfFatal()
                }
            }
        }
    }

    /**
     * A recorded video has its modification time refreshed and is removed from excludedPaths. A
     * photo stays in the PickerFiles cache only when the result has items and no failure. Errors
     * here are swallowed so the result is still set.
     */
    private fun finishWithResult(result: PickerResult) {
        try {
            if (::request.isInitialized) {
                captureName?.let { name ->
                    val capturedFile = File(captureFile(), name)
                    if (request.action == PickerAction.RECORD_VIDEO) {
                        capturedFile.setLastModified(System.currentTimeMillis())
                        RecordedVideos.excludedPaths -= capturedFile.canonicalPath
                    } else {
                        val retain = result.items.isNotEmpty() && result.failure == null
                        // The photo's timestamp update and cache removal run under a lock on
                        // PickerFiles.
                        synchronized(PickerFiles) {
                            capturedFile.setLastModified(System.currentTimeMillis())
                            if (!retain) PickerFiles.cachedFiles.remove(capturedFile.canonicalFile)
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
        }
        val resultIntent = Intent()
            .putExtra(
                "dev.mediapicker.result",
                result.copy(
                    request = if (::request.isInitialized) request else null,
                    handlerPackage = handlerPackage,
                    handlerVersion = handlerVersion,
                    handlerAction = handlerAction,
                    launchAttempts = launchAttempts,
                    launchFailures = launchFailures.toList(),
                ),
            )
        // Each item's uri is granted, plus its companion unless it was marked denied, with
        // duplicates removed. For example, items (A, companion B) and (A, no companion) grant A
        // and B. The read flag covers every Uri in the ClipData.
        val resultGrants = result.items.flatMap { item ->
            listOfNotNull(
                item.uri,
                item.companionUri.takeUnless { item.companionGrantDenied },
            )
        }.distinct()
        if (resultGrants.isNotEmpty()) {
            resultIntent.setClipData(
                ClipData.newRawUri("selected", resultGrants.first()).apply {
                    resultGrants.drop(1).forEach { addItem(ClipData.Item(it)) }
                },
            )
            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The result code depends only on failure, so an empty list without a failure still
        // returns RESULT_OK.
        setResult(
            if (result.failure == null) RESULT_OK else RESULT_CANCELED,
            resultIntent,
        )
        finish()
    }

    /**
     * Recordings go to the directory given by RecordedVideos, and photos go to a cache
     * subdirectory. This reads request, so it needs request to be set.
     */
    internal fun captureFile(): File = if (request.action == PickerAction.RECORD_VIDEO) {
        RecordedVideos.getRecordingDir(this)
    } else {
        File(cacheDir, "mediapickerkit/capture")
    }

    /**
     * Errors are swallowed because this runs just before a failure result is delivered.
     */
    internal fun deleteCaptureFile() {
        try {
            captureName?.let { name -> File(captureFile(), name).delete() }
        } catch (throwable: Throwable) {
            throwable.throwIfFatal()
        }
    }

    /**
     * When no request was read, the kind falls back to IMAGE_AND_VIDEO.
     */
    internal fun reportFailure(failure: PickerFailure, code: String, throwable: Throwable) {
        Log.w("MediaPickerKit", "$code failed source=$source type=${throwable.javaClass.name}")
        deliverResult(
            PickerResult(
                kind = if (::request.isInitialized) request.kind else MediaKind.IMAGE_AND_VIDEO,
                source = source,
                failure = failure,
                diagnostic = newDiagnostic(code, null, throwable),
            ),
        )
    }
}

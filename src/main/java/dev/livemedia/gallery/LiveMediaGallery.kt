/*
 * Imports pictures, with or without motion video, into a private asset store, chooses an export
 * format from the runtime and device, and publishes results to the shared MediaStore gallery. An
 * import stages bytes in a hidden folder under the asset root. It tries to recover a motion video
 * by parsing, by paired-file matching or through the codec list, then writes a manifest and
 * renames the folder into place. An export remuxes the stored video through muxTracks, rebuilds a
 * JPEG cover with encodeJpeg, checks the result by parsing it again, and inserts it as gallery
 * rows that are written pending, read back and hash-checked before they become visible. Every
 * field is untyped and cast where it is used, so the constructor chosen decides which methods
 * work; rebuildTimelines reads the same fields as period ids and stores its map in runtime.
 */
package dev.livemedia.gallery

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.View
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import apple.ApplePairId
import app.bundle.CompatibilityProbe
import app.bundle.ExportDecision
import app.bundle.LiveAsset
import app.bundle.Mp4Validator
import app.bundle.PublicationReceipt
import asset.GalleryInsertHook
import app.bundle.PublishedResource
import app.bundle.openAsset
import app.bundle.openBundle
import app.bundle.requiredResources
import app.bundle.resolveResource
import app.bundle.sha256Hex
import asset.OplusBrands
import audio.AudioTranscoder
import checks.MotionFileCheck
import com.google.android.material.card.MaterialCardView
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.hihonor.mcs.media.datacenter.livephoto.LivePhotoUtils
import dev.livemedia.core.LiveMediaException
import dev.livemedia.honor.HonorLivePhotoCodec
import dev.livemedia.kit.ExportDirectory
import dev.livemedia.kit.LiveTeltaDorException
import dev.livemedia.kit.MediaRuntime
import device.DeviceFamily
import box.MotionPhotoMuxer
import box.MotionPhotoParser
import motion.PairedOutputs
import org.json.JSONArray
import org.json.JSONObject
import vendor.GoogleMotionPhoto
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.max

/**
 * Every method reads its collaborators from the untyped fields below by casting, so a field
 * holding the wrong type fails at the cast in whichever method uses it.
 */
class LiveMediaGallery {
    /**
     * Cast to Context wherever the cache directory or content resolver is needed, so an instance
     * without it fails on any gallery or cache access.
     */
    @JvmField
    var context: Any? = null

    /**
     * Cast to MotionPhotoParser by the import and export checks, and to an ImmutableList of period
     * ids by rebuildTimelines.
     */
    @JvmField
    var parser: Any? = null

    /**
     * The codec list that importLivePhoto tries in order for extraction and that chooseFormat
     * takes its first entry from.
     */
    @JvmField
    var officialCodecs: Any? = null

    /**
     * Holds a MediaRuntime for chooseFormat and exportLiveMedia; rebuildTimelines replaces it with
     * the period-to-timeline map that addTimeline later reads back as the previous mapping.
     */
    @JvmField
    var runtime: Any? = null

    /**
     * Directory with one folder per committed asset, plus hidden staging folders whose names start
     * with a dot.
     */
    @JvmField
    var assetRoot: Any? = null

    /**
     * Per-thread slot, a ThreadLocal in the main constructor, for the hook that runWithCallback
     * installs; insertImage and insertVideo invoke whatever it holds just before each MediaStore
     * insert.
     */
    @JvmField
    var applyIpcTimeout: Any? = null

    /**
     * Stores every argument exactly as given, with no checks.
     */
    constructor(
        context: Any?,
        parser: Any?,
        runtime: Any?,
        officialCodecs: Any?,
        assetRoot: Any?,
        applyIpcTimeout: Any?,
    ) {
        this.context = context
        this.parser = parser
        this.runtime = runtime
        this.officialCodecs = officialCodecs
        this.assetRoot = assetRoot
        this.applyIpcTimeout = applyIpcTimeout
    }

    constructor(
        context: Context?,
        parser: MotionPhotoParser?,
        runtime: MediaRuntime,
        officialCodecs: List<HonorLivePhotoCodec>,
        assetRoot: File,
    ) {
        this.context = context
        this.parser = parser
        this.runtime = runtime
        this.officialCodecs = officialCodecs
        // mkdirs runs only when the path is not already a directory, and a failure stops
        // construction, so no import can run against a missing store.
        if (!assetRoot.isDirectory && !assetRoot.mkdirs()) throw IOException("Cannot create asset store")
        this.assetRoot = assetRoot
        // A fresh ThreadLocal starts empty on every thread, so inserts run no hook until
        // runWithCallback sets one.
        applyIpcTimeout = ThreadLocal<Any?>()
    }

    /**
     * Leaves every field null, so any method that casts a field fails at that cast.
     */
    constructor(marker: Int)

    /**
     * Builds a motion JPEG from the stored still and the remuxed video, checks it, then publishes
     * it to the gallery. The finally block deletes the temporary remuxed MP4 in the cache on every
     * path.
     */
    fun exportLiveMedia(asset: LiveAsset, directory: ExportDirectory = ExportDirectory.PICTURES): PublicationReceipt {
        val adapted = File((context as Context).cacheDir, "export-${UUID.randomUUID()}.mp4")
        try {
            // The motion file is checked before any remux work, so a rejected file throws before a
            // cache file is written.
            MotionFileCheck.verify(asset.motionFile)
            muxTracks(asset.motionFile, adapted)
            // The embedded video is the remuxed output of muxTracks, not the stored original.
            val output = GoogleMotionPhoto.build(encodeJpeg(asset), adapted.readBytes(), asset.timeUs)
            val parsed = (parser as MotionPhotoParser).parse(output) ?: throw IOException("Output verification failed")
            // Only the length of the embedded video is compared with the remuxed file, not its
            // hash.
            if (parsed.videoLength != adapted.length().toInt()) throw IOException("Output length mismatch")
            val unique = UUID.randomUUID().toString()
            // Example: a UUID starting with 1a2b3c4d gives the display name
            // LiveMedia_1a2b3c4dMP.jpg.
            val outputUri = insertImage(output, "LiveMedia_${unique.substring(0, 8)}MP.jpg", relativePath = directory.galleryPath())
            val warnings = buildList {
                add("封面转为 SDR JPEG（最长边 4096）")
                add("视频重封装，PCM 声音转 AAC；移除厂商辅助轨")
                if (runtime as MediaRuntime == MediaRuntime.HARMONY_COMPAT) {
                    add("卓易通保存通道：本次测试的鸿蒙图库只显示静图；完整动态仍在文件中，可重新导入本 App 播放")
                } else {
                    add("此设备系统相册是否识别为实况，需实机确认")
                }
            }
            // The receipt status is unknown here, while exportCandidate and exportBatch report
            // pending-gallery-check.
            return PublicationReceipt(outputUri, "google.motion-jpeg-v1", "unknown", warnings)
        } finally {
            adapted.delete()
        }
    }

    /**
     * Publishes bytes as one gallery row in four steps: insert it pending, write, read back and
     * compare SHA-256, then clear IS_PENDING. Any failure after the insert deletes the row and
     * rethrows, so a half-written item is not left behind.
     */
    fun insertImage(
        bytes: ByteArray,
        name: String,
        mime: String = "image/jpeg",
        useDownloads: Boolean = false,
        relativePath: String = "Pictures/LiveMedia Demo",
    ): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // With useDownloads the relativePath argument is ignored, and the row goes to Download
            // in the Downloads collection.
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (useDownloads) "Download" else relativePath)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val resolver = (context as Context).contentResolver
        val collection = if (useDownloads) {
            MediaStore.Downloads.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        @Suppress("UNCHECKED_CAST")
        ((applyIpcTimeout as ThreadLocal<*>).get() as (() -> Any?)?)?.invoke()
        val uri = resolver.insert(collection, values) ?: throw IOException("Gallery insertion failed")
        try {
            // A null stream and a failed write both reach the catch below, which removes the
            // pending row.
            resolver.openOutputStream(uri, "w")?.use { it.write(bytes) }
                ?: throw IOException("Gallery stream unavailable")
            resolver.openInputStream(uri)?.use { input ->
                if (ImageTools.sha256(input.readBytes()) != ImageTools.sha256(bytes)) {
                    throw IOException("Gallery copy mismatch")
                }
            } ?: throw IOException("Gallery read-back unavailable")
            val pendingOff = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            // Exactly one row must change; zero means the row was not found and the item would
            // otherwise stay pending.
            if (resolver.update(uri, pendingOff, null, null) != 1) throw IOException("Gallery publish failed")
            return uri
        } catch (e: Exception) {
            // A failure to delete is swallowed, so the caller sees the original exception.
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
    }

    /**
     * Inserts one pending row into collection, named stamp.extension under directory's gallery
     * path, then writes it and checks it by hash; IS_PENDING stays set for the caller to clear.
     * The uri is added to committed right after the insert, so the caller's rollback deletes it
     * even when the write or the check below fails. exportBatch uses it for both the video row and
     * the image row.
     */
    fun ContentResolver.insertVideo(
        committed: ArrayList<Uri>,
        stamp: String,
        directory: ExportDirectory,
        collection: Uri,
        extension: String,
        mime: String,
        bytes: ByteArray,
    ): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$stamp.$extension")
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, directory.galleryPath())
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        @Suppress("UNCHECKED_CAST")
        ((applyIpcTimeout as ThreadLocal<*>).get() as (() -> Any?)?)?.invoke()
        val uri = insert(collection, values) ?: throw IOException("vivo gallery insert failed")
        committed += uri
        openOutputStream(uri, "w")?.use { it.write(bytes) }
            ?: throw IOException("vivo gallery stream unavailable")
        openInputStream(uri)?.use { input ->
            if (ImageTools.sha256(input.readBytes()) != ImageTools.sha256(bytes)) {
                throw IOException("vivo gallery read-back mismatch")
            }
        } ?: throw IOException("vivo gallery read-back unavailable")
        return uri
    }

    /** Installs [hook] for gallery insertions made while [action] runs. */
    fun runWithCallback(hook: GalleryInsertHook, action: () -> Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val hooks = applyIpcTimeout as ThreadLocal<Any?>
        // A hook already installed on this thread makes check throw IllegalStateException, so
        // calls cannot nest.
        check(hooks.get() == null)
        hooks.set(hook)
        return try {
            action()
        } finally {
            // remove runs even when action throws, so a pooled thread never carries the hook into
            // later inserts.
            hooks.remove()
        }
    }

    /**
     * Builds a period-id-to-timeline map for the new timeline and stores it in runtime. With an
     * empty queue it adds the ids held in assetRoot, applyIpcTimeout and officialCodecs, skipping
     * repeats, because buildOrThrow throws on duplicate keys. Otherwise it adds every queued id,
     * then officialCodecs unless it is already queued. Duplicates inside the queue itself reach
     * buildOrThrow unchanged.
     */
    fun rebuildTimelines(timeline: Timeline) {
        val builder = ImmutableMap.builder<MediaPeriodId, Timeline>()
        @Suppress("UNCHECKED_CAST")
        val queue = parser as ImmutableList<MediaPeriodId?>
        if (queue.isEmpty()) {
            addTimeline(builder, assetRoot as MediaPeriodId?, timeline)
            if (!Objects.equals(applyIpcTimeout as MediaPeriodId?, assetRoot as MediaPeriodId?)) {
                addTimeline(builder, applyIpcTimeout as MediaPeriodId?, timeline)
            }
            // The third id is added only when it differs from both earlier ids; Objects.equals
            // also treats two nulls as equal.
            if (!Objects.equals(officialCodecs as MediaPeriodId?, assetRoot as MediaPeriodId?)
                && !Objects.equals(officialCodecs as MediaPeriodId?, applyIpcTimeout as MediaPeriodId?)
            ) {
                addTimeline(builder, officialCodecs as MediaPeriodId?, timeline)
            }
        } else {
            for (i in 0 until queue.size) {
                addTimeline(builder, queue[i], timeline)
            }
            if (!queue.contains(officialCodecs as MediaPeriodId?)) {
                addTimeline(builder, officialCodecs as MediaPeriodId?, timeline)
            }
        }
        runtime = builder.buildOrThrow()
    }

    /**
     * A period found in the new timeline maps to it. Otherwise the mapping from the previous map
     * in runtime is carried over, and an id with neither is left out. A null id adds nothing. The
     * carry-over path casts runtime to the map type, so it needs an earlier rebuildTimelines
     * result there.
     */
    fun addTimeline(builder: ImmutableMap.Builder<MediaPeriodId, Timeline>, periodId: MediaPeriodId?, timeline: Timeline) {
        if (periodId != null) {
            if (timeline.getIndexOfPeriod(periodId.periodUid) != -1) {
                builder.put(periodId, timeline)
                return
            }
            @Suppress("UNCHECKED_CAST")
            val previous = (runtime as ImmutableMap<MediaPeriodId, Timeline>)[periodId]
            if (previous != null) {
                builder.put(periodId, previous)
            }
        }
    }

    /**
     * Searches gallery videos for one named like the still with an .mp4 extension and a pair id
     * matching the still. Example: IMG_1.jpg looks for IMG_1.mp4, and a name without a dot such as
     * clip looks for clip.mp4. No match returns null, and two or more matches throw
     * AMBIGUOUS_PAIR.
     */
    fun findCompanionVideo(sourceName: String, still: ByteArray): ByteArray? {
        val selectionArgs = arrayOf(sourceName.substringBeforeLast('.', sourceName) + ".mp4")
        val matches = ArrayList<ByteArray>()
        (context as Context).contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_display_name=?", selectionArgs, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                // A failure in readBytes, including its 128 MiB limit, only skips that row.
                val bytes = runCatching { readBytes(uri) }.getOrNull()
                if (bytes == null || !VivoPairId.matches(still, bytes)) {
                    continue
                }
                matches.add(bytes)
            }
        }
        if (matches.size > 1) {
            throw LiveMediaException("AMBIGUOUS_PAIR", "发现多个配对视频，按静态图导入")
        }
        return matches.firstOrNull()
    }

    fun deleteAsset(assetId: String) {
        // The id is checked against the asset id pattern before it builds a path. The folder's
        // recorded id must also equal it, so a missing folder is a no-op and a mismatched one
        // throws.
        require(Regex("[A-Za-z0-9_-]{1,80}").matches(assetId)) { "Invalid asset ID" }
        val folder = resolveResource(assetRoot as File, assetId)
        if (folder.exists()) {
            require(openAsset(folder).id == assetId)
            // deleteRecursively can remove part of the folder before it reports failure, so this
            // exception may follow a partial delete.
            if (!folder.deleteRecursively()) {
                throw IOException("Cannot delete asset completely")
            }
        }
    }

    /**
     * Picks an export format id and a user-facing reason by testing conditions in a fixed order.
     * The order is: no motion, the HARMONY_COMPAT runtime, the official codec check, device
     * families matched by brand or manufacturer, then the shared fallback format. The first step
     * that matches returns, so a device matching two families gets the earlier one, and each
     * family falls back when its video check fails.
     */
    internal fun chooseFormat(asset: LiveAsset): ExportDecision {
        if (!asset.hasMotion) return ExportDecision(
            "static.jpeg-v1",
            "静态资产，只保存静态照片"
        )
        val currentRuntime = runtime as MediaRuntime
        val formatId = asset.formatId
        // In this runtime only the moving-photo source format keeps its own container for file
        // handoff; every other motion format gets the fallback.
        if (currentRuntime == MediaRuntime.HARMONY_COMPAT) {
            return if (formatId == "openharmony.moving-photo") {
                ExportDecision(
                    "openharmony.file-handoff",
                    "鸿蒙兼容环境的原容器，经 Download 交给原生文件管理"
                )
            } else {
                ExportDecision(
                    "google.motion-jpeg-v1",
                    "鸿蒙跨来源合成尚未实现，使用 Google fallback"
                )
            }
        }
        // The predicate never looks at the codec, so the first listed codec is chosen whenever the
        // brand or manufacturer check passes and the support query returns true. A query that
        // throws counts as false.
        @Suppress("UNCHECKED_CAST")
        val official = (officialCodecs as List<HonorLivePhotoCodec>).firstOrNull {
            (Build.BRAND.equals("honor", ignoreCase = true) || Build.MANUFACTURER.equals("honor", ignoreCase = true))
                && runCatching { LivePhotoUtils.isSupportLivePhotoPlay() }.getOrDefault(false)
        }
        if (official != null) {
            return ExportDecision(
                official.formatId,
                "官方 SDK 报告当前设备支持；实际相册识别与播放另行验收"
            )
        }
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        // Keeping the original pair needs four things: the family check, the imported camera-pair
        // format, a pair id of length 28 in the still, and a matching id in the motion file.
        val gallerySystemPair = DeviceFamily.isVivo() && formatId == "vivo.camera-pair"
            && VivoPairId.extract(asset.stillFile.readBytes())?.length == 28
            && VivoPairId.matches(asset.stillFile.readBytes(), asset.motionFile.readBytes())
        // The probe is built for every motion asset but invoked only inside the family branch
        // below.
        val vivoCheck = CompatibilityProbe(asset, 0)
        val vivoPlan = if (!DeviceFamily.isVivo()) {
            null
        } else if (gallerySystemPair) {
            ExportDecision(
                "vivo.original-pair-v1",
                "vivo/iQOO：保留已匹配的 28 位 ID 原配对并更新标识"
            )
        } else if (!vivoCheck.invoke()) {
            ExportDecision("google.motion-jpeg-v1", "vivo/iQOO：视频不满足当前合成编码条件；使用 Google fallback")
        } else {
            ExportDecision("vivo.gallery-pair-v1", "vivo/iQOO 家族默认图库双文件；不限制机型或相册版本，识别与播放另行验收")
        }
        if (vivoPlan != null) {
            return vivoPlan
        }
        val harmony = currentRuntime == MediaRuntime.HARMONY_COMPAT
        val huaweiCheck = CompatibilityProbe(asset, 1)
        // Manufacturer and brand are trimmed and lowercased before they are compared, and a brand
        // equal to the excluded name skips this family.
        val huaweiPlan = if (!harmony
            && listOf(manufacturer, brand).any { it.trim().lowercase(Locale.ROOT) == "huawei" }
            && !brand.trim().equals("honor", ignoreCase = true)
        ) {
            if (!huaweiCheck.invoke()) {
                ExportDecision(
                    "google.motion-jpeg-v1",
                    "华为自动 LIVE_ 当前仅启用 SDR AVC/AAC；其他素材保留 Google 标准，不转码"
                )
            } else {
                ExportDecision(
                    "huawei.live-v1",
                    "华为 Android 家族使用 LIVE_ 尾部；Mate 30 已验证该结构，不限制机型；其他图库版本仍需验证"
                )
            }
        } else {
            null
        }
        if (huaweiPlan != null) {
            return huaweiPlan
        }
        // Mp4Validator decides between this family's format and the fallback; the Oplus branch
        // below uses the same rule.
        val samsungPlan = if (listOf(Build.MANUFACTURER, Build.BRAND).any { it.trim().lowercase(Locale.ROOT) == "samsung" }) {
            if (!Mp4Validator.isCompatible(asset.motionFile)) {
                ExportDecision(
                    "google.motion-jpeg-v1",
                    "三星 M2 当前接受 SDR AVC／HEVC MP4 与可选 AAC；其他媒体使用 Google fallback"
                )
            } else {
                ExportDecision(
                    "samsung.m2-xmp-v1",
                    "三星家族默认 M2：SEF107 标签内视频＋XMP；不设机型白名单，相册播放另行验收"
                )
            }
        } else {
            null
        }
        if (samsungPlan != null) {
            return samsungPlan
        }
        val motionFile = asset.motionFile
        // A match needs either the manufacturer or the brand, trimmed and lowercased, to appear in
        // OplusBrands.NAMES.
        val oplusPlan = if (listOf(Build.MANUFACTURER, Build.BRAND).any { OplusBrands.NAMES.contains(it.trim().lowercase(Locale.ROOT)) }) {
            if (!Mp4Validator.isCompatible(motionFile)) {
                ExportDecision("google.motion-jpeg-v1", "Oplus 系统家族；视频封装、编码或轨道不符合当前 Oplus writer，使用 Google fallback")
            } else {
                ExportDecision("oplus.xmp-exif-v1", "OPPO／一加／realme 系统家族默认 Oplus XMP＋EXIF；不按机型、固件或相册版本限制，图库识别另行验收")
            }
        } else {
            null
        }
        if (oplusPlan != null) {
            return oplusPlan
        }
        return ExportDecision(
            "google.motion-jpeg-v1",
            "未命中设备、图库或编码适配条件；Google fallback 不代表厂商方案测试失败"
        )
    }

    /**
     * Publishes only a re-encoded JPEG under the default gallery path; the stored original stays
     * in the asset folder.
     */
    fun exportStatic(asset: LiveAsset): PublicationReceipt {
        val uri = insertImage(encodeJpeg(asset), "LM_STATIC_${UUID.randomUUID()}.jpg")
        return PublicationReceipt(
            uri,
            "static.jpeg-v1",
            "static",
            listOf("已保存静态 JPEG；不含实况视频或配对标记，导入原件仍保留")
        )
    }

    /**
     * Builds one of two container layouts around the remuxed video and publishes it. The output is
     * parsed again and its embedded byte range is hashed against the remuxed input, so a container
     * that places or sizes the video wrongly throws INVALID_OUTPUT before any gallery row exists.
     * Any other format id throws UNKNOWN_SCHEME, and every path deletes the cache MP4.
     */
    fun exportCandidate(
        asset: LiveAsset,
        formatId: String,
        directory: ExportDirectory,
    ): PublicationReceipt {
        if (!asset.hasMotion) throw LiveMediaException("NOT_LIVE", "静态资产不能合成实况")
        val adapted = File((context as Context).cacheDir, "candidate-${UUID.randomUUID()}.mp4")
        try {
            muxTracks(asset.motionFile, adapted)
            val jpeg = encodeJpeg(asset)
            val media = adapted.readBytes()
            val file = when (formatId) {
                "samsung.m2-xmp-v1" -> MotionPhotoMuxer.buildMotionPhoto(jpeg, media, asset.timeUs)
                "huawei.live-v1" -> MotionPhotoMuxer.buildLivePhoto(jpeg, media)
                else -> throw LiveMediaException("UNKNOWN_SCHEME", "未知候选方案")
            }
            val parsed = (parser as MotionPhotoParser).parse(file)
                ?: throw LiveMediaException("INVALID_OUTPUT", "输出无法重新解析")
            // copyOfRange throws when offset plus length runs past the end of the file, which also
            // rejects a bad parse result.
            val originalVideo = file.copyOfRange(
                parsed.videoOffset,
                parsed.videoLength + parsed.videoOffset
            )
            if (ImageTools.sha256(originalVideo) != ImageTools.sha256(media)) {
                throw LiveMediaException("INVALID_OUTPUT", "输出主视频与生成输入不一致")
            }
            val uri = insertImage(file, "LM_CANDIDATE_${UUID.randomUUID()}_MP.jpg", relativePath = directory.galleryPath())
            val warning = when {
                setOf("huawei.live-v1").contains(formatId) -> "华为 LIVE_ 结构已在 Mate 30 / EMUI 10 验证；本次保存的相册识别与播放仍需确认"
                formatId == "samsung.m2-xmp-v1" -> "三星 M2 实时输出已在 S25、S20+ 验证 AVC／HEVC 相册播放；具体文件的图库播放不由发布回执保证"
                else -> "开源结构候选；具体图库验收见兼容表，不会自动 fallback"
            }
            val warnings = listOf(
                warning,
                "SDR JPEG＋重封装 MP4；未保留 HDR 辅助图",
                when (formatId) {
                    "huawei.live-v1" -> "v6_f 封面帧为 0；未填写含义未确认的历史时间字段；卓易通写入不等于原生图库登记"
                    "samsung.m2-xmp-v1" -> "M2 SEF107 标签内视频＋上游 XMP 布局；SDK 实时合成已在 S25/S20+ 完成 AVC/HEVC 相册回归"
                    else -> "具体验收范围见兼容表"
                }
            )
            return PublicationReceipt(uri, formatId, "pending-gallery-check", warnings)
        } finally {
            adapted.delete()
        }
    }

    /**
     * Copies a picked image into a new asset folder and stores its motion video beside it when one
     * is found. The asset id is a random UUID. Work happens in a hidden folder named with a dot
     * and the id, which is renamed to the id only after the manifest is written, and any Exception
     * deletes the hidden folder. Unusable motion leads to a static import with a fallbackReason,
     * while stage failures abort with LiveTeltaDorException.
     */
    fun importLivePhoto(source: Uri, pairHint: Uri?): LiveAsset {
        val input = importStage("sdk.read") { readBytes(source) }
        val name = importStage("sdk.metadata") { resolveSourceName(source) }
        val now = UUID.randomUUID().toString()
        val root = assetRoot as File
        val temp = File(root, ".$now")
        temp.mkdirs()
        val target = File(root, now)
        try {
            // Example: photo.HEIC gives heic, photo.jpeg gives img because jpeg is not listed, and
            // a name without a dot gives img.
            val ext = name.substringAfterLast('.', "img").lowercase(Locale.ROOT)
                .takeIf { it in setOf("heic", "heif", "avif", "png", "webp", "gif") } ?: "img"
            // Bytes that start with the JPEG start-of-image marker FF D8 are named still.jpg,
            // whatever the source name says.
            val stillName = if (input.size >= 2 && input[0] == 0xFF.toByte() && input[1] == 0xD8.toByte()) "still.jpg" else "still.$ext"
            importStage("sdk.cache") { File(temp, stillName).writeBytes(input) }
            // A small bounded decode proves the still is a readable image; a failure aborts the
            // import as sdk.decode instead of falling back.
            importStage("sdk.decode") { ImageTools.decodeBounded(File(temp, stillName), 512).recycle() }
            var motion: ByteArray? = null
            var formatId = "static.image"
            var presentationTimeUs: Long? = null
            var fallbackReason: String? = null
            try {
                // Motion is looked for in this order: an embedded video found by the parser, a
                // pair id in the still with a companion file, a second pair-id check that needs
                // pairHint, then each official codec.
                val official = (parser as MotionPhotoParser).parse(input)
                if (official != null) {
                    formatId = official.formatId
                    presentationTimeUs = official.presentationTimeUs
                    val offset = official.videoOffset
                    // Example: videoOffset 1000 and videoLength 5000 copy bytes 1000 up to 6000; a
                    // range past the end throws and becomes a static fallback.
                    motion = input.copyOfRange(offset, official.videoLength + offset)
                } else {
                    if (VivoPairId.extract(input) != null) {
                        val companion = try {
                            // An explicit pairHint wins; otherwise the gallery is searched by file
                            // name, and an ambiguous search falls back to static with its code.
                            if (pairHint != null) readBytes(pairHint) else findCompanionVideo(name, input)
                        } catch (e: IOException) {
                            throw LiveMediaException("COMPANION_UNAVAILABLE", "配对视频不可读")
                        }
                        motion = companion
                        if (companion == null) {
                            throw LiveMediaException("NEEDS_COMPANION", "未取得配对视频")
                        }
                        if (!VivoPairId.matches(input, companion)) {
                            throw LiveMediaException("PAIR_MISMATCH", "配对标识不匹配")
                        }
                        formatId = "vivo.camera-pair"
                    } else if (pairHint != null && ApplePairId.fromImage(input) != null) {
                        val companion = try {
                            readBytes(pairHint)
                        } catch (e: IOException) {
                            throw LiveMediaException("COMPANION_UNAVAILABLE", "配对视频不可读")
                        }
                        motion = companion
                        val contentId = ApplePairId.fromImage(input)
                        // Both ids must be non-null and equal; fromVideo is given the whole
                        // companion array.
                        if (contentId == null || contentId != ApplePairId.fromVideo(0, companion, companion.size, 0)) {
                            throw LiveMediaException("PAIR_MISMATCH", "配对标识不匹配")
                        }
                        formatId = "apple.live-pair"
                    } else {
                        val extracted = File(temp, "official-extracted.mp4")
                        try {
                            @Suppress("UNCHECKED_CAST")
                            val codec = (officialCodecs as List<HonorLivePhotoCodec>)
                                .firstOrNull { it.extractVideo(File(temp, stillName), extracted) }
                                ?: throw LiveMediaException("NOT_LIVE", "未识别到完整实况资源")
                            // 134_217_728 bytes is 128 MiB, the same cap that readBytes applies.
                            if (extracted.length() > 134_217_728L) {
                                throw LiveMediaException("SIZE_LIMIT", "官方 SDK 提取结果超出限制")
                            }
                            motion = extracted.readBytes()
                            formatId = codec.formatId
                        } finally {
                            extracted.delete()
                        }
                    }
                    // Only the parsed embedded-video path keeps a presentation time; every paired
                    // or extracted video clears it.
                    presentationTimeUs = null
                }
                val video = motion!!
                // A video from any path must pass these MP4 checks, or the import falls back to
                // static.
                MotionPhotoMuxer.checkIsMp4(video, 0, video.size)
                MotionPhotoMuxer.verifyVideoSampleEntry(video)
                fallbackReason = null
            } catch (e: Throwable) {
                // Unusable motion data falls back to a static import; fatal and I/O failures abort it.
                if (e is CancellationException) throw e
                // OutOfMemoryError is left out of this rethrow, so it reaches the next check and
                // aborts the import wrapped in LiveTeltaDorException. It never becomes a static
                // fallback.
                if (e is ThreadDeath || e is VirtualMachineError && e !is OutOfMemoryError) throw e
                if (e !is Exception) throw LiveTeltaDorException("sdk.inspect", e)
                if (e is IOException && e !is FileNotFoundException) throw LiveTeltaDorException("sdk.inspect", e)
                // The fallback reason is the LiveMediaException code, such as PAIR_MISMATCH, or
                // else the exception's simple class name.
                fallbackReason = (e as? LiveMediaException)?.code ?: e.javaClass.simpleName
                formatId = "static.image"
                presentationTimeUs = null
            }
            val motionBytes = motion
            // motion can still hold bytes after a fallback, so the format check keeps a rejected
            // video out of the store.
            if (motionBytes != null && formatId != "static.image") {
                importStage("sdk.store") { File(temp, "motion.mp4").writeBytes(motionBytes) }
            }
            // presentationTimeUs is written as a string, and both it and motionSha256 are JSON
            // null when absent; state is localStatic for static imports and localAvailable
            // otherwise.
            val manifest = JSONObject()
                .put("schemaVersion", 1).put("assetId", now).put("formatId", formatId)
                .put("stillName", stillName).put("presentationTimeUs", presentationTimeUs?.toString() ?: JSONObject.NULL)
                .put("sourceName", name).put("stillSha256", ImageTools.sha256(input))
                .put("motionSha256", if (formatId == "static.image") JSONObject.NULL else ImageTools.sha256(motionBytes!!))
                .put("originalBytesPreserved", true)
                .put("state", if (formatId == "static.image") "localStatic" else "localAvailable")
                .put("fallbackReason", fallbackReason ?: JSONObject.NULL)
            importStage("sdk.store") {
                File(temp, "manifest.json").writeText(manifest.toString(2))
                // renameTo is the commit: until it succeeds only the hidden folder exists, and the
                // catch below removes it.
                if (!temp.renameTo(target)) throw IOException("Asset commit failed")
            }
            return LiveAsset(now, target, formatId, stillName, presentationTimeUs, fallbackReason)
        } catch (e: Exception) {
            temp.deleteRecursively()
            throw e
        }
    }

    /**
     * Imports a re-encoded JPEG of the source rather than its original bytes. The source is
     * written to a cache folder and wrapped in a temporary asset whose still is that file.
     * encodeJpeg re-encodes it, and importLivePhoto imports the result through a file Uri with no
     * pair hint. The manifest is then marked as not preserving the original and as STILL_ONLY. The
     * cache folder is always deleted, and a failed manifest rewrite also deletes the new asset
     * folder.
     */
    fun importStillImage(source: Uri): LiveAsset {
        val temp = File((context as Context).cacheDir, "static-import-${UUID.randomUUID()}").apply { mkdirs() }
        return try {
            File(temp, "source").writeBytes(readBytes(source))
            val sourceAsset = LiveAsset("temporary", temp, "static.image", "source", null, null)
            // A file Uri makes resolveSourceName return clean.jpg, so that is the source name
            // stored in the manifest.
            File(temp, "clean.jpg").let { it.writeBytes(encodeJpeg(sourceAsset)); importLivePhoto(Uri.fromFile(it), null) }.also { imported ->
                val manifest = File(imported.folder, "manifest.json")
                try {
                    val json = JSONObject(manifest.readText())
                        .put("originalBytesPreserved", false)
                        .put("importMode", "STILL_ONLY")
                        .toString()
                    manifest.writeText(json)
                } catch (e: Exception) {
                    imported.folder.deleteRecursively()
                    throw e
                }
            }
        } finally {
            temp.deleteRecursively()
        }
    }

    /**
     * Reads the whole item through readBytes, so its size limit and unavailable errors apply, then
     * reports whether the pair-id extractor that importLivePhoto uses found an id.
     */
    fun hasVivoPairId(uri: Uri): Boolean = VivoPairId.extract(readBytes(uri)) != null

    fun createImportStaging(): File {
        val staging = File(assetRoot as File, ".batch-${UUID.randomUUID()}")
        // mkdir creates one level only, so it fails when the asset root is missing as well as when
        // the name already exists.
        if (!staging.mkdir()) {
            throw IOException("Cannot create import staging")
        }
        return staging
    }

    /**
     * Publishes a paired video and image as two gallery rows that share one timestamp base name,
     * then makes both visible in one provider batch. Each update expects exactly one row, so a
     * missing row fails the whole batch. On any failure every row inserted so far is deleted. The
     * receipt's main uri is the image, and both resources are listed.
     */
    fun exportBatch(
        outputs: PairedOutputs,
        formatId: String,
        warnings: List<String>,
        directory: ExportDirectory,
    ): PublicationReceipt {
        // Both rows get this base name with the pattern IMG_yyyyMMdd_HHmmss_SSS, one with .mp4 and
        // one with .jpg; Locale.US keeps the digits ASCII.
        val stamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        val resolver = (context as Context).contentResolver
        val committed = ArrayList<Uri>()
        try {
            // The video is inserted first, so a failure on the image still rolls back the video
            // through committed.
            val video = resolver.insertVideo(committed, stamp, directory, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "mp4", "video/mp4", outputs.video)
            val image = resolver.insertVideo(committed, stamp, directory, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "jpg", "image/jpeg", outputs.image)
            // The batch on the media authority clears IS_PENDING on both rows;
            // withExpectedCount(1) makes an update that hits no row fail instead of being skipped.
            resolver.applyBatch("media", ArrayList(listOf(video, image).map { uri ->
                ContentProviderOperation.newUpdate(uri)
                    .withValue(MediaStore.MediaColumns.IS_PENDING, 0)
                    .withExpectedCount(1).build()
            }))
            return PublicationReceipt(
                image,
                formatId,
                "pending-gallery-check",
                warnings,
                listOf(PublishedResource(image, "photo"), PublishedResource(video, "video"))
            )
        } catch (e: Exception) {
            committed.forEach { runCatching { resolver.delete(it, null, null) } }
            throw e
        }
    }

    /**
     * Reads a content Uri in 64 KiB chunks and throws SIZE_LIMIT once the running total passes 128
     * * 1_048_576 = 134_217_728 bytes, so a file of exactly that size is accepted. A null stream
     * from the resolver throws SOURCE_UNAVAILABLE, and I/O errors pass through.
     */
    fun readBytes(uri: Uri): ByteArray = (context as Context).contentResolver.openInputStream(uri)?.use {
        val output = ByteArrayOutputStream()
        var total = 0
        val buffer = ByteArray(65_536)
        while (true) {
            val read = it.read(buffer)
            if (read < 0) break
            total += read
            if (total > 128 * 1_048_576) throw LiveMediaException("SIZE_LIMIT", "Demo 单文件上限为 128 MB")
            output.write(buffer, 0, read)
        }
        output.toByteArray()
    } ?: throw LiveMediaException("SOURCE_UNAVAILABLE", "无法读取所选文件，请重新选择")

    /** Remuxes [source] into an MP4 at [target], moving raw PCM audio tracks through an AAC intermediate. */
    fun muxTracks(source: File, target: File) {
        val extractors = ArrayList<MediaExtractor>()
        val transcoded = ArrayList<File>()
        // started is true only between muxer.start and a clean muxer.stop, so the finally block
        // stops a muxer that failed mid-write and never stops one twice.
        var started = false
        val muxer = MediaMuxer(target.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val extractor = MediaExtractor()
            extractor.setDataSource(source.path)
            extractors.add(extractor)
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(source.path)
                // MediaMuxer accepts an orientation hint only before start, so rotation is read
                // first; a missing or non-numeric value leaves the default.
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toIntOrNull()
                    ?.let { muxer.setOrientationHint(it) }
            } finally {
                retriever.release()
            }
            // One source-track -> muxer-track map per extractor, in extractor order.
            val trackMaps = ArrayList<Map<Int, Int>>()
            // Maps each selected source track to its muxer track, in source track order.
            val primaryTracks = LinkedHashMap<Int, Int>()
            // Starts at 2 MiB and grows to the largest max-input-size among the selected tracks.
            var bufferSize = 2_097_152
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                val mime = format.getString("mime") ?: ""
                // Raw PCM is encoded to an AAC file in the cache and read back by its own
                // extractor, whose track is added to the muxer after all source tracks.
                if (mime == "audio/raw") {
                    val audio = File((context as Context).cacheDir, "audio-${UUID.randomUUID()}.m4a")
                    transcoded.add(audio)
                    AudioTranscoder.encodeAac(source, track, audio)
                    val audioExtractor = MediaExtractor()
                    audioExtractor.setDataSource(audio.path)
                    extractors.add(audioExtractor)
                } else if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    try {
                        primaryTracks[track] = muxer.addTrack(format)
                    } catch (e: Exception) {
                        throw LiveMediaException(
                            "UNSUPPORTED_CODEC",
                            "当前设备无法封装 $mime；未删除声音或生成静图"
                        )
                    }
                    extractor.selectTrack(track)
                    if (format.containsKey("max-input-size")) {
                        bufferSize = max(bufferSize, format.getInteger("max-input-size"))
                    }
                }
            }
            trackMaps.add(primaryTracks)
            // Each transcoded extractor holds one track, so its map is 0 to the new muxer track,
            // and its position in trackMaps matches its position in extractors.
            for (audioExtractor in extractors.drop(1)) {
                val format = audioExtractor.getTrackFormat(0)
                trackMaps.add(mapOf(0 to muxer.addTrack(format)))
                audioExtractor.selectTrack(0)
            }
            // A source with no video or non-raw audio track, or a sample size hint above 32 MiB,
            // is refused before any buffer is allocated.
            if (primaryTracks.isEmpty() || bufferSize > 33_554_432) {
                throw LiveMediaException("UNSUPPORTED_MEDIA", "媒体轨或样本大小不支持")
            }
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            muxer.start()
            started = true
            // Extractors are drained one after another: all source samples first, then each
            // transcoded audio file.
            for ((index, current) in extractors.withIndex()) {
                while (current.sampleTrackIndex >= 0) {
                    buffer.clear()
                    val size = current.readSampleData(buffer, 0)
                    if (size < 0) break
                    if (size > bufferSize) throw IOException("Sample exceeds buffer")
                    info.set(0, size, current.sampleTime, current.sampleFlags)
                    // Only selected tracks yield samples, and each selected track has an entry in
                    // the map for its extractor.
                    muxer.writeSampleData(trackMaps[index].getValue(current.sampleTrackIndex), buffer, info)
                    current.advance()
                }
            }
            muxer.stop()
            // Stopped cleanly; cleanup must not stop the muxer again.
            started = false
        } finally {
            // Cleanup releases every extractor, stops the muxer only if it was left running,
            // releases it and deletes the transcoded audio files, even after a failure.
            for (extractor in extractors) {
                extractor.release()
            }
            if (started) {
                runCatching { muxer.stop() }
            }
            muxer.release()
            for (file in transcoded) {
                file.delete()
            }
        }
    }

    /**
     * Restores a bundle into the asset store under the bundle's id. If that folder already exists,
     * the call succeeds only when the existing asset has the same required resource names and each
     * file hashes the same; it then returns the existing asset, and anything else throws
     * ASSET_CONFLICT. A new restore copies the resources into a hidden staging folder, checks it
     * with openAsset and renames it into place.
     */
    fun restoreBundle(bundleDir: File): LiveAsset {
        val root = assetRoot as File
        val bundle = openBundle(bundleDir)
        val target = File(root, bundle.id)
        val bundleFolder = bundle.folder
        if (target.exists()) {
            val existing = openAsset(target)
            // Names are compared as sets, so a different listing order still counts as the same
            // asset.
            if (existing.requiredResources(false).toSet() == bundle.requiredResources(false).toSet()) {
                val names = existing.requiredResources(false)
                if (names.all { sha256Hex(resolveResource(target, it)) == sha256Hex(resolveResource(bundleFolder, it)) }) {
                    return existing
                }
            }
            throw IllegalArgumentException("ASSET_CONFLICT")
        }
        val staging = File(root, ".restore-${UUID.randomUUID()}")
        staging.mkdir()
        try {
            for (name in bundle.requiredResources(false)) {
                resolveResource(bundleFolder, name).copyTo(File(staging, name))
            }
            // The check runs on the staging copy, so copied files that do not form a readable
            // asset never reach the target name.
            openAsset(staging)
            if (!staging.renameTo(target)) {
                throw IOException("Cannot commit restored asset")
            }
            return openAsset(target)
        } finally {
            // After a successful rename the staging path no longer exists, so this only removes
            // what a failed restore left behind.
            staging.deleteRecursively()
        }
    }

    /**
     * file Uris use the last path segment, and other Uris query DISPLAY_NAME; no row, a null name
     * or a null path all give source.
     */
    fun resolveSourceName(uri: Uri): String =
        if (uri.scheme == "file") File(uri.path ?: "source").name else (context as Context).contentResolver.query(
            uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null
        )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null } ?: "source"

    /** Runs one import stage, reporting its non-fatal failures as [LiveTeltaDorException] tagged with [stage]. */
    private inline fun <T> importStage(stage: String, block: () -> T): T {
        try {
            return block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // ThreadDeath and VM errors other than OutOfMemoryError propagate unchanged;
            // OutOfMemoryError is wrapped with the stage like any other failure.
            if (e is ThreadDeath || e is VirtualMachineError && e !is OutOfMemoryError) throw e
            throw LiveTeltaDorException(stage, e)
        }
    }

    companion object {
        /**
         * Volatile so that a thread reading it outside the lock sees a fully built instance.
         */
        @Volatile
        @JvmField
        var instance: LiveMediaGallery? = null

        @JvmStatic
        fun exportBundle(asset: LiveAsset, destination: File) {
            if (destination.exists()) {
                throw IllegalArgumentException("Bundle destination exists")
            }
            val folder = asset.folder
            val current = openAsset(folder)
            val assetId = asset.id
            require(current.id == assetId)
            val parent = destination.absoluteFile.parentFile
            require(parent.isDirectory)
            val staging = File(parent, ".bundle-${UUID.randomUUID()}")
            if (!staging.mkdir()) {
                throw IOException("Cannot create bundle staging")
            }
            try {
                val assetDir = File(staging, "asset")
                assetDir.mkdir()
                val resources = JSONArray()
                for (name in current.requiredResources(false)) {
                    val resource = resolveResource(folder, name)
                    if (resource.isFile) {
                        val length = resource.length()
                        // Each resource must be non-empty and at most 128 MiB.
                        if (length in 1L..134_217_728L) {
                            val copy = File(assetDir, name)
                            resource.copyTo(copy)
                            resources.put(
                                JSONObject().put("name", name).put("byteLength", copy.length().toString())
                                    .put("sha256", sha256Hex(copy))
                            )
                            continue
                        }
                    }
                    // Reached for a resource that is not a regular file or whose size is outside
                    // the allowed range.
                    throw IOException("Invalid resource")
                }
                val bundleJson = JSONObject().put("bundleVersion", 1).put("assetId", assetId).put("resources", resources)
                    .toString()
                File(staging, "bundle.json").writeText(bundleJson)
                openBundle(staging)
                if (!staging.renameTo(destination)) {
                    throw IOException("Cannot commit bundle")
                }
            } finally {
                staging.deleteRecursively()
            }
        }

        @JvmStatic
        fun getInstance(): LiveMediaGallery {
            // The unlocked test skips locking once the instance is set, and the test inside the
            // lock stops two threads from both creating one.
            if (instance == null) {
                synchronized(LiveMediaGallery::class.java) {
                    if (instance == null) {
                        // The OAID helper's constructor moved to LiveMediaGalleryLibraryCopies.kt; the shared
                        // instance has no context or asset root, so its exports fail.
                        instance = LiveMediaGallery(0)
                    }
                }
            }
            return instance as LiveMediaGallery
        }

        @JvmStatic
        fun findPlaybackMatch(player: Player, choices: ImmutableList<MediaPeriodId>, fallback: MediaPeriodId?, period: Timeline.Period): MediaPeriodId? {
            val timeline = player.currentTimeline
            val index = player.currentPeriodIndex
            val mediaId = if (timeline.isEmpty) null else timeline.getUidOfPeriod(index)
            val periodIndex = if (player.isPlayingAd || timeline.isEmpty) -1 else
                timeline.getPeriod(index, period, false).getAdGroupIndexAfterPositionUs(Util.msToUs(player.currentPosition) - period.positionInWindowUs)
            return choices.firstOrNull { matchesPlayback(it, mediaId, player.isPlayingAd, player.currentAdGroupIndex, player.currentAdIndexInAdGroup, periodIndex) }
                ?: fallback?.takeIf { choices.isEmpty() && matchesPlayback(it, mediaId, player.isPlayingAd, player.currentAdGroupIndex, player.currentAdIndexInAdGroup, periodIndex) }
        }

        @JvmStatic
        fun matchesPlayback(id: MediaPeriodId, mediaId: Any?, trackMatch: Boolean, groupIndex: Int, trackIndex: Int, periodIndex: Int): Boolean =
            id.periodUid == mediaId && if (trackMatch) id.adGroupIndex == groupIndex && id.adIndexInAdGroup == trackIndex else id.adGroupIndex == -1 && id.nextAdGroupIndex == periodIndex

        @JvmStatic
        fun encodeJpeg(asset: LiveAsset): ByteArray {
            val bitmap = ImageTools.decodeBounded(asset.stillFile, 4_096)
            // Redraw into an ARGB_8888 bitmap before JPEG compression.
            val normalized = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            Canvas(normalized).drawBitmap(bitmap, 0f, 0f, null)
            bitmap.recycle()
            val output = ByteArrayOutputStream()
            try {
                if (!normalized.compress(Bitmap.CompressFormat.JPEG, 95, output)) {
                    throw IOException("JPEG encode failed")
                }
            } finally {
                normalized.recycle()
            }
            return output.toByteArray()
        }
    }
}

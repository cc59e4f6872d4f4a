/*
 * Keeps each diary's review comments on disk as a JSON bundle file named ReviewContent plus the
 * image files it references, all in one directory per diary, and keeps the diary row's
 * commentsJson in step with that bundle. For upload, buildBundle rebuilds the bundle from the
 * database and prunes unreferenced images, then exportReview zips the directory into the cache.
 * For download, importReview and mergeReviews unpack each zip into a fresh cache directory, check
 * it, merge it with local comments through CommentMerger, and bring images across with syncImages.
 * installReview then swaps the staged directory into place and updates the database. Every package
 * is checked by validatePackage before anything is unpacked, and every bundle is written through
 * writeFileAtomically.
 */
package com.lp.diary.time.lock.feature.review

import android.icu.text.BreakIterator
import android.util.Log
import app.common.util.AppContextProvider
import app.diary.content.DiarySyncRepository
import app.display.ImageFileUtils
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.lp.diary.time.lock.database.AppDatabase
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters

/**
 * The only state held here is the two Moshi adapters, which are built once in init; every path is
 * worked out again from the diary UUID on each call.
 */
object CommentImageStore {
    @JvmField
    val commentsAdapter: JsonAdapter<List<DiaryComment>>

    /**
     * Adapter for the whole bundle (UUID, update time, comments), which is the content of the
     * ReviewContent file.
     */
    private val bundleAdapter: JsonAdapter<DiaryCommentBundle>

    init {
        val moshi = Moshi.Builder().build()
        commentsAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, DiaryComment::class.java))
        bundleAdapter = moshi.adapter(DiaryCommentBundle::class.java)
    }

    /**
     * Builds filesDir/LockTimeDiaryData/ReviewData/<canonical uuid>. A malformed UUID throws in
     * normalizeUuid. With create = false the path is returned whether or not it exists.
     */
    fun reviewDir(diaryUuid: String, create: Boolean = true): File {
        val normalizedUuid = normalizeUuid(diaryUuid)
        val absolutePath = AppContextProvider.getAppContext().filesDir.absolutePath
        val base = File(
            "$absolutePath${File.separator}LockTimeDiaryData${File.separator}ReviewData${File.separator}${normalizedUuid.lowercase()}")
        if (create && !base.exists() && !base.mkdirs()) {
            throw IllegalStateException("Unable to create review directory for $diaryUuid")
        }
        return base
    }

    /**
     * The name check keeps separators, "." and "..", and the ReviewContent name out of the path,
     * so the result is a direct child of the review directory; the directory is created if
     * missing.
     */
    fun imageFile(diaryUuid: String, imageName: String): File {
        require(isValidImageName(imageName))
        return File(reviewDir(diaryUuid), imageName)
    }

    /**
     * The image is first compressed under the temporary name "<imageName>_new" in the same
     * directory and then moved onto the final name. copyTo is only the fallback for a failed
     * rename, and because overwrite is false it throws if the target already exists.
     */
    fun saveImage(diaryUuid: String, source: File, imageName: String, generateBlur: Boolean) {
        require(source.isFile)
        require(isValidImageName(imageName))
        val targetDir = reviewDir(diaryUuid)
        val compressed = checkNotNull(
            ImageFileUtils.compressImage(
                source, targetDir, 1080, 38400,
                "${imageName}_new", keepGif = false, createThumb = generateBlur, thumbSize = 128
            )
        ) { "Unable to save review image" }
        val target = File(targetDir, imageName)
        if (!compressed.renameTo(target)) {
            compressed.copyTo(target, overwrite = false)
            compressed.delete()
        }
    }

    /**
     * runCatching turns an invalid name or malformed UUID into null instead of an exception; a
     * missing or zero-length file also gives null, and the directory is never created.
     */
    fun findImageFile(diaryUuid: String, imageName: String): File? {
        return runCatching {
            require(isValidImageName(imageName))
            File(reviewDir(diaryUuid, false), imageName)
                .takeIf { it.isFile && it.length() > 0L }
        }.getOrNull()
    }

    /**
     * Sync images in [sourceDir] with the merged comments, taking images from [localDir]
     * for comments whose local version was kept.
     * - Local comment kept over the remote one → replace image with the local copy
     * - Local comment kept but image missing or empty → fill from the local copy
     * - Delete any files not referenced by final merged comments, except ReviewContent
     */
    private fun syncImages(
        sourceDir: File,
        localDir: File,
        localMerged: List<DiaryComment>,
        remoteComments: List<DiaryComment>,
        finalComments: List<DiaryComment>
    ) {
        // localUsed and remoteUsed compare with equals, so each is true only when the merge kept
        // that side's entry unchanged. When both sides hold the same comment, both are true.
        val localByUuid = localMerged.associateBy { it.uuid }
        val remoteByUuid = remoteComments.associateBy { it.uuid }

        for (comment in finalComments) {
            if (comment.isDeleted || !isValidImageName(comment.imageName)) continue
            val target = File(sourceDir, comment.imageName)
            val localUsed = localByUuid[comment.uuid] == comment
            val remoteUsed = remoteByUuid[comment.uuid] == comment

            // Local comment was used, remote wasn't → delete then fill from local
            if (localUsed && !remoteUsed) {
                // Deleting first means a downloaded image that differs from the kept local comment
                // is gone even when no local copy exists to replace it.
                target.delete()
                val localSource = File(localDir, comment.imageName)
                if (localSource.isFile && localSource.length() > 0L) {
                    localSource.copyTo(target, overwrite = true)
                }
            } else if (localUsed && (!target.isFile || target.length() == 0L)) {
                // Local was used but image is missing or empty → fill from local
                val localSource = File(localDir, comment.imageName)
                if (localSource.isFile && localSource.length() > 0L) {
                    localSource.copyTo(target, overwrite = true)
                }
            }
        }

        // Images of deleted comments, and any name the final comments do not reference, get
        // removed below; only ReviewContent is spared.
        val validNames = finalComments
            .filter { !it.isDeleted && isValidImageName(it.imageName) }
            .map { it.imageName }
            .toSet()
        // listFiles returns null when the directory is missing, so nothing happens in that case.
        sourceDir.listFiles()
            ?.filter { it.isFile }
            ?.forEach { file ->
                if (file.name != "ReviewContent" && !validNames.contains(file.name)) {
                    file.delete()
                }
            }
    }

    /**
     * Delete images in the review directory that are not referenced by any comment.
     */
    @JvmStatic
    fun deleteUnusedImages(diaryUuid: String, comments: List<DiaryComment>) {
        // Deleted comments carry an empty imageName (validateComments enforces this), so they drop
        // out here and their files count as unused.
        val referencedNames = comments
            .mapNotNull { comment ->
                comment.imageName.takeIf { it.isNotEmpty() }
            }
            .toSet()

        val dir = reviewDir(diaryUuid, create = false)
        // Only files whose names pass isValidImageName can be removed, so ReviewContent itself is
        // always kept.
        dir.listFiles()?.forEach { file ->
            if (file.isFile && isValidImageName(file.name) && !referencedNames.contains(file.name)) {
                file.delete()
            }
        }
    }

    /**
     * Generate a new unique image name
     */
    fun newImageName(): String = "ReviewPic_${UUID.randomUUID().toString().replace("-", "").lowercase()}"

    /**
     * Validate image name format.
     */
    fun isValidImageName(imageName: String): Boolean {
        // Rejects only names that could leave the directory or clash with the bundle file. No
        // length or extension is checked. For example, "a/b" and "ReviewContent" fail, while
        // "ReviewPic_x" passes, as every newImageName result does.
        if (imageName.isEmpty() || imageName == "." || imageName == "..") return false
        if (imageName == "ReviewContent") return false
        if (imageName.contains('/') || imageName.contains('\\')) return false
        return imageName.none { it.isISOControl() }
    }

    fun normalizeUuid(uuid: String): String {
        // Java's UUID.fromString throws IllegalArgumentException on malformed input and toString
        // gives the padded canonical form. For example, "1-2-3-4-5" becomes
        // "00000001-0002-0003-0004-000000000005", and uppercase hex becomes lowercase.
        return java.util.UUID.fromString(uuid).toString().lowercase()
    }

    /**
     * Sort comments with [DiaryCommentTimeComparator].
     */
    fun sortComments(comments: List<DiaryComment>): List<DiaryComment> {
        // sortedWith is stable and returns a new list, so comments that compare equal keep their
        // input order and the caller's list is left unchanged.
        return comments.sortedWith(DiaryCommentTimeComparator(0))
    }

    // ==================== Upload ====================

    /**
     * Export review data for upload.
     */
    fun exportReview(
        diaryUuid: String,
        lastCommentTime: Long?
    ): DiaryReviewUploadPackage {
        // buildBundle rewrites ReviewContent and prunes unreferenced images first, so the zip
        // reflects the database as it is now.
        val bundle = buildBundle(diaryUuid, lastCommentTime)
        val files = mutableListOf(File(reviewDir(diaryUuid), "ReviewContent"))
        // distinct prevents duplicate zip entries, which validatePackage would reject. Images that
        // are missing or empty are silently left out, because findImageFile returns null for them.
        files += bundle.comments
            .mapNotNull { comment ->
                if (comment.isDeleted || comment.imageName.isEmpty()) {
                    null
                } else {
                    comment.imageName
                }
            }
            .distinct()
            .mapNotNull { findImageFile(diaryUuid, it) }
        Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
        // The !! throws if the application instance is not set yet.
        val zipDir = File(LockTimeApplication.instance!!.cacheDir, "zipDir")
        FileUtil.ensureDir(zipDir)
        // The zip name is fixed for each diary, and an old file is removed first so addFiles does
        // not add to a stale archive.
        val zipFile = File(zipDir, reviewFileName(diaryUuid))
        if (zipFile.exists()) {
            zipFile.delete()
        }
        ZipFile(zipFile).addFiles(files, ZipParameters())
        check(zipFile.isFile && zipFile.length() > 0L) {
            "Unable to package review bundle"
        }
        // The same checks that import applies, so a package the receiving side would refuse fails
        // here before upload.
        validatePackage(zipFile)
        return DiaryReviewUploadPackage(
            file = zipFile,
            updateTime = bundle.updateTime
        )
    }

    // ==================== Internal Methods ====================

    fun buildBundle(
        diaryUuid: String,
        lastCommentTime: Long?
    ): DiaryCommentBundle {
        // Takes the first row with this UUID and throws when there is none.
        val diary = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao().getByUuid(diaryUuid).firstOrNull()
            ?: throw IllegalArgumentException("Diary not found: $diaryUuid")
        val comments = parseComments(diary.commentsJson)
        // A null lastCommentTime falls back to the diary row's metaUpdateTime.
        val bundle = createBundle(diaryUuid, lastCommentTime ?: diary.metaUpdateTime, comments)
        deleteUnusedImages(diaryUuid, comments)
        return bundle
    }

    /**
     * Checks that the zip is flat and contains only ReviewContent and valid image names. Whether
     * ReviewContent is actually present is checked later, in extractPackage.
     */
    fun validatePackage(packageFile: File) {
        val entries = ZipFile(packageFile).fileHeaders
        require(entries.isNotEmpty()) { "Review package is empty" }
        val names = entries.map { it.fileName }
        // For example, the names [ReviewContent, a, a] give a set of size 2 against a list of 3,
        // so the package is refused.
        require(names.toSet().size == names.size) { "Review package contains duplicate entries" }
        entries.forEach { entry ->
            val name = entry.fileName
            require(!entry.isDirectory && !name.contains('/') && !name.contains('\\') &&
                (name == "ReviewContent" || isValidImageName(name))) {
                "Unexpected review package entry: $name"
            }
        }
    }

    @JvmStatic
    fun createBundle(
        diaryUuid: String,
        updateTime: Long,
        comments: List<DiaryComment>
    ): DiaryCommentBundle {
        // The stored UUID is canonical, and reviewDir normalizes its argument as well, so the
        // bundle and the directory always agree.
        val normalizedUuid = normalizeUuid(diaryUuid)
        val bundle = DiaryCommentBundle(
            diaryUuid = normalizedUuid,
            updateTime = updateTime,
            comments = sortComments(comments)
        )
        writeFileAtomically(
            file = File(reviewDir(diaryUuid), "ReviewContent"),
            text = bundleToJson(bundle)
        )
        return bundle
    }

    fun reviewFileName(diaryUuid: String): String {
        // Uses the last 8 characters of the canonical UUID. For example, "...-000000000005" gives
        // "Review_00000005".
        return "Review_${normalizeUuid(diaryUuid).takeLast(8)}"
    }

    private fun bundleToJson(bundle: DiaryCommentBundle): String {
        // Comments are validated and re-sorted before serializing, so the same comments always
        // produce the same JSON.
        validateComments(bundle.comments)
        return bundleAdapter.toJson(bundle.copy(comments = sortComments(bundle.comments)))
    }

    /**
     * A null expectedDiaryUuid skips the diary match; importReview relies on this when it calls
     * extractPackage.
     */
    fun parseBundle(json: String, expectedDiaryUuid: String?): DiaryCommentBundle {
        val bundle = bundleAdapter.fromJson(json) ?: throw JsonDataException("Invalid review bundle")
        val diaryUuid = normalizeUuid(bundle.diaryUuid)
        // The stored UUID must already be canonical. An uppercase UUID in the JSON is refused
        // here, not silently lowercased.
        require(bundle.diaryUuid == diaryUuid)
        require(expectedDiaryUuid == null || diaryUuid == normalizeUuid(expectedDiaryUuid)) {
            "Review bundle diary UUID mismatch"
        }
        require(bundle.updateTime >= 0L)
        validateComments(bundle.comments)
        // The returned bundle is re-sorted, whatever order the JSON held.
        return bundle.copy(diaryUuid = diaryUuid, comments = sortComments(bundle.comments))
    }

    /** The comments as the diary row's commentsJson (Java callers' name). */
    @JvmStatic
    fun toJson(comments: List<DiaryComment>): String = commentsToJson(comments)

    /**
     * Throws IllegalArgumentException (from require) when any comment breaks the rules in
     * validateComments.
     */
    fun commentsToJson(comments: List<DiaryComment>): String {
        validateComments(comments)
        return commentsAdapter.toJson(sortComments(comments))
    }

    @JvmStatic
    fun parseComments(json: String): List<DiaryComment> {
        // fromJson returns null for the JSON literal null, which requireNotNull turns into an
        // IllegalArgumentException.
        val comments = requireNotNull(commentsAdapter.fromJson(json)) { "Invalid comments JSON" }
        validateComments(comments)
        return sortComments(comments)
    }

    // Returns an empty list if the JSON is invalid or any live comment is longer than 500 graphemes.
    fun filterComments(commentsJson: String): List<DiaryComment> {
        return try {
            val comments = parseComments(commentsJson)
            // Length is measured in grapheme clusters, so a letter with a combining accent counts
            // once. One over-long live comment empties the whole result.
            if (comments.any { !it.isDeleted && it.content.graphemeCount() > 500 }) return emptyList()
            // Keeps live comments that have visible text or a usable image name.
            comments.filter {
                !it.isDeleted && (TextChecks.hasVisibleText(it.content) || isValidImageName(it.imageName))
            }
        } catch (throwable: Throwable) {
            emptyList()
        }
    }

    fun deleteReview(diaryUuid: String) {
        // Removes ReviewContent and every image. Nothing happens if the directory does not exist.
        reviewDir(diaryUuid, create = false).deleteRecursively()
    }

    /**
     * Installs in this order: write ReviewContent into the staged directory, move the live
     * directory aside as a backup, rename the staged directory into place, update the database,
     * then drop the backup. If any step after the backup throws, the previous directory is put
     * back.
     */
    private fun installReview(
        diaryUuid: String,
        sourceDir: File,
        bundle: DiaryCommentBundle,
        metadata: DiarySyncMetadata? = null,
        expectedLocalMetaUpdateTime: Long? = null,
    ) {
        // The bundle is written before the swap, so the installed directory always contains the
        // bundle that matches it.
        writeFileAtomically(File(sourceDir, "ReviewContent"), bundleToJson(bundle))
        val targetDir = reviewDir(diaryUuid, create = false)
        val parentDir = targetDir.parentFile
        if (parentDir == null || !parentDir.exists() && !parentDir.mkdirs()) {
            error("Unable to create ReviewData directory")
        }
        // The backup sits next to the live directory under a fixed suffix, and a leftover from an
        // earlier run is removed first.
        val oldDir = File(targetDir.parentFile, "${targetDir.name}_review_backup")
        if (oldDir.exists()) {
            oldDir.deleteRecursively()
        }
        if (targetDir.exists() && !targetDir.renameTo(oldDir)) {
            error("Unable to stage existing review directory")
        }
        try {
            check(sourceDir.renameTo(targetDir)) { "Unable to install review directory" }
            // When sync metadata is given, the comments and metadata are written inside one
            // database transaction by MetadataUpdateAction, which receives the expected local
            // time. Passing metadata without expectedLocalMetaUpdateTime throws.
            if (metadata != null) {
                val repository = DiarySyncRepository.getInstance()
                val commentsJson = commentsToJson(bundle.comments)
                val localMetaUpdateTime = requireNotNull(expectedLocalMetaUpdateTime)
                repository.database.runInTransaction(
                    MetadataUpdateAction(
                        repository = repository,
                        diaryUuid = diaryUuid,
                        localMetaUpdateTime = localMetaUpdateTime,
                        commentsJson = commentsJson,
                        metadata = metadata,
                    ),
                )
            } else {
                // Keep database metadata aligned with the installed review bundle.
                AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao().updateDiaryMeta(
                    time = bundle.updateTime,
                    uuid = diaryUuid,
                    value = commentsToJson(bundle.comments),
                )
            }
            // The backup is removed only after both the rename and the database write have
            // succeeded.
            oldDir.deleteRecursively()
        } catch (throwable: Throwable) {
            // If there was no earlier directory, the failed install simply leaves no review
            // directory.
            targetDir.deleteRecursively()
            if (oldDir.exists()) {
                oldDir.renameTo(targetDir)
            }
            throw throwable
        }
    }

    /**
     * Import a downloaded review package.
     * When [isLocalLocked] is set, merges with local comments and syncs images based on the diff.
     *
     * @param diaryUuid Diary UUID
     * @param packageFile The downloaded review zip
     * @return Import result with merged bundle
     */
    fun importReview(
        diaryUuid: String,
        baselineMetaUpdateTime: Long,
        packageFile: File,
        isLocalLocked: Boolean
    ): DiaryReviewImportResult {
        // Refuses a missing or empty download before any directory is created.
        require(packageFile.isFile && packageFile.length() > 0L)

        Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
        val unzipDir = File(LockTimeApplication.instance!!.cacheDir, "unzipDir")
        FileUtil.ensureDir(unzipDir)
        // A random directory name for each import keeps concurrent imports from sharing a staging
        // directory; mkdirs returns false if it already exists.
        val importRoot = File(unzipDir, "review_${UUID.randomUUID().toString().replace("-", "")}")
        check(importRoot.mkdirs()) {
            "Unable to create review import directory"
        }
        try {
            val downloaded = extractPackage(packageFile, importRoot, null)
            val diary = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao().getByUuid(diaryUuid).firstOrNull()
                ?: throw IllegalArgumentException("Diary not found: $diaryUuid")

            val localDir = reviewDir(diaryUuid, false)
            // Without the local lock, the download replaces local comments wholesale and local
            // images are not consulted.
            val localComments = if (isLocalLocked) {
                resolveComments(diaryUuid, diary.commentsJson)
            } else {
                emptyList()
            }
            val mergedComments = if (isLocalLocked) {
                CommentMerger.mergeComments(localComments, downloaded.comments)
            } else {
                downloaded.comments
            }
            // True only when merging changed the downloaded comments, meaning local edits survived
            // that the remote side does not have yet.
            val mergedTimeChanged = isLocalLocked && mergedComments != downloaded.comments

            // For example, when nothing changed, with a row time of 100 and a baseline of -1, the
            // time is max(100, 0) = 100. When something changed, CommentMerger picks a new time.
            val restoredUpdateTime = if (mergedTimeChanged) {
                CommentMerger.nextUpdateTime(
                    diaryMetaUpdateTime = diary.metaUpdateTime,
                    metaSyncUpdateTime = maxOf(baselineMetaUpdateTime, 0L),
                    comments = mergedComments
                )
            } else {
                maxOf(diary.metaUpdateTime, maxOf(baselineMetaUpdateTime, 0L))
            }
            val normalizedDiaryUuid = normalizeUuid(diaryUuid)
            val resultBundle = DiaryCommentBundle(
                diaryUuid = normalizedDiaryUuid,
                updateTime = restoredUpdateTime,
                comments = mergedComments
            )

            // Sync images based on comment diff
            if (isLocalLocked) {
                // Fills and prunes images in the staging directory before it is installed. Without
                // this step, kept local comments could end up pointing at missing images.
                syncImages(importRoot, localDir, localComments, downloaded.comments, mergedComments)
            }

            // Install review directory atomically
            installReview(
                diaryUuid = diaryUuid,
                sourceDir = importRoot,
                bundle = resultBundle,
                metadata = null,
                expectedLocalMetaUpdateTime = null,
            )

            // requiresUpload is true exactly when mergedTimeChanged is, which already implies the
            // local lock.
            return DiaryReviewImportResult(
                bundle = resultBundle,
                requiresUpload = isLocalLocked && mergedTimeChanged
            )
        } finally {
            // After a successful install the staging directory has been renamed away, so this only
            // removes it after a failure.
            if (importRoot.exists()) {
                importRoot.deleteRecursively()
            }
        }
    }

    /**
     * Merge multiple downloaded reviews into the local comments.
     * The comments ref follows an uploader whose package equals the merged comments.
     */
    fun mergeReviews(
        diaryUuid: String,
        downloadedPackages: ArrayList<Pair<File, String>>,
        metadata: DiarySyncMetadata,
        expectedLocalMetaUpdateTime: Long,
        expectedLocalCommentsRef: String?,
    ): DiaryReviewImportResult {
        // At least one package is required; it also guarantees that workingDir ends as a directory
        // under importRoot.
        require(downloadedPackages.isNotEmpty())

        val diary = requireNotNull(
            AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao().getByUuid(diaryUuid).firstOrNull()
        )

        // Refuses to merge if the row changed after the caller read its metadata time.
        check(diary.metaUpdateTime == expectedLocalMetaUpdateTime) {
            "Diary metadata changed during review sync"
        }

        // Falls back to ReviewContent if the row's JSON is damaged, and throws if neither can be
        // read.
        val localComments = resolveComments(diaryUuid, diary.commentsJson)
        val localDir = reviewDir(diaryUuid, false)
        var workingComments = localComments
        Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
        val unzipDir = File(LockTimeApplication.instance!!.cacheDir, "unzipDir")
        FileUtil.ensureDir(unzipDir)
        val importRoot = File(unzipDir, "review_merge_${UUID.randomUUID()}")
        check(importRoot.mkdirs()) { "Unable to create review merge directory" }
        // workingDir starts as the live directory and then follows the latest import directory.
        // Each package pulls its images from the previous step, and the live directory itself is
        // never deleted here.
        var workingDir = localDir
        val selectedCommentsByUploader = mutableMapOf<String, List<DiaryComment>>()
        try {
            // Packages are merged one after another in list order, so each merge starts from the
            // result of the previous ones.
            downloadedPackages.forEachIndexed { index, (packageFile, uploaderUuid) ->
                val importDir = File(importRoot, index.toString())
                check(importDir.mkdirs())

                val downloaded = extractPackage(packageFile, importDir, diaryUuid)
                val mergedComments = CommentMerger.mergeComments(workingComments, downloaded.comments)
                syncImages(importDir, workingDir, workingComments, downloaded.comments, mergedComments)

                if (workingDir != localDir) {
                    workingDir.deleteRecursively()
                }
                // If the same uploader appears more than once, only its last package is
                // remembered.
                selectedCommentsByUploader[uploaderUuid] = downloaded.comments
                workingDir = importDir
                workingComments = mergedComments
            }
            // Uploaders whose downloaded comments equal the final merge result.
            val uploadersWithFinalComments = selectedCommentsByUploader
                .filterValues { it == workingComments }
                .keys
                .toMutableSet()
            // If the merge left the local comments unchanged, the local ref also counts as holding
            // the final comments.
            if (workingComments == localComments && expectedLocalCommentsRef != null) {
                uploadersWithFinalComments += expectedLocalCommentsRef
            }
            // Picks the ref in priority order. For example, if the final comments match the
            // packages of "b" and "a" and neither the metadata ref nor the local ref matches, "a"
            // is chosen as the lexicographically smallest.
            val finalCommentsRef = when {
                workingComments.isEmpty() -> null
                metadata.commentsRef in uploadersWithFinalComments -> metadata.commentsRef
                expectedLocalCommentsRef in uploadersWithFinalComments -> expectedLocalCommentsRef
                else -> uploadersWithFinalComments.sorted().firstOrNull()
            }
            // Non-empty comments that no uploader holds must be uploaded again; this is the value
            // returned as requiresUpload.
            val clearedByRemote = workingComments.isNotEmpty() && finalCommentsRef == null
            // If the ref is unchanged, the later of the two known times is kept; otherwise
            // CommentMerger computes a new time.
            val resultUpdateTime = if (!clearedByRemote && finalCommentsRef == metadata.commentsRef) {
                maxOf(diary.metaUpdateTime, metadata.updatedAt)
            } else {
                CommentMerger.nextUpdateTime(
                    diaryMetaUpdateTime = diary.metaUpdateTime,
                    metaSyncUpdateTime = metadata.updatedAt,
                    comments = workingComments
                )
            }
            val mergedBundle = DiaryCommentBundle(
                diaryUuid = normalizeUuid(diaryUuid),
                updateTime = resultUpdateTime,
                comments = workingComments
            )

            installReview(
                diaryUuid = diaryUuid,
                sourceDir = workingDir,
                bundle = mergedBundle,
                metadata = metadata.copy(
                    updatedAt = resultUpdateTime,
                    commentsRef = finalCommentsRef
                ),
                expectedLocalMetaUpdateTime = expectedLocalMetaUpdateTime
            )

            val needReupload = clearedByRemote

            return DiaryReviewImportResult(bundle = mergedBundle, requiresUpload = needReupload)
        } finally {
            // The installed directory has already been moved out of importRoot by the rename, so
            // this only clears the intermediate import directories.
            importRoot.deleteRecursively()
        }
    }

    private fun extractPackage(
        packageFile: File,
        targetDir: File,
        expectedDiaryUuid: String?
    ): DiaryCommentBundle {
        require(packageFile.isFile && packageFile.length() > 0L)
        // Checking the entries before extractAll means no entry with a path separator or an
        // unexpected name is ever written to disk.
        validatePackage(packageFile)

        ZipFile(packageFile).extractAll(targetDir.absolutePath)

        val bundleFile = File(targetDir, "ReviewContent")
        require(bundleFile.isFile) { "ReviewContent is missing" }
        val bundle = parseBundle(bundleFile.readText(), expectedDiaryUuid)

        val validImageNames = bundle.comments
            .mapNotNull { comment ->
                comment.imageName.takeIf { !comment.isDeleted && isValidImageName(it) }
            }
            .toSet()
        // Every extracted file must be ReviewContent or an image of a live comment. Referenced
        // images that are missing are allowed, but unreferenced ones make the whole package fail.
        targetDir.listFiles().orEmpty().forEach { file ->
            require(file.name == "ReviewContent" || validImageNames.contains(file.name)) {
                "Unexpected review package entry"
            }
        }
        return bundle
    }

    /**
     * Read review content from local file by diary UUID.
     * Returns null if ReviewContent file does not exist.
     * Throws if file exists but JSON is damaged.
     */
    @JvmStatic
    fun readReviewContent(diaryUuid: String): DiaryCommentBundle? {
        // Does not create the directory; a missing file gives null.
        val file = File(reviewDir(diaryUuid, false), "ReviewContent")
        if (!file.isFile) return null
        val bundle = parseBundle(file.readText(), diaryUuid)
        return bundle
    }

    /**
     * Resolve comments from diary.commentsJson (primary) with fallback to ReviewContent.
     * ReviewContent is only used when the comments JSON is damaged.
     */
    private fun resolveComments(diaryUuid: String, commentsJson: String?): List<DiaryComment> {
        // A null commentsJson throws at !!, which runCatching captures, so it takes the same
        // fallback as damaged JSON.
        val fromDiary = runCatching { parseComments(commentsJson!!) }
        val failure = fromDiary.exceptionOrNull() ?: return fromDiary.getOrThrow()

        // The original parse failure is kept as the cause when the file cannot stand in for it.
        val fromFile = readReviewContent(diaryUuid)
            ?: throw IllegalStateException("Comments JSON is damaged and ReviewContent cannot repair it", failure)
        return fromFile.comments
    }

    /**
     * Writes to an S_N1_ sibling and syncs it, moves the current file to an S_O1_ sibling, renames
     * the new file into place, then deletes the old one.
     */
    private fun writeFileAtomically(file: File, text: String) {
        file.parentFile?.mkdirs()
        val nextFile = File(file.parentFile, "S_N1_${file.name}")
        val oldFile = File(file.parentFile, "S_O1_${file.name}")
        if (nextFile.exists()) {
            nextFile.delete()
        }
        FileOutputStream(nextFile).use { output ->
            output.write(text.toByteArray())
            // The sync flushes the bytes to storage before the rename, so a crash cannot leave a
            // renamed but unwritten file.
            output.fd.sync()
        }
        if (oldFile.exists()) {
            oldFile.delete()
        }
        // If the current file cannot be moved aside, the new data is dropped and the existing file
        // stays untouched.
        if (file.exists() && !file.renameTo(oldFile)) {
            nextFile.delete()
            error("Unable to stage old ${file.name}")
        }
        // If the final rename fails, the moved-aside copy is put back under the original name.
        if (!nextFile.renameTo(file)) {
            oldFile.renameTo(file)
            error("Unable to replace ${file.name}")
        }
        oldFile.delete()
    }

    /**
     * The element type is nullable because Moshi can decode a JSON null inside the list.
     */
    private fun validateComments(comments: List<DiaryComment?>) {
        val uuids = mutableSetOf<String>()
        comments.forEach { entry ->
            val comment = entry ?: throw JsonDataException("Null review comment")
            // set.add returns false for a repeat, so a duplicate UUID fails here.
            require(uuids.add(comment.uuid))
            require(normalizeUuid(comment.uuid) == comment.uuid)
            // For example, createTime 10 with lastUpdateTime 5 fails, and equal values pass.
            require(comment.createTime >= 0L && comment.lastUpdateTime >= comment.createTime)
            if (comment.isDeleted) {
                // A deleted comment must be an empty tombstone; a live one needs visible text or
                // some image name.
                require(comment.content.isEmpty() && comment.imageName.isEmpty())
            } else {
                require(TextChecks.hasVisibleText(comment.content) || comment.imageName.isNotEmpty())
            }
        }
    }

    /**
     * Counts the boundary spans that ICU's character iterator finds. "e" followed by a combining
     * acute accent gives 1, and an empty string gives 0 because the first next() call returns
     * DONE.
     */
    private fun String.graphemeCount(): Int {
        val iterator = BreakIterator.getCharacterInstance(Locale.ROOT)
        iterator.setText(this)
        var count = 0
        var start = iterator.first()
        while (start != BreakIterator.DONE) {
            val end = iterator.next()
            if (end != BreakIterator.DONE) {
                count++
            }
            start = end
        }
        return count
    }
}

/** Directory helper of the review store. */
private object FileUtil {
    /** Makes sure [dir] exists as a directory, creating it and its parents; throws otherwise. */
    fun ensureDir(dir: File) {
        // An existing regular file at this path makes mkdirs fail, so that case throws as well.
        if (!dir.isDirectory && !dir.mkdirs()) throw java.io.IOException("Cannot create directory ${dir.absolutePath}")
    }
}

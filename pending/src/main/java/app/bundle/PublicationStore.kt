/*
 * Plans and publishes exports of a live asset into the gallery, keeping a small JSON journal per
 * operation in storeDir so that retrying the same plan reports the earlier outcome. createPlan
 * picks a profile for a target and fingerprints the asset with planDigest. publish turns that plan
 * into a fixed operation id, replays any journal entry it finds, checks that the plan is still
 * current, and records pending, then published or failed, around the gallery write. prepareBatch
 * imports captured files into a separate staging gallery and keeps per-item failures as results.
 */
package app.bundle

import android.net.Uri
import app.bridge2.ChallengeDao
import dev.livemedia.gallery.LiveMediaGallery
import app.hashing.digestToken
import app.publication.PublicationOperation
import dev.livemedia.kit.ExportTarget
import dev.livemedia.kit.LiveTeltaDorException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

class PublicationStore (val cache: LiveMediaGallery, val storeDir: File) {
  fun availableTargets(asset: LiveAsset): List<ExportTarget> {
    // chooseFormat runs even for still-only assets. Motion assets lose LIVE_DEVICE only for the
    // two listed profiles, so "openharmony.file-handoff" yields [LIVE_GOOGLE, STILL_IMAGE, VIDEO].
    val hasMotion = asset.hasMotion; val selected = cache.chooseFormat(asset).profileId
    if (!hasMotion) return listOf(ExportTarget.STILL_IMAGE)
    val unsupported = setOf("google.motion-jpeg-v1", "openharmony.file-handoff")
    return buildList { if (selected !in unsupported) add(ExportTarget.LIVE_DEVICE); add(ExportTarget.LIVE_GOOGLE); add(ExportTarget.STILL_IMAGE); add(ExportTarget.VIDEO) }
  }

  /**
   * Reads both files fully into memory. A change to the files, ids, timestamp or runtime name
   * gives a different digest. Still-only assets hash an empty motion array.
   */
  fun planDigest(asset: LiveAsset): String {
    val still = asset.stillFile.readBytes()
    val motion = if (asset.hasMotion) asset.motionFile.readBytes() else ByteArray(0)
    return "${asset.assetId}|${asset.formatId}|${asset.timeUs}|${cache.runtime.name}|${still.digestToken()}|${motion.digestToken()}".toByteArray().digestToken()
  }

  fun createPlan(asset: LiveAsset, target: ExportTarget) = run {
    // Only LIVE_DEVICE consults chooseFormat. The other targets map to fixed profiles, and a
    // still-only asset with any target but STILL_IMAGE throws NOT_LIVE.
    val decision = if (target == ExportTarget.LIVE_DEVICE) cache.chooseFormat(asset) else ExportDecision("explicit", "按用户选择保存")
    val profile = if (!asset.hasMotion && target != ExportTarget.STILL_IMAGE) throw IllegalArgumentException("NOT_LIVE") else when (target) {
      ExportTarget.LIVE_DEVICE -> decision.profileId; ExportTarget.LIVE_GOOGLE -> "google.motion-jpeg-v1"
      ExportTarget.STILL_IMAGE -> "static.jpeg-v1"; ExportTarget.VIDEO -> "video.mp4-v1"
    }
    ChallengeDao(asset, profile, planDigest(asset), target)
  }

  fun publish(plan: ChallengeDao): PublicationOperation {
    synchronized(lock) {
      // nameUUIDFromBytes is deterministic, so the same digest, profile and target always name the
      // same journal file. A retry finds its earlier entry this way.
      val operationId = UUID.nameUUIDFromBytes("${plan.digest}|${plan.profile}|${plan.target.name}".toByteArray()).toString()
      require(operationId.matches(Regex("[a-zA-Z0-9_-]{1,80}"))) { "Invalid operationId" }
      if (!storeDir.isDirectory && !storeDir.mkdirs()) throw IOException("Cannot create publication store")
      val journal = File(storeDir, "$operationId.json")
      if (journal.exists()) {
        val previous = JSONObject(journal.readText())
        // A journal without a target key counts as LIVE_DEVICE for motion assets and STILL_IMAGE
        // otherwise.
        require(previous.getString("digest") == plan.digest && previous.getString("profile") == plan.profile &&
          previous.optString("target", if (plan.asset.hasMotion) ExportTarget.LIVE_DEVICE.name else ExportTarget.STILL_IMAGE.name) == plan.target.name) { "Operation ID belongs to a different plan" }
        // A pending entry means an earlier attempt never recorded its outcome, so it is reported
        // as uncertain and the gallery is not written again.
        if (previous.getString("status") == "pending") return UncertainOperation(operationId)
        // A failed journal entry is planned and published again
        if (previous.getString("status") != "failed") {
          if (previous.getString("status") != "published") throw IOException("Unknown publication status")
          val resources = previous.getJSONArray("resources")
          // The receipt is rebuilt entirely from the journal. recognition falls back to
          // "pending-gallery-check".
          val receipt = PublicationReceipt(Uri.parse(previous.getString("uri")), plan.profile, previous.optString("recognition", "pending-gallery-check"),
            (0 until previous.getJSONArray("changes").length()).map { previous.getJSONArray("changes").getString(it) },
            (0 until resources.length()).map { resources.getJSONObject(it).let { resource -> PublishedResource(Uri.parse(resource.getString("uri")), resource.getString("role")) } })
          return if (plan.profile == "openharmony.file-handoff") RequiresUserActionOperation(receipt, operationId) else PublishedOperation(receipt, operationId)
        }
      }
      // This is reached with no journal or a failed one. Changed files or a different chooseFormat
      // result throw IllegalStateException PLAN_STALE before anything is written.
      check(planDigest(plan.asset) == plan.digest && createPlan(plan.asset, plan.target).profile == plan.profile) { "PLAN_STALE" }
      val journalData = JSONObject().put("digest", plan.digest).put("profile", plan.profile).put("target", plan.target.name).put("status", "pending")
      // Pending is made durable before the gallery call, so a crash during the write leaves an
      // entry that later calls report as uncertain.
      journal.writeJournal(journalData)
      // Once publication has started, a failure leaves the outcome unknown
      var publicationStarted = false
      return try {
        // publicationStarted becomes true only through the callback handed to cache.publish.
        // Errors raised before that callback count as clean failures.
        val receipt = cache.publish({ publicationStarted = true }) { cache.write(plan) }
        // A mismatch throws inside the try and takes the same catch path as a failed write.
        check(receipt.profileId == plan.profile) { "Writer changed after planning" }
        journalData.put("status", "published").put("uri", receipt.uri.toString())
          .put("recognition", receipt.recognition).put("changes", JSONArray(receipt.changes))
          .put("resources", JSONArray(receipt.resources.map { JSONObject().put("uri", it.uri.toString()).put("role", it.role) }))
        journal.writeJournal(journalData)
        if (receipt.profileId == "openharmony.file-handoff") RequiresUserActionOperation(receipt, operationId) else PublishedOperation(receipt, operationId)
      } catch (error: Exception) {
        // The journal stays at pending here, so every later publish of this plan also returns
        // uncertain.
        if (publicationStarted) return UncertainOperation(operationId, error.message ?: error.javaClass.simpleName)
        // Only Exception is caught. An Error leaves the entry at pending.
        journalData.put("status", "failed"); journal.writeJournal(journalData)
        FailedOperation(operationId, error.message ?: error.javaClass.simpleName)
      }
    }
  }

  /**
   * Writes a hidden temporary file in the same directory, syncs it to disk, then renames it over
   * the journal, so the entry is replaced in one step and not rewritten in place.
   */
  fun File.writeJournal(value: JSONObject) {
    val temporary = File(parentFile, ".$name.tmp")
    FileOutputStream(temporary).use { output -> output.write(value.toString().toByteArray()); output.fd.sync() }
    if (!temporary.renameTo(this)) throw IOException("Cannot commit publication journal")
  }

  fun prepareBatch(files: List<CapturedResources>): PickerState {
    // An empty batch or one with more than 100 files throws IllegalArgumentException.
    require(files.size in 1..100) { "Batch size must be 1..100" }
    // Fatal VM errors other than out-of-memory pass through unwrapped
    val staging = try { cache.createStagingDir() } catch (error: CancellationException) { throw error } catch (error: Throwable) {
      // OutOfMemoryError and ordinary exceptions are wrapped as "sdk.cache". ThreadDeath and other
      // VM errors, such as StackOverflowError, are rethrown unchanged.
      if (error !is ThreadDeath && (error !is VirtualMachineError || error is OutOfMemoryError)) throw LiveTeltaDorException("sdk.cache", error); throw error
    }
    // The staging gallery shares context, codecs, runtime and listener with cache, but stores
    // assets under staging/assets. The staging directory is deleted on every failure.
    val temporary = try { LiveMediaGallery(cache.context, cache.codecs, cache.runtime, cache.listener, File(staging, "assets")) } catch (error: CancellationException) { staging.deleteRecursively(); throw error } catch (error: Throwable) {
      staging.deleteRecursively()
      if (error !is ThreadDeath && (error !is VirtualMachineError || error is OutOfMemoryError)) throw LiveTeltaDorException("sdk.cache", error); throw error
    }
    return try {
      // Items import independently. Cancellation aborts the whole batch, while other exceptions
      // become entries with a null asset, keeping the item's index so results line up with the
      // input.
      PickerState(cache, staging, temporary, files.mapIndexed { index, pair -> try { PreparedImport(index, temporary.importLivePhoto(pair.still, pair.motion)) } catch (error: CancellationException) { throw error } catch (error: Exception) { PreparedImport(index, null, error.message ?: error.javaClass.simpleName, cause = error) } })
    } catch (error: Exception) { if (!staging.deleteRecursively()) error.addSuppressed(IOException("Cannot clean import staging")); throw error }
  }

  /**
   * The lock lives in the companion, so publishes from every PublicationStore instance in the
   * process run one at a time.
   */
  companion object { val lock = Any() }
}

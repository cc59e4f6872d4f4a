/*
 * Opens a bundle folder and checks it: openBundle reads bundle.json and hands the asset folder to
 * openAsset, which parses manifest.json and hashes each file through verifyResource and sha256Hex.
 * Every file name goes through resolveResource, so it must stay inside its folder and must not be
 * a link. openBundle then compares the indexed names with requiredResources and with the real
 * directory listings, so any extra, missing or altered file fails the whole bundle.
 */
package app.bundle

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import org.json.JSONObject

private val assetIdPattern = Regex("[A-Za-z0-9_-]{1,80}")

/**
 * Reads the file through SHA-256 in 64 KiB chunks (8 × the 8 KiB default) and returns 64 lowercase
 * hex characters. That is the only digest form verifyResource accepts.
 */
internal fun sha256Hex(file: File) =
    MessageDigest.getInstance("SHA-256").run {
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                update(buffer, 0, count)
            }
        }
        digest().joinToString("") { byte -> "%02x".format(byte) }
    }

/**
 * True when the last path component resolves to something other than its canonical parent plus its
 * own name, which is what a link in that component causes. Links higher up are canonicalised on
 * both sides, so they do not count.
 */
internal fun isSymbolicLink(file: File): Boolean =
    file.canonicalFile != File(file.absoluteFile.parentFile.canonicalFile, file.name)

internal fun resolveResource(folder: File, name: String): File {
    // "." and ".." match the character pattern, so they must be excluded on their own.
    require(Regex("[A-Za-z0-9_.-]{1,100}").matches(name) && name !in listOf(".", "..")) {
        "Invalid resource name"
    }
    val file = File(folder, name)
    if (file.canonicalFile.parentFile != folder.canonicalFile || isSymbolicLink(file)) {
        throw IOException("Resource path escapes asset")
    }
    return file
}

/**
 * A still-only asset needs two names, and one with motion and the original needs four. This is the
 * same 2..4 range that openBundle requires of the index.
 */
fun LiveAsset.requiredResources(includeOriginal: Boolean): List<String> = buildList {
    add("manifest.json")
    add(stillName)
    if (hasMotion) add("motion.mp4")
    if (includeOriginal && File(folder, "original-motion.bin").exists()) add("original-motion.bin")
}

internal fun openAsset(folder: File): LiveAsset {
    if (isSymbolicLink(folder)) throw IOException("Symbolic asset directory")
    val manifestFile = resolveResource(folder, "manifest.json")
    if (manifestFile.length() !in 1..65_536) throw IOException("Invalid manifest size")
    val manifest = JSONObject(manifestFile.readText())
    require(manifest.getInt("schemaVersion") == 1) { "Unsupported asset schema" }
    val assetId = manifest.getString("assetId")
    require(assetIdPattern.matches(assetId)) { "Invalid asset ID" }
    val formatId = manifest.getString("formatId")
    require(formatId.isNotBlank())
    val stillName = manifest.getString("stillName")
    require(stillName.startsWith("still.") && stillName !in listOf("motion.mp4", "manifest.json"))
    resolveResource(folder, stillName)
        .also { verifyResource(it, manifest.getString("stillSha256")) }
    if (formatId != "static.image") {
        resolveResource(folder, "motion.mp4")
            .also { verifyResource(it, manifest.getString("motionSha256")) }
    }
    // isNull is true for a missing key or JSON null. Any other value is parsed with toLong, so
    // text that is not a whole number throws NumberFormatException.
    val timeUs = if (manifest.isNull("presentationTimeUs")) null
    else manifest.getString("presentationTimeUs").toLong()
    require(timeUs == null || timeUs >= 0)
    return LiveAsset(
        assetId, folder, formatId, stillName, timeUs,
        manifest.optString("fallbackReason").takeIf { it.isNotEmpty() && it != "null" }
    )
}

fun openBundle(bundleDir: File): LiveAsset {
    if (isSymbolicLink(bundleDir)) throw IOException("Symbolic bundle directory")
    val index = resolveResource(bundleDir, "bundle.json")
        .also { if (it.length() !in 1..65_536) throw IOException("Invalid bundle index") }
        .let { JSONObject(it.readText()) }
    require(index.getInt("bundleVersion") == 1) { "Unsupported bundle version" }
    val assetFolder = resolveResource(bundleDir, "asset")
    val asset = openAsset(assetFolder)
    require(index.getString("assetId") == asset.id)
    val resources = index.getJSONArray("resources")
    require(resources.length() in 2..4)
    val indexed = buildSet {
        repeat(resources.length()) { position ->
            val item = resources.getJSONObject(position)
            val name = item.getString("name")
            // Set.add returns false for a repeated name, so a duplicate entry fails.
            require(add(name)) { "Duplicate resource" }
            val file = resolveResource(assetFolder, name)
            require(file.length() == item.getString("byteLength").toLong())
            verifyResource(file, item.getString("sha256"))
        }
    }
    // The original motion file is required whenever it exists, so an unindexed original-motion.bin
    // rejects the bundle.
    require(indexed == asset.requiredResources(true).toSet()) {
        "Unexpected or missing indexed resource"
    }
    // A null listing becomes an empty set, which never equals the non-empty indexed set, so an
    // unreadable folder also fails.
    require((assetFolder.list()?.toSet() ?: emptySet()) == indexed) {
        "Unindexed resource"
    }
    require((bundleDir.list()?.toSet() ?: emptySet()) == setOf("bundle.json", "asset")) {
        "Unexpected bundle entry"
    }
    return asset
}

private fun verifyResource(file: File, sha256: String) {
    // The checks stop at the first failure, so the hash is computed only for a regular file of 1
    // byte to 128 MiB with a well-formed digest.
    if (file.isFile && file.length() in 1..134_217_728 && sha256.matches(Regex("[a-f0-9]{64}")) &&
        sha256Hex(file) == sha256
    ) return
    throw IOException("Resource integrity failure: ${file.name}")
}

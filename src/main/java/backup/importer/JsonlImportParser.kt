/*
 * Parses a JSON Lines import file in which the first non-blank line is a manifest object with
 * version 1 and each later non-blank line is one record. parseRecords reads physical lines and
 * passes each one through a strict Moshi-based reader (parseJsonObject and readJsonValue), then
 * hands the resulting object to parseMediaList and buildRecord. Problems in a single record become
 * issues or warnings. Problems that affect the whole file throw ThirdPartyImportFileException and
 * stop the import: a bad manifest, a repeated index, a repeated or unsafe media path, or a
 * duplicate JSON key. Seen indexes and media paths are kept in local sets inside parseRecords, so
 * each call starts with no history.
 */
package backup.importer

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyContentTooLongException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportIssueReason
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason

import com.squareup.moshi.JsonReader

import app.backup.thirdparty.ThirdPartyImportRecord
import app.backup.thirdparty.ThirdPartyImportWarning
import app.backup.thirdparty.ThirdPartyImportIssue
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyContentDecision
import app.backup.thirdparty.RichTextSanitizer

import json.InvalidJsonException

import okio.Buffer

import java.io.FileInputStream
import java.math.BigDecimal
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

import kotlin.text.Regex

/**
 * zone is used to interpret entry dates and times. cancellationCheck runs per line, per JSON
 * member or element and per media item, and every catch block below rethrows CancellationException
 * before any broader handler. progressListener receives counts of non-blank lines after the
 * manifest.
 */
internal class JsonlImportParser(
	private val zone: TimeZone,
	private val cancellationCheck: () -> Unit,
	private val progressListener: (Long) -> Unit,
) {
	/**
	 * The PhysicalLineReader is closed by use whether the loop ends normally or by an exception.
	 * Image, video and audio counts are derived from the accumulated media references at the end.
	 */
	fun parseRecords(stream: FileInputStream): ParsedImportFile {
		val records = mutableListOf<ThirdPartyImportRecord>()
		val issues = mutableListOf<ThirdPartyImportIssue>()
		val warnings = mutableListOf<ThirdPartyImportWarning>()
		val media = mutableListOf<UniversalMediaReference>()
		// These three sets span the whole file, so a repeated index or media path is caught even
		// when the two records are far apart.
		val seenIndexes = mutableSetOf<Int>()
		val seenMediaPaths = mutableSetOf<String>()
		val seenNormalizedPaths = mutableSetOf<String>()
		var manifestSeen = false
		// Every non-blank line after the manifest increments this counter, including lines that
		// later turn out malformed.
		var validationProgress = 0L
		progressListener(validationProgress)
		PhysicalLineReader(stream, cancellationCheck).use { reader ->
			while (true) {
				cancellationCheck()
				val line = reader.readLine() ?: break
				// Only spaces and tabs count as blank here; a line holding just those is skipped
				// without being counted.
				if (line.text.any { it != ' ' && it != '\t' }) {
					if (manifestSeen) {
						validationProgress++
						if (validationProgress == 1L || validationProgress % 25L == 0L) {
							progressListener(validationProgress)
						}
					}
				} else {
					continue
				}
				val lineNumber = line.number
				if (!manifestSeen) {
					// Any parse failure on the manifest line is fatal as MALFORMED_JSONL, unlike
					// later lines, where only duplicate keys are fatal.
					val manifest = try {
						parseJsonObject(line.text)
					} catch (error: CancellationException) {
						throw error
					} catch (error: Throwable) {
						throw ThirdPartyImportFileException(ThirdPartyImportFileError.MALFORMED_JSONL, error)
					}
					@Suppress("UNCHECKED_CAST")
					validateManifest(manifest.value as Map<String, Any?>, lineNumber, warnings)
					manifestSeen = true
					continue
				}
				val raw = try {
					parseJsonObject(line.text)
				} catch (error: DuplicateJsonKeyException) {
					throw ThirdPartyImportFileException(ThirdPartyImportFileError.MALFORMED_JSONL, error)
				} catch (error: CancellationException) {
					throw error
				} catch (error: Throwable) {
					issues += ThirdPartyImportIssue(lineNumber, ThirdPartyImportIssueReason.MALFORMED_RECORD)
					continue
				}
				@Suppress("UNCHECKED_CAST")
				val root = raw.value as Map<String, Any?>
				// The index must be a strict positive integer literal; "0", "-3", "01" or a string
				// give null. Records without a valid index are not tracked in seenIndexes, so they
				// never collide with each other.
				val importId = parseStrictInt(root["index"])?.takeIf { it > 0 }
				if (importId != null && !seenIndexes.add(importId)) {
					throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_MANIFEST)
				}
				val parsed = try {
					// Media is parsed only for entry records with an index, because every media
					// path must embed that index.
					val parsedMedia = if (importId != null && root["recordType"] == "entry") {
						parseMediaList(root, lineNumber, importId, warnings)
					} else {
						ParsedMedia(emptyList())
					}
					val recordMedia = parsedMedia.references.map {
						// When importId is null the media list is empty, so the 0 fallback never
						// reaches a stored reference.
						UniversalMediaReference(lineNumber, importId ?: 0, it.declaredOrder, it.path, it.mediaType)
					}
					// This guards against the media list growing past Int.MAX_VALUE.
					if (media.size > Int.MAX_VALUE - recordMedia.size) {
						throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_MANIFEST)
					}
					// Paths must be unique both as written and after case/Unicode normalization.
					for (reference in recordMedia) {
						val normalizedPath = normalizeKey(reference.path)
						// Both sets are checked before the line's media is appended, so a
						// collision aborts before media is updated for this line.
						if (!seenMediaPaths.add(reference.path) || !seenNormalizedPaths.add(normalizedPath)) {
							throw ThirdPartyImportFileException(ThirdPartyImportFileError.UNSAFE_ARCHIVE)
						}
					}
					media += recordMedia
					buildRecord(root, lineNumber, importId, recordMedia, warnings)
				} catch (error: InvalidShapeException) {
					issues += ThirdPartyImportIssue(lineNumber, ThirdPartyImportIssueReason.MALFORMED_RECORD)
					continue
				}
				val record = parsed.record
				if (record == null) {
					// buildRecord sets issueReason on every path that returns a null record.
					issues += ThirdPartyImportIssue(lineNumber, parsed.issueReason!!)
				} else {
					records += record
				}
			}
		}
		progressListener(validationProgress)
		// Reaching the end without a manifest means the file held only blank lines.
		if (!manifestSeen) {
			throw ThirdPartyImportFileException(ThirdPartyImportFileError.EMPTY_FILE)
		}
		return ParsedImportFile(
			records = records,
			issues = issues,
			warnings = warnings,
			imageCount = media.count { it.mediaType == ThirdPartyImportMediaType.IMAGE },
			videoCount = media.count { it.mediaType == ThirdPartyImportMediaType.VIDEO },
			audioCount = media.count { it.mediaType == ThirdPartyImportMediaType.AUDIO },
			mediaReferences = media,
		)
	}

	/**
	 * Requires every key in entryKeys, plus either "moods" or both "mood" and "additionalMoods",
	 * and a recordType of "entry". Structural faults throw InvalidShapeException. Content problems
	 * (too long, bad date, nothing to import) return a ParsedEntry with a null record and an issue
	 * reason.
	 */
	@Throws(InvalidShapeException::class)
	private fun buildRecord(
		root: Map<String, Any?>,
		lineNumber: Int,
		importId: Int?,
		media: List<UniversalMediaReference>,
		warnings: MutableList<ThirdPartyImportWarning>,
	): ParsedEntry {
		val hasMoods = root.containsKey("moods")
		val hasSingularMoods = root.containsKey("mood") && root.containsKey("additionalMoods")
		if (!root.keys.containsAll(entryKeys) || (!hasMoods && !hasSingularMoods) ||
			root["recordType"] != "entry"
		) {
			throw InvalidShapeException()
		}
		importId ?: throw InvalidShapeException()
		val date = root.getValue("date") as? String ?: throw InvalidShapeException()
		val title = root.getValue("title") as? String ?: throw InvalidShapeException()
		// The title value is unused inside let. "plainText" must be present, and its value may be
		// null or a string.
		val plainText = title.let {
			root.getStringField("plainText")
		}
		val html = root.getStringField("html")
		val time = if ("time" in root) {
			root.getStringField("time")
		} else {
			null
		}
		// If "moods" and the singular pair are both present, "moods" wins and the pair is ignored.
		val moodSource = if (hasMoods) {
			root.getValue("moods").toStringList()
		} else {
			buildList {
				// A null "mood" is skipped; otherwise it comes first, followed by the additional
				// moods in their given order.
				root.getStringField("mood")?.let { add(it) }
				addAll(root.getValue("additionalMoods").toStringList())
			}
		}
		val seenMoods = linkedSetOf<String>()
		var emptyMoodCount = 0
		var duplicateMoodCount = 0
		// Blank moods are dropped, and exact-match duplicates keep only their first occurrence.
		// For example, ["Calm", " ", "Calm", "Sad"] gives ["Calm", "Sad"] with one empty and one
		// duplicate warning.
		val moods = moodSource.filter { item ->
			when {
				item.isBlank() -> {
					emptyMoodCount++
					false
				}
				!seenMoods.add(item) -> {
					duplicateMoodCount++
					false
				}
				else -> true
			}
		}
		if (emptyMoodCount > 0) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.EMPTY_MOOD_IGNORED,
				emptyMoodCount,
			)
		}
		if (duplicateMoodCount > 0) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.DUPLICATE_MOOD_IGNORED,
				duplicateMoodCount,
			)
		}
		val rawTags = root["tags"]
		// Tags may be a list of strings or a single string. Any other type, including null, makes
		// the record malformed.
		val resolvedTags = when (rawTags) {
			is List<*> -> rawTags.map { item ->
				item as? String ?: throw InvalidShapeException()
			}
			is String -> {
				val rawDelimiter = if ("tagDelimiter" in root) {
					root["tagDelimiter"] as? String
				} else {
					null
				}
				// A null, empty or non-string tagDelimiter leaves the tag string whole as one tag.
				// For example, "a,,b" with "," splits to ["a", "", "b"].
				val delimiter = rawDelimiter?.takeIf(String::isNotEmpty)
				if ("tagDelimiter" in root && delimiter != null) {
					warnings += ThirdPartyImportWarning(
						lineNumber,
						ThirdPartyImportWarningReason.TAG_DELIMITER_USED,
						1,
					)
					rawTags.split(delimiter)
				} else {
					warnings += ThirdPartyImportWarning(
						lineNumber,
						ThirdPartyImportWarningReason.TAG_STRING_PRESERVED,
						1,
					)
					listOf(rawTags)
				}
			}
			else -> throw InvalidShapeException()
		}
		val tags = resolvedTags.filterNot(String::isBlank)
		// For the "a,,b" split, 3 items minus 2 kept tags gives an EMPTY_TAG_IGNORED count of 1.
		val emptyTags = resolvedTags.size - tags.size
		if (emptyTags > 0) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.EMPTY_TAG_IGNORED,
				emptyTags,
			)
		}
		// tagDelimiter is an expected key only alongside string tags; next to list tags it counts
		// as an unknown field.
		val usedTagDelimiter = rawTags is String && "tagDelimiter" in root
		val expectedFields = if (usedTagDelimiter) {
			entryKeysWithMoods + "tagDelimiter"
		} else {
			entryKeysWithMoods
		}
		// Unknown fields are counted by name, giving one warning whose count is the number of such
		// keys.
		val unknownFields = root.keys.subtract(expectedFields)
		if (unknownFields.isNotEmpty()) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.UNKNOWN_FIELDS,
				unknownFields.size,
			)
		}
		val converted = try {
			// Media paths are split by type into ordered sets for the sanitizer. Content that is
			// too long becomes a CONTENT_TOO_LONG issue instead of a thrown error.
			RichTextSanitizer.sanitize(
				plainText = plainText,
				html = html,
				imagePaths = media.filter { it.mediaType == ThirdPartyImportMediaType.IMAGE }
					.mapTo(linkedSetOf(), UniversalMediaReference::path),
				videoPaths = media.filter { it.mediaType == ThirdPartyImportMediaType.VIDEO }
					.mapTo(linkedSetOf(), UniversalMediaReference::path),
				audioPaths = media.filter { it.mediaType == ThirdPartyImportMediaType.AUDIO }
					.mapTo(linkedSetOf(), UniversalMediaReference::path),
			)
		} catch (error: ThirdPartyContentTooLongException) {
			return ParsedEntry(
				record = null,
				issueReason = ThirdPartyImportIssueReason.CONTENT_TOO_LONG,
			)
		}
		if (converted.decision == ThirdPartyContentDecision.HTML_FALLBACK) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.HTML_FALLBACK,
				1,
			)
		}
		// Entries without a usable time fall back to noon of the given date.
		var creation = if (dateRegex.matches(date)) {
			// The regex only checks the shape of the date; parseDateTime rejects days that do not
			// exist in the calendar.
			parseDateTime(date, "12:00:00")
		} else {
			null
		}
		// Time is applied only to a valid date. A missing, malformed or unparsable time keeps the
		// noon value and adds an INVALID_TIME warning.
		creation?.let {
			if (time != null) {
				if (!timeRegex.matches(time)) {
					warnings += ThirdPartyImportWarning(
						lineNumber,
						ThirdPartyImportWarningReason.INVALID_TIME,
						1,
					)
				} else {
					val timedCreation = parseDateTime(date, time)
					if (timedCreation == null) {
						warnings += ThirdPartyImportWarning(
							lineNumber,
							ThirdPartyImportWarningReason.INVALID_TIME,
							1,
						)
					} else {
						creation = timedCreation
					}
				}
			}
		}
		val validCreation = creation
		if (validCreation == null) {
			return ParsedEntry(
				record = null,
				issueReason = ThirdPartyImportIssueReason.INVALID_DATE,
			)
		}
		val resolvedTitle = title
		val resolvedPlainText = converted.plainText
		// A record is dropped as EMPTY_RECORD only when title, sanitized plain text, moods, tags
		// and media are all empty.
		if (resolvedTitle.isEmpty() && resolvedPlainText.isEmpty() && moods.isEmpty() &&
			tags.isEmpty() && media.isEmpty()
		) {
			return ParsedEntry(
				record = null,
				issueReason = ThirdPartyImportIssueReason.EMPTY_RECORD,
			)
		}
		// Moods and tags are the filtered lists; body text and inline media paths come from the
		// sanitizer's result.
		return ParsedEntry(
			record = ThirdPartyImportRecord(
				lineNumber,
				importId,
				validCreation,
				resolvedTitle,
				resolvedPlainText,
				converted.richBody,
				moods,
				tags,
				emptyList(),
				emptyList(),
				converted.usedRichText,
				converted.inlineImagePaths,
				emptyList(),
				emptyList(),
				converted.inlineVideoPaths,
				emptyList(),
				emptyList(),
				converted.inlineAudioPaths,
			),
			issueReason = null,
		)
	}

	/**
	 * Returns epoch milliseconds in zone, or null when the text does not name a real instant.
	 */
	private fun parseDateTime(date: String, time: String): Long? {
		val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
			isLenient = false
			timeZone = zone
		}
		return runCatching {
			// A parse failure becomes null through runCatching.
			formatter.parse("$date $time")
		}.getOrNull()?.let { parsed ->
			// Reject dates the formatter silently normalized.
			if (formatter.format(parsed) != "$date $time") {
				return@let null
			}
			val calendar = Calendar.getInstance(zone).apply { this.time = parsed }
			// The year is read in the same zone used for parsing, and must lie between 1 and 9999.
			if (calendar[Calendar.YEAR] !in 1..9999) {
				return@let null
			}
			parsed.time
		}
	}

	/**
	 * Collects images, then videos, then audios. Each item must be an object with string keys
	 * containing "path" and "order". Any bad shape throws InvalidShapeException, while a path that
	 * breaks the naming rule throws UNSAFE_ARCHIVE and aborts the file.
	 */
	private fun parseMediaList(
		root: Map<String, Any?>,
		lineNumber: Int,
		importId: Int,
		warnings: MutableList<ThirdPartyImportWarning>,
	): ParsedMedia {
		val parsedMedia = mutableListOf<PendingMediaReference>()
		var unknownFieldCount = 0

		fun collect(
			field: String,
			mediaType: ThirdPartyImportMediaType,
			allowedExtensions: Set<String>,
		) {
			val entries = if (field in root) {
				// A missing field means no media of that type; a present field that is null or not
				// a list is malformed.
				root[field] as? List<*> ?: throw InvalidShapeException()
			} else {
				emptyList<Any>()
			}
			for (item in entries) {
				cancellationCheck()
				val media = item as? Map<*, *> ?: throw InvalidShapeException()
				media.keys.forEach { key ->
					if (key !is String) {
						throw InvalidShapeException()
					}
				}
				val entry = media.filterKeys { key -> key is String }
					.mapKeys { (key, _) -> key as String }
				if (!entry.keys.containsAll(mediaFieldKeys)) {
					throw InvalidShapeException()
				}
				val path = entry["path"] as? String ?: throw InvalidShapeException()
				// Order is parsed through BigDecimal, so "2.0" gives 2, while "2.5", "0", or
				// literals over 64 characters or containing non-ASCII give null.
				val order = (entry["order"] as? StrictJsonNumber)
					?.raw
					?.takeIf { literal -> literal.isNotEmpty() && literal.length <= 64 && literal.all { it <= '\u007f' } }
					?.let { literal -> runCatching { BigDecimal(literal).intValueExact() }.getOrNull() }
					?.takeIf { value -> value > 0 }
				if (order == null) {
					throw InvalidShapeException()
				}
				// A path without '.' yields an empty extension, which no allowed set contains.
				val declaredExtension = path.substringAfterLast('.', missingDelimiterValue = "")
				// The path must be at most 256 UTF-8 bytes and exactly
				// "media/<index>/<order>.<ext>". For example, index 7, order 2 and a png image
				// must be "media/7/2.png".
				if (!path.fitsUtf8Limit(256) ||
					path.substringBeforeLast('.', missingDelimiterValue = "") != "media/$importId/$order" ||
					declaredExtension !in allowedExtensions
				) {
					throw ThirdPartyImportFileException(ThirdPartyImportFileError.UNSAFE_ARCHIVE)
				}
				// Unknown keys are summed across every media item of all three types into one
				// warning count.
				unknownFieldCount += entry.keys.subtract(mediaKeys).size
				parsedMedia += PendingMediaReference(
					path = path,
					mediaType = mediaType,
					declaredOrder = order,
				)
			}
		}
		collect("images", ThirdPartyImportMediaType.IMAGE, imageExtensions)
		collect("videos", ThirdPartyImportMediaType.VIDEO, videoExtensions)
		collect("audios", ThirdPartyImportMediaType.AUDIO, audioExtensions)
		// Orders across all media types must form the sequence 1..n without gaps or repeats.
		val unordered = parsedMedia.map(PendingMediaReference::declaredOrder)
		// For example, images with orders [1, 3] and a video with order 2 pass, but images [1, 3]
		// alone fail.
		if (unordered.distinct().size != unordered.size ||
			unordered.sorted() != (1..unordered.size).toList()
		) {
			throw InvalidShapeException()
		}
		if (unknownFieldCount > 0) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.UNKNOWN_FIELDS,
				unknownFieldCount,
			)
		}
		// References keep the collection order of images, then videos, then audios; parseRecords
		// ties them to the line and index.
		return ParsedMedia(parsedMedia)
	}

	@Throws(ThirdPartyImportFileException::class)
	private fun validateManifest(
		root: Map<String, Any?>,
		lineNumber: Int,
		warnings: MutableList<ThirdPartyImportWarning>,
	) {
		if ("version" !in root || parseStrictInt(root["version"]) != 1) {
			throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_MANIFEST)
		}
		val unknownFields = root.keys.subtract(manifestKeys)
		if (unknownFields.isNotEmpty()) {
			warnings += ThirdPartyImportWarning(
				lineNumber,
				ThirdPartyImportWarningReason.UNKNOWN_FIELDS,
				unknownFields.size,
			)
		}
	}

	@Throws(InvalidJsonException::class, DuplicateJsonKeyException::class)
	private fun parseJsonObject(text: String): StrictJsonObject {
		// The line is parsed from an in-memory buffer with a non-lenient reader, so standard JSON
		// syntax is enforced.
		val buffer = Buffer().writeUtf8(text)
		val reader = JsonReader.of(buffer)
		reader.isLenient = false
		val value = reader.readJsonValue(0)
		// The whole line must be a single object; the END_DOCUMENT check rejects content after the
		// first value.
		if (reader.peek() != JsonReader.Token.END_DOCUMENT || value !is Map<*, *>) {
			throw InvalidJsonException()
		}
		value.keys.forEach { key ->
			if (key !is String) {
				throw InvalidJsonException()
			}
		}
		@Suppress("UNCHECKED_CAST")
		return StrictJsonObject(value as Map<String, Any?>)
	}

	@Throws(InvalidJsonException::class, DuplicateJsonKeyException::class)
	private fun JsonReader.readJsonValue(depth: Int): Any? {
		if (depth > MAX_JSON_DEPTH) {
			throw InvalidJsonException()
		}
		return when (peek()) {
			JsonReader.Token.BEGIN_OBJECT -> {
				val result = linkedMapOf<String, Any?>()
				beginObject()
				while (hasNext()) {
					cancellationCheck()
					val name = nextName()
					// Keys with unpaired surrogates, or longer than MAX_JSON_KEY_BYTES in UTF-8,
					// invalidate the line.
					if (!name.hasValidSurrogates() || !name.fitsUtf8Limit(MAX_JSON_KEY_BYTES)) {
						throw InvalidJsonException()
					}
					// A repeated key in the same object throws DuplicateJsonKeyException, which
					// parseRecords treats as fatal for the file.
					if (name in result) {
						throw DuplicateJsonKeyException(name)
					}
					result[name] = readJsonValue(depth + 1)
				}
				endObject()
				result
			}
			JsonReader.Token.BEGIN_ARRAY -> {
				val result = mutableListOf<Any?>()
				beginArray()
				while (hasNext()) {
					cancellationCheck()
					result += readJsonValue(depth + 1)
				}
				endArray()
				result
			}
			JsonReader.Token.STRING -> nextString().also { value ->
				if (!value.hasValidSurrogates()) {
					throw InvalidJsonException()
				}
			}
			// Numbers keep their raw literal text, so parseStrictInt and BigDecimal decide how to
			// read them.
			JsonReader.Token.NUMBER -> nextString().let(::StrictJsonNumber)
			JsonReader.Token.BOOLEAN -> nextBoolean()
			JsonReader.Token.NULL -> nextNull<Any?>()
			else -> throw InvalidJsonException()
		}
	}

	companion object {
		private val manifestKeys = setOf("version")
		private val entryKeys = setOf(
			"recordType", "index", "date", "time", "title", "plainText", "html", "tags", "images",
		)
		/**
		 * This is the full set of recognized entry keys and is used only for unknown-field
		 * counting.
		 */
		private val entryKeysWithMoods = entryKeys + setOf("moods", "mood", "additionalMoods", "videos", "audios")
		private val mediaFieldKeys = setOf("path", "order")
		/**
		 * Media items therefore have no optional keys; anything other than path and order counts
		 * as unknown.
		 */
		private val mediaKeys = mediaFieldKeys
		private val dateRegex = Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")
		/**
		 * Accepts 24-hour times from 00:00:00 to 23:59:59.
		 */
		private val timeRegex = Regex("(?:[01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]")
		private val imageExtensions = setOf("jpg", "jpeg", "png")
		private val videoExtensions = setOf("mp4")
		private val audioExtensions = setOf("m4a", "mp3")
		private const val MAX_JSON_DEPTH = 128
		private const val MAX_JSON_KEY_BYTES = 128

		private fun normalizeKey(value: String): String =
			Normalizer.normalize(value, Normalizer.Form.NFC).lowercase(Locale.ROOT)

		// Counts the UTF-8 encoded size code point by code point and stops once the limit is exceeded.
		private fun String.fitsUtf8Limit(maxBytes: Int): Boolean {
			var index = 0
			var byteCount = 0
			while (index < length) {
				val codePoint = Character.codePointAt(this, index)
				// For example, "é" adds 2 bytes and an emoji adds 4. An unpaired surrogate is
				// returned by codePointAt as itself and adds 3.
				byteCount += when {
					codePoint <= 0x7F -> 1
					codePoint <= 0x7FF -> 2
					codePoint <= 0xFFFF -> 3
					else -> 4
				}
				if (byteCount > maxBytes) {
					return false
				}
				index += Character.charCount(codePoint)
			}
			return true
		}

		// False when the string contains an unpaired surrogate.
		private fun String.hasValidSurrogates(): Boolean {
			var index = 0
			while (index < length) {
				val current = this[index]
				if (Character.isHighSurrogate(current)) {
					// A high surrogate is valid only when immediately followed by a low one, and
					// the pair is skipped together.
					if (index + 1 < length && Character.isLowSurrogate(this[index + 1])) {
						index += 2
						continue
					}
					return false
				}
				if (Character.isLowSurrogate(current)) {
					return false
				}
				index++
			}
			return true
		}

		// The key must be present; its value may be null or a string.
		@Throws(InvalidShapeException::class)
		private fun Map<String, Any?>.getStringField(key: String): String? {
			if (!containsKey(key)) {
				throw InvalidShapeException()
			}
			val value = this[key] ?: return null
			return value as? String ?: throw InvalidShapeException()
		}

		@Throws(InvalidShapeException::class)
		private fun Any?.toStringList(): List<String> {
			// Null, a non-list, or any non-string element throws InvalidShapeException.
			val items = this as? List<*> ?: throw InvalidShapeException()
			return items.map { item -> item as? String ?: throw InvalidShapeException() }
		}

		// Accepts only plain ASCII integers without leading zeros that fit in an Int.
		private fun parseStrictInt(value: Any?): Int? {
			val literal = (value as? StrictJsonNumber)?.raw ?: return null
			if (literal.isEmpty() || literal.length > 64) {
				return null
			}
			if (literal.any { it > '\u007f' }) {
				return null
			}
			// For example, "-12" passes, "-0" gives 0, while "007", "+5", "1e3" and "1.0" give
			// null. "2147483648" passes the digit checks but toIntOrNull returns null.
			val digitsStart = if (literal[0] == '-') 1 else 0
			if (digitsStart == literal.length) {
				return null
			}
			if (literal.substring(digitsStart).any { it !in '0'..'9' }) {
				return null
			}
			if (literal[digitsStart] == '0' && literal.length - digitsStart > 1) {
				return null
			}
			return literal.toIntOrNull()
		}
	}
}

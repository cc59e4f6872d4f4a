/*
 * Builds a plain-text diagnostic report, bounded in size, for a media-picking failure from a
 * TeltaDorException and its TeltaDorContext. buildReportSafely wraps buildReport and, on a
 * non-fatal throwable, returns a short report with the same code and reference. buildReport writes
 * lines from the session snapshot (through appendSession), the device Build fields, the picker
 * result, the request, the selected item and the exception's cause chain. Free-form values pass
 * through sanitizeToken, sanitizeText or allow-list patterns along the way. truncateReport then
 * caps the text at 4096 UTF-8 bytes, and buildErrorCode supplies the compact code that both report
 * paths share.
 */
package app.teltador

import android.os.Build
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import com.lp.diary.time.lock.feature.picker.TeltaDorStage
import dev.livemedia.core.LiveMediaException
import dev.mediapicker.kit.PickerSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no state. Each function builds its output only from its arguments and the platform Build
 * fields.
 */
internal object MediaDiagnosticReport {
    fun sanitizeToken(value: String?): String {
        // The whole value must be 1 to 160 characters from the allowed set, and nothing is
        // trimmed. "abc def" fails because of the space, a 161-character id fails, and null or
        // empty also fails; each of these becomes "unknown".
        val token = value?.takeIf { it.matches(Regex("[A-Za-z0-9_.:$-]{1,160}")) }
        return token ?: "unknown"
    }

    /**
     * Replaces each control character with a space, then keeps at most maxLength UTF-16 chars.
     * Only null yields "unknown"; an empty string stays empty.
     */
    fun sanitizeText(maxLength: Int, value: String?): String {
        val text = value
            ?.replace(Regex("[\\p{Cntrl}]"), " ")
            ?: return "unknown"
        var end = minOf(text.length, maxLength)
        // Do not cut a surrogate pair in half
        if (end > 0 && Character.isHighSurrogate(text[end - 1])) {
            end -= 1
        }
        return text.take(end)
    }

    fun buildReportSafely(
        error: TeltaDorException,
        context: TeltaDorContext,
    ): TeltaDorDiagnosticReport {
        return try {
            buildReport(error = error, context = context)
        } catch (throwable: Throwable) {
            // ThreadDeath and VirtualMachineErrors other than OutOfMemoryError are rethrown.
            // OutOfMemoryError and every other throwable fall through to the minimal report.
            if (throwable is ThreadDeath ||
                (throwable is VirtualMachineError && throwable !is OutOfMemoryError)
            ) {
                throw throwable
            }
            // The fallback text uses only the code, the reference, the session id and the class
            // name of whatever broke buildReport. It is not passed through truncateReport.
            val code = buildErrorCode(error = error, source = context.source)
            TeltaDorDiagnosticReport(
                code = code,
                reference = error.reference,
                stage = TeltaDorStage.stageOf(error.stage),
                text = "code=$code ref=${error.reference}" +
                    "\nsession=${context.session?.id ?: "unknown"}" +
                    "\ndiagnostic.unavailable=${throwable::class.java.name}",
            )
        }
    }

    fun appendSession(builder: StringBuilder, session: TeltaDorSessionSnapshot) {
        builder.appendLine(
            "session=${sanitizeToken(session.id)} " +
                "attempt=${session.attempt} " +
                "operation=${sanitizeToken(session.operation)} " +
                "phase=${sanitizeToken(session.phase)}",
        )
        // True only for a SUCCESS outcome that still recorded at least one warning, failure or
        // retry kind. SUCCESS with failures=1 gives true; any other outcome gives false.
        val recovered = session.outcome == TeltaDorOutcome.SUCCESS &&
            (session.warnings > 0 || session.failures > 0 || session.retryKinds.isNotEmpty())
        builder.appendLine(
            "outcome=${session.outcome} " +
                "recovered=$recovered " +
                "reason=${sanitizeToken(session.reason)}",
        )
        // A "cancel." prefix is stripped before the pattern check, but the full kind is printed.
        // "cancel.copy" checks "copy" and prints "cancel.copy", while "Cancel.x" prints "unknown"
        // because the pattern allows only lowercase letters.
        builder.appendLine(
            "retry=${session.retry} " +
                "retry.recovered=${session.retry == TeltaDorRetry.RECOVERED} " +
                "retry.kinds=${
                    session.retryKinds.joinToString(",") { kind ->
                        val stage = if (kind.startsWith("cancel.")) {
                            kind.substringAfter("cancel.")
                        } else {
                            kind
                        }
                        val segment = Regex("[a-z_][a-z0-9_.]{0,39}")
                        if (stage.matches(segment)) kind else "unknown"
                    }
                }",
        )
        builder.appendLine(
            "selected=${session.selected} " +
                "imported=${session.imported} " +
                "warning.count=${session.warnings} " +
                "failure.count=${session.failures} " +
                "picker.launches=${session.pickerLaunches}",
        )
        builder.appendLine(
            "first.ref=${sanitizeToken(session.firstReference)} " +
                "last.ref=${sanitizeToken(session.lastReference)} " +
                "last.code=${sanitizeToken(session.lastCode)} " +
                "source=${session.source ?: "unknown"}",
        )
        builder.appendLine(
            "startedAt=${session.startedAtMillis} " +
                "history.incomplete=${session.historyIncomplete}",
        )
        // Each field is sanitized on its own and the fields are rejoined with '/', and entries
        // with ';'. "2:copy" becomes "2/copy", and an empty field, as in "2::x", becomes
        // "2/unknown/x".
        if (session.history.isNotEmpty()) {
            builder.appendLine(
                "history=${session.history.joinToString(";") { entry ->
                    // Each entry is "attempt:step[:code:ref]", written by TeltaDorSession.
                    entry.split(':').joinToString("/") { field -> sanitizeToken(field) }
                }}",
            )
        }
    }

    fun buildReport(
        error: TeltaDorException,
        context: TeltaDorContext,
    ): TeltaDorDiagnosticReport {
        val stage = TeltaDorStage.stageOf(error.stage)
        val source = context.source
        // Computed the same way as in the fallback, so both report kinds carry matching codes.
        val code = buildErrorCode(error = error, source = source)
        // The exception and up to seven of its causes
        val exceptionTypes = generateSequence<Throwable>(error) { it.cause }
            .take(8)
            .toList()
        // A new formatter is made on each call, so no non-thread-safe instance is shared. Time 0
        // formats as "1970-01-01T00:00:00Z".
        val occurredAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(error.occurredAtMillis))
        // The trailing trim removes the final newline that appendLine leaves.
        val body = buildString {
            appendLine("YourDiary media diagnostic v1")
            appendLine("code=$code ref=${error.reference}")
            appendLine("event=${sanitizeToken(context.event)}")
            context.session?.let { session -> appendSession(this, session) }
            appendLine("time=$occurredAt")
            // The raw error.stage is printed only when stageOf recognizes it; otherwise the line
            // reads "unknown".
            appendLine(
                "stage=${if (stage == TeltaDorStage.UNKNOWN) "unknown" else error.stage} " +
                    "problem=${error.problem}",
            )
            appendLine(
                "app=${sanitizeText(40, "2.39")} " +
                    "(150) china/release",
            )
            appendLine("package=com.lp.diary.time.lock")
            // Build values are free text, so each is cleaned of control characters and capped at
            // its own length.
            appendLine(
                "device=${sanitizeText(40, Build.MANUFACTURER)}/" +
                    "${sanitizeText(40, Build.BRAND)}/" +
                    sanitizeText(80, Build.MODEL),
            )
            appendLine(
                "android=${sanitizeText(24, Build.VERSION.RELEASE)} " +
                    "api=${Build.VERSION.SDK_INT} " +
                    "patch=${sanitizeText(24, Build.VERSION.SECURITY_PATCH)}",
            )
            appendLine(
                "build=${sanitizeText(100, Build.DISPLAY)} " +
                    "incremental=${sanitizeText(80, Build.VERSION.INCREMENTAL)}",
            )

            // When result is null, both picker lines print "unknown" for every result field.
            val result = context.result
            appendLine(
                "picker=${source ?: "unknown"} " +
                    "action=${sanitizeToken(result?.handlerAction)}",
            )
            appendLine(
                "handler.resolved=${sanitizeToken(result?.handlerPackage)} " +
                    "version=${sanitizeText(80, result?.handlerVersion)}",
            )
            // The request line is written only when a request is present.
            context.request?.let { request ->
                appendLine(
                    "request=${request.action}/${request.kind} " +
                        "max=${request.maxItems} " +
                        "preferOem=${request.preferOemGallery}",
                )
            }

            val item = context.item
            appendLine(
                "selection=${item?.index ?: "unknown"}/${context.itemCount ?: "unknown"} " +
                    "provider=${sanitizeToken(item?.provider)}",
            )
            // Takes the first candidate shaped like type/subtype, preferring the exception's
            // value. An error mime of "image" with an item mime of "image/heic" prints
            // "image/heic".
            appendLine(
                "mime=${listOf(error.mimeType, item?.mime)
                    .firstNotNullOfOrNull { value ->
                        value?.takeIf { it.matches(Regex("[A-Za-z0-9.+-]+/[A-Za-z0-9.+-]+")) }
                    } ?: "unknown"}",
            )
            // mime.origin is allow-listed to four fixed values; anything else prints "unknown".
            appendLine(
                "mime.reported=${item?.reportedMime
                    ?.takeIf { it.matches(Regex("[A-Za-z0-9.+-]+/[A-Za-z0-9.+-]+")) }
                    ?: "unknown"} " +
                    "mime.origin=${item?.mimeOrigin
                        ?.takeIf {
                            it in setOf("provider", "filename", "stream_header", "cached_content")
                        } ?: "unknown"}",
            )

            // These values mix numbers with the "unknown" text. The limit prefers the exception's
            // value over the item's.
            val reportedBytes = item?.reportedBytes ?: "unknown"
            val observedBytes = item?.observedBytes ?: "unknown"
            val failureBytes = error.sizeBytes ?: "unknown"
            val limitBytes = error.limitBytes ?: item?.limitBytes ?: "unknown"
            appendLine(
                "bytes.reported=$reportedBytes " +
                    "bytes.copied=$observedBytes " +
                    "bytes.atFailure=$failureBytes " +
                    "limit=$limitBytes",
            )
            // The live line appears only with an item, and the grant prints only one of its two
            // allowed values.
            item?.also { diagnostic ->
                val grant = diagnostic.uriReadGrant
                    ?.takeIf { it == "granted" || it == "not_observed" }
                    ?: "unknown"
                appendLine(
                    "live.declared=${diagnostic.liveDeclared} " +
                        "live.companion=${diagnostic.companion} " +
                        "uriReadGrant.observed=$grant",
                )
            }
            // The recording line is written for just these two values and is left out otherwise.
            context.recording
                ?.takeIf { it == "retained" || it == "saved_to_gallery" }
                ?.let { appendLine("recording=$it") }

            // Keeps at most three distinct matching warnings, in first-seen order, and writes no
            // line when none match.
            context.warnings
                .filter { it.matches(Regex("metadata\\.(?:query|type):[A-Za-z0-9_$]{1,70}")) }
                .distinct()
                .take(3)
                .takeIf { it.isNotEmpty() }
                ?.let { warnings -> appendLine("warnings=${warnings.joinToString(",")}") }

            // Prefer the causes; fall back to the exception itself when it has none
            val causes = exceptionTypes.drop(1).ifEmpty { exceptionTypes }
            // The picker diagnostic's exception type comes first, then the cause class names,
            // deduplicated, capped at six and sanitized. Causes A and B give "T <- A <- B"; with
            // no causes, the error's own class is used.
            appendLine(
                "exceptions=${(
                    listOfNotNull(error.pickerDiagnostic?.exceptionType) +
                        causes.map { it.javaClass.name }
                    )
                    .distinct()
                    .take(6)
                    .joinToString(" <- ") { sanitizeToken(it) }}",
            )
            // Scans the error itself and up to seven causes for LiveMediaException codes, keeping
            // at most three distinct well-formed ones.
            exceptionTypes.mapNotNull { it as? LiveMediaException }
                .map { it.code }
                .filter { code ->
                    code.matches(Regex("[A-Z0-9_]{1,40}"))
                }
                .distinct()
                .take(3)
                .takeIf { it.isNotEmpty() }
                ?.let { codes -> appendLine("sdk=${codes.joinToString(",")}") }

            // Collects whole-word errno names from every message in the chain, in first-seen
            // order. Null messages are read as empty.
            exceptionTypes.flatMap { throwable ->
                Regex("""\b(ENOSPC|EDQUOT|EACCES|EPERM|ENOENT|EIO|EPIPE|ETIMEDOUT|ENODEV|EBADF)\b""")
                    .findAll(throwable.message.orEmpty())
                    .map { it.value }
            }.distinct()
                .takeIf { it.isNotEmpty() }
                ?.let { errnos -> appendLine("errno=${errnos.joinToString(",")}") }

            // These checks need an exact message match; a message with extra text does not produce
            // the marker line.
            if (exceptionTypes.any { it.message == "Empty selected resource" }) {
                appendLine("stream=EMPTY")
            }
            if (exceptionTypes.any { it.message == "Unreadable selected resource" }) {
                appendLine("stream=UNAVAILABLE")
            }
            if (exceptionTypes.any { it.message == "Attachment save returned no file" }) {
                appendLine("attachment=NO_FILE_RETURNED")
            }

            // Only three allow-listed picker conditions are reported.
            error.pickerDiagnostic
                ?.condition
                ?.takeIf {
                    it == "CAPTURE_FILE_EMPTY" ||
                        it == "NO_SELECTED_URI" ||
                        it == "COMPANION_GRANT_DENIED"
                }
                ?.let { appendLine("picker.condition=$it") }

            // Reads at most the first 30 trace lines and keeps only bare "name(File.kt:N)"-style
            // frames. Lines with an "at " prefix or indentation do not match the pattern.
            val pickerFrames = error.pickerDiagnostic
                ?.trace
                ?.lineSequence()
                ?.take(30)
                ?.filter { it.matches(Regex("[A-Za-z0-9_.$<>/-]+\\((?:[A-Za-z0-9_.$-]+\\.(?:kt|java):[0-9]+|Unknown Source|Native Method|SourceFile(?::[0-9]+)?)\\)")) }
                ?.toList()
                .orEmpty()
            // Takes the top frame of each cause, deepest cause first. With no causes, the error's
            // own top frame is used only when there is no picker diagnostic.
            val pickerChildFrames = exceptionTypes.drop(1)
                .ifEmpty { if (error.pickerDiagnostic == null) exceptionTypes else emptyList() }
                .reversed()
                .mapNotNull { it.stackTrace.getOrNull(0)?.toString() }
                .filter { it.matches(Regex("[A-Za-z0-9_.$<>/-]+\\((?:[A-Za-z0-9_.$-]+\\.(?:kt|java):[0-9]+|Unknown Source|Native Method|SourceFile(?::[0-9]+)?)\\)")) }
            // Picker frames come first, then every frame of every throwable, deepest cause first,
            // deduplicated and filtered to the frame shape.
            val appFrames = (
                pickerFrames + exceptionTypes.reversed()
                    .flatMap { throwable -> throwable.stackTrace.asSequence() }
                    .map { it.toString() }
                )
                .distinct()
                .filter { it.matches(Regex("[A-Za-z0-9_.$<>/-]+\\((?:[A-Za-z0-9_.$-]+\\.(?:kt|java):[0-9]+|Unknown Source|Native Method|SourceFile(?::[0-9]+)?)\\)")) }
                .toList()
            // Fills by priority: up to 2 picker frames, 3 cause top frames, 3 frames from the
            // listed package prefixes, then the first 2 app frames. distinct keeps first
            // occurrences, so with 2 picker and 3 cause frames the five slots are already full.
            val topFrames = buildList {
                addAll(pickerFrames.take(2))
                addAll(pickerChildFrames.take(3))
                addAll(appFrames
                    .filter { frame ->
                        frame.startsWith("dev.mediapicker.") ||
                            frame.startsWith("dev.livemedia.") ||
                            frame.startsWith("com.lp.")
                    }
                    .take(3))
                addAll(appFrames.take(2))
            }.distinct().take(5)
            // Each frame is also capped at 180 chars.
            topFrames.forEach { frame ->
                appendLine("at ${sanitizeText(180, frame)}")
            }
        }.trim()
        return TeltaDorDiagnosticReport(
            code = code,
            reference = error.reference,
            stage = stage,
            text = truncateReport(body),
        )
    }

    // Limits the report to 4096 UTF-8 bytes without splitting a code point
    fun truncateReport(value: String): String {
        // Texts already within 4096 bytes are returned unchanged, with no marker.
        if (value.toByteArray(Charsets.UTF_8).size <= 4096) return value
        val marker = "\n[truncated]"
        // The marker is 12 bytes, so the body may use at most 4084.
        val markerBytes = marker.toByteArray(Charsets.UTF_8).size
        var bytes = 0
        var index = 0
        // Walks whole code points, adding their UTF-8 widths, and stops before the one that would
        // pass the budget. With 4083 bytes used and a 2-byte character next, it stops, and the
        // result is 4083 + 12 = 4095 bytes.
        while (index < value.length) {
            val codePoint = Character.codePointAt(value, index)
            val size = when {
                codePoint <= 0x7f -> 1
                codePoint <= 0x7ff -> 2
                codePoint <= 0xffff -> 3
                else -> 4
            }
            if (bytes + size > 4096 - markerBytes) break
            bytes += size
            index += Character.charCount(codePoint)
        }
        return value.substring(0, index) + marker
    }

    /**
     * Formats "MI1-<stage code>-<problem code>-<origin letter>", where null source gives "U". A
     * CAMERA source ends the code with "-C".
     */
    fun buildErrorCode(
        error: TeltaDorException,
        source: PickerSource?,
    ): String {
        // The when must cover every PickerSource value and null, so a new source needs its own
        // letter here.
        val origin = when (source) {
            PickerSource.PHOTO_PICKER -> "O"
            PickerSource.GMS_PHOTO_PICKER -> "G"
            PickerSource.OEM_GALLERY -> "V"
            PickerSource.CAMERA -> "C"
            PickerSource.DOCUMENTS -> "D"
            PickerSource.GET_CONTENT -> "P"
            PickerSource.VIVO_GALLERY -> "B"
            null -> "U"
        }
        val stage = TeltaDorStage.stageOf(error.stage).code
        return "MI1-$stage-${error.problem.code}-$origin"
    }
}

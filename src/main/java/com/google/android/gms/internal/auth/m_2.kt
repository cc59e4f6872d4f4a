/*
 * Fetches, checks and publishes zipped diary review packages listed in the cloud root index, and
 * holds a set of unrelated static helpers. ensureReviewReference either reuses a published package
 * or exports and publishes a new one. downloadReviewPackage and downloadReviewPackages take
 * references through selectReviewCandidates, verifyPackageChecksum, readReviewBundle and
 * verifyImages before the caller's callback gets a temp zip. writeToUnicodeCMap rebuilds PDF
 * ToUnicode maps by lining up a page's glyphs with a known diary name, using decodeStringOperand,
 * lookupChar, isEmptyText and lookupOverride. The remaining helpers cover the wait dialog, premium
 * checks, X.500 name comparison, XMP date parsing, zip4j AES key derivation and small utilities;
 * cachedInstance is the only shared state.
 */
package com.google.android.gms.internal.auth

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.media.ImageReader
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import app.feature.AppBridge
import app.databinding.WaitDialogBinding
import app.bridge.ItemTransform
import org.bouncycastle.asn1.x500.X500Name as CertificatePath
import org.bouncycastle.asn1.x500.RDN as SignedCertificate
import org.bouncycastle.asn1.x500.style.IETFUtils
import app.cloud.CloudFileItem
import app.cloud.ZipMimeType
import com.adobe.xmp.XMPException
import com.google.android.gms.internal.measurement.w1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.checker.PremiumFeatureChecker
import com.lp.diary.time.lock.checker.PremiumManager
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.review.DiaryCommentBundle
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.ReviewPackageCandidate
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import com.lp.diary.time.lock.feature.sync.DiaryReviewCloudPackageException
import com.lp.diary.time.lock.feature.sync.DownloadRequest
import com.lp.diary.time.lock.feature.sync.WrappedIllegalArgumentException
import com.squareup.moshi.JsonDataException
import net.lingala.zip4j.util.Zip4jUtil
import net.lingala.zip4j.crypto.AesCipherUtil
import net.lingala.zip4j.crypto.engine.AESEngine
import javax.crypto.spec.SecretKeySpec
import layout.PreferenceFactory
import app.dialog.StatelessActionDispatcher
import app.dialog.CancelListener
import app.dialog.ProgressDialogFragment
import org.bouncycastle.crypto.digests.SHAKEDigest
import app.common.util.AppContextProvider
import app.common.util.ensureDirectory
import org.apache.http.params.HttpParams
import org.bouncycastle.crypto.params.DHParameters
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.enums.AesKeyStrength
import org.apache.http.HttpVersion
import org.apache.http.ProtocolVersion
import org.bouncycastle.util.Arrays as ByteArrays
import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.tom_roush.pdfbox.cos.COSString
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser
import app.notebook.ui.Glyph
import androidx.core.content.ContextCompat
import app.bridge2.DiaryRepository
import app.util5.AppUtils.Companion as ViewUtils
import com.adobe.xmp.impl.XMPDateTimeImpl
import net.lingala.zip4j.ZipFile
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Hashtable
import java.util.IdentityHashMap
import java.util.SimpleTimeZone
import java.util.UUID
import javax.crypto.Mac

abstract class m_2 {
  abstract fun withPredicate(value: String?, predicate: (Any?) -> Any?): m_2

  abstract fun formatSignature(path: CertificatePath?): String

  abstract fun resolveState(): Any?

  companion object {
    // Marked volatile, so a value written on one thread is seen by later reads on other threads.
    @JvmField
    @Volatile
    var cachedInstance: zzdh? = null

    // Compares two RDNs attribute by attribute in their stored order. Sizes must match, and each
    // pair must share a type and have equal IETFUtils canonical strings, so differences that
    // canonicalisation removes do not count, but the same attributes in another order do. A pair
    // that is the same object, including two nulls, counts as equal.
    @JvmStatic
    fun isEquivalentSignature(first: SignedCertificate, second: SignedCertificate): Boolean {
      if (first.size() == second.size()) {
        val firstAttributes = first.typesAndValues
        val secondAttributes = second.typesAndValues
        if (firstAttributes.size == secondAttributes.size) {
          for (i in firstAttributes.indices) {
            val left = firstAttributes[i]
            val right = secondAttributes[i]
            if (left !== right && (left == null || right == null || left.type != right.type || IETFUtils.canonicalString(left.value) != IETFUtils.canonicalString(right.value))) {
              return false
            }
          }
          return true
        }
      }
      return false
    }

    // Downloads every package that selectReviewCandidates picks for the references and hands each
    // valid one to onDownloadContentPackage as a temp zip. Empty references give no candidates and
    // end in the IllegalStateException at the bottom. A package that cannot be parsed is skipped;
    // a checksum, zip-header or image failure throws and stops the loop.
    @JvmStatic
    fun downloadReviewPackages(
      diaryUuid: String,
      allowedReferences: Set<String>,
      onDownloadApiPackage: ItemTransform,
      onDownloadContentPackage: (DownloadRequest) -> Boolean
    ) {
      val candidates = selectReviewCandidates(diaryUuid, allowedReferences, CloudDriveManager.getRootIndexFiles())
      val expectedDiaryUuid = CommentImageStore.normalizeUuid(diaryUuid)

      // Set once a candidate reaches the callback; a bundle that belongs to another diary leaves
      // it unset.
      var handled = false
      // Set when a package could not be read; such candidates are skipped
      var skippedUnreadable = false

      for (candidate in candidates) {
        // Invoked once per candidate, before that candidate's temp file is created and read.
        onDownloadApiPackage.invoke()
        PreferenceFactory.log(Thread.currentThread().name, ":getCacheDir", "exportFile")
        val context: Context = LockTimeApplication.instance!!
        val cacheDir = context.cacheDir
        val zipDir = File(cacheDir, "zipDir")
        ensureDirectory(zipDir)
        // Each candidate gets its own temp file under cacheDir/zipDir. Every exit below deletes
        // it, except when the callback returns true; the callback then owns the file.
        val tempFile = File.createTempFile("review-download-", ".zip", zipDir)

        val kept = try {
          val item = candidate.file
          val bytes = CloudDriveManager.readIndexBytes(item)

          // Runs before the bytes are written, so a body that fails the checksum or zip header
          // never reaches disk.
          verifyPackageChecksum(item, bytes)

          tempFile.writeBytes(bytes)

          // Only exact candidates, whose checksum was named in the references, are parsed against
          // the diary uuid; legacy-selected ones are parsed with null and checked by the uuid
          // comparison just below.
          val bundle = readReviewBundle(
            tempFile,
            if (candidate.exact)
              diaryUuid
            else
              null
          )

          // A bundle for a different diary is deleted and skipped without marking anything
          // handled.
          if (bundle.diaryUuid != expectedDiaryUuid) {
            tempFile.delete()
            continue
          }

          if (!verifyImages(tempFile, bundle)) {
            throw DiaryReviewCloudPackageException()
          }

          handled = true

          // The try block's value is the callback's result, so kept is false when the callback
          // declines the file.
          onDownloadContentPackage(DownloadRequest(tempFile, bundle, item.md5Checksum.orEmpty()))
        } catch (e: WrappedIllegalArgumentException) {
          tempFile.delete()
          skippedUnreadable = true
          continue
        } catch (e: Throwable) {
          tempFile.delete()
          throw e
        }
        if (!kept) {
          tempFile.delete()
        }
        handled = true
      }

      // Example: two candidates that both belong to another diary leave both flags false and
      // throw; one unreadable candidate alone returns quietly.
      if (!handled && !skippedUnreadable) {
        throw IllegalStateException(
          "Referenced review package is missing"
        )
      }
    }

    // Checks the references, then picks the non-folder files whose md5Checksum field has the
    // diary's review name followed by 32 hex digits. With no legacy reference, only files whose
    // checksum is a listed reference are picked; any legacy reference picks every matching file.
    // Each result is flagged exact when its checksum was listed by name.
    @JvmStatic
    fun selectReviewCandidates(
      uuid: String,
      references: Set<String>,
      files: List<CloudFileItem>
    ): ArrayList<ReviewPackageCandidate> {
      // Whole-string match: the escaped review file name, a dash, then exactly 32 hex digits in
      // either case.
      val regex = Regex(Regex.escape(CommentImageStore.reviewFileName(uuid)) + "-[0-9a-fA-F]{32}")
      val currentList = ArrayList<String>()
      for (reference in references) {
        if (!reference.startsWith("legacy:", false)) {
          currentList.add(reference)
        }
      }
      val currentReferences = currentList.toSet()
      val legacyReferences = ArrayList<String>()
      for (reference in references) {
        if (reference.startsWith("legacy:", false)) {
          legacyReferences.add(reference)
        }
      }
      // A current reference must match the pattern and a legacy one must end in a positive long:
      // "legacy:7" passes, while "legacy:0" and "legacy:x" throw.
      if (!currentReferences.all { regex.matches(it) } ||
        !legacyReferences.all { reference ->
          val number = reference.removePrefix("legacy:").toLongOrNull()
          number != null && number > 0L
        }
      ) {
        throw IllegalArgumentException("Invalid review reference")
      }
      val matching = ArrayList<CloudFileItem>()
      for (item in files) {
        // A null checksum becomes "", which never matches, because the pattern needs 32 hex
        // digits.
        if (!item.isFolder && regex.matches(item.md5Checksum ?: "")) {
          matching.add(item)
        }
      }
      // Every named reference must exist in the index, and legacy references need at least one
      // matching file, or the package exception is thrown.
      if (!currentReferences.all { reference -> matching.any { it.md5Checksum == reference } } ||
        (legacyReferences.isNotEmpty() && matching.isEmpty())
      ) {
        throw DiaryReviewCloudPackageException()
      }
      val selected = ArrayList<CloudFileItem>()
      for (item in matching) {
        if (legacyReferences.isNotEmpty() || currentReferences.contains(item.md5Checksum)) {
          selected.add(item)
        }
      }
      for (item in selected) {
        val id = item.id
        // A blank or missing id fails the whole call, not just that file.
        if (id == null || id.isBlank()) {
          throw IllegalArgumentException("Review candidate identity is missing")
        }
      }
      val seen = HashSet<Pair<String?, String?>>()
      val unique = ArrayList<CloudFileItem>()
      for (item in selected) {
        // Two entries with the same driveId and id pair count once; the first in index order is
        // kept.
        if (seen.add(Pair(item.driveId, item.id))) {
          unique.add(item)
        }
      }
      // Orders by the first selector, then by the second on ties, using this class's compareBy,
      // which puts null keys first.
      val sorted = unique.sortedWith(compareBy(CloudDispatchFunction(10), CloudDispatchFunction(11)))
      val candidates = ArrayList<ReviewPackageCandidate>(sorted.size)
      for (item in sorted) {
        candidates.add(ReviewPackageCandidate(item, currentReferences.contains(item.md5Checksum)))
      }
      return candidates
    }

    // Rewrites the ToUnicode maps of a page's fonts when some Type0 glyphs have no usable text and
    // diaryName is the text the page draws. The method reads every text-showing operator, infers
    // the missing characters from the name and writes a CMap only when the whole name lines up.
    // Any doubt returns without writing.
    @JvmStatic
    @Throws(IOException::class)
    fun writeToUnicodeCMap(doc: PDPage, diaryName: String) {
      val factory = PDResources(doc.resources.cosObject)
      val fonts = LinkedHashMap<COSName, PDFont>()
      val saved = ArrayList<PDFont?>()
      val glyphs = ArrayList<Glyph>()
      var activeFont: PDFont? = null
      // Parses the whole content stream up front, so operators can look back at the operands
      // before them.
      val tokenReader = PDFStreamParser(doc)
      while (true) {
        val nextToken = tokenReader.parseNextToken() ?: break
        tokenReader.tokens.add(nextToken)
      }
      val allTokens = tokenReader.tokens

      for (i in allTokens.indices) {
        val op = allTokens[i] as? Operator ?: continue
        when (op.name) {
          "Tf" -> {
            // Tf's operands are the font name and size, so the name sits two tokens before the
            // operator; each font resource is loaded once and cached in fonts.
            val fontName = allTokens.getOrNull(i - 2) as? COSName
            activeFont = fontName?.let { fonts.getOrPut(it) { factory.getFont(it) } }
          }
          "q" -> {
            // q and Q save and restore the active font as a stack; a Q with nothing saved keeps
            // the current font.
            saved.add(activeFont)
          }
          "Q" -> {
            if (saved.isNotEmpty()) activeFont = saved.removeAt(saved.lastIndex)
          }
          "Tj" -> {
            (allTokens.getOrNull(i - 1) as? COSString)?.let { decodeStringOperand(activeFont, glyphs, it) }
          }
          "TJ" -> {
            (allTokens.getOrNull(i - 1) as? COSArray)?.let { array ->
              for (item in array) {
                if (item is COSString) {
                  decodeStringOperand(activeFont, glyphs, item)
                }
              }
            }
          }
        }
      }

      // Nothing is written unless at least one Type0 glyph lacks text.
      if (glyphs.isEmpty()) return
      if (glyphs.none { it.font is PDType0Font && isEmptyText(it) }) return
      val codePoints = diaryName.codePoints().toArray()
      val overrides = IdentityHashMap<COSDictionary, MutableMap<Int, String>>()
      var searchFrom = 0

      // Glyphs without unicode text get the only candidate text that keeps the following glyphs in line with the name
      for (glyphIndex in glyphs.indices) {
        val glyph = glyphs[glyphIndex]
        val knownText = lookupOverride(overrides, glyph) ?: glyph.text
        if (isEmptyText(glyph) && lookupOverride(overrides, glyph) == null) {
          val font = glyph.font
          if (font !is PDType0Font) return
          // Whitespace in the name is skipped, since glyphs are matched only against visible
          // characters.
          while (searchFrom < codePoints.size && Character.isWhitespace(codePoints[searchFrom])) searchFrom++
          val code = glyph.code
          val candidates = ArrayList<String>()
          // Example: name "AB", glyphs [unknown code 5, "B"]. Length 1 gives "A", then "B" matches
          // at index 1, the cursor reaches 2 and nothing is left over, so it fits. Length 2 gives
          // "AB", and "B" finds no match at index 2. The only candidate is "A".
          for (length in 1..minOf(8, codePoints.size - searchFrom)) {
            val text = String(codePoints, searchFrom, length)
            if (text.any { it == '\u0000' || it.isWhitespace() }) continue
            var cursor = length + searchFrom
            var fits = true
            // Checks up to 32 following glyphs; those with the same font dictionary and code take
            // the candidate text too.
            for (next in glyphs.subList(glyphIndex + 1, minOf(glyphs.size, glyphIndex + 33))) {
              val nextText = if (next.font.cosObject === font.cosObject && next.code == code) {
                text
              } else {
                lookupOverride(overrides, next) ?: next.text
              }
              // The look-ahead stops at the next glyph with no text; this is not a mismatch.
              if (nextText.isNullOrEmpty() || nextText.contains('\u0000')) break
              val matched = lookupChar(codePoints, cursor, nextText)
              if (matched == null) {
                fits = false
                break
              }
              cursor = matched
            }
            // When the look-ahead reaches the last glyph and no other unknown glyph remains, any
            // non-whitespace left in the name rules the candidate out.
            if (fits && glyphIndex + 33 >= glyphs.size) {
              val unresolvedLeft = glyphs.drop(glyphIndex + 1).any {
                isEmptyText(it) && lookupOverride(overrides, it) == null &&
                  !(it.font.cosObject === font.cosObject && it.code == code)
              }
              if (!unresolvedLeft && codePoints.drop(cursor).any { !Character.isWhitespace(it) }) {
                fits = false
              }
            }
            if (fits) {
              candidates.add(text)
            }
          }
          // Zero or several fitting candidates are ambiguous, so the method gives up without
          // writing.
          val chosen = candidates.singleOrNull() ?: return

          // The override applies to every later glyph with this font dictionary and code, and the
          // name cursor moves past the chosen code points.
          overrides.getOrPut(font.cosObject) { LinkedHashMap() }[code] = chosen
          searchFrom += chosen.codePointCount(0, chosen.length)
        } else {
          if (knownText == null) return
          // A known text that does not line up with the name at the cursor ends the method without
          // writing.
          searchFrom = lookupChar(codePoints, searchFrom, knownText) ?: return
        }
      }

      // Name characters that no glyph used mean the alignment failed, so nothing is written.
      if (codePoints.drop(searchFrom).any { !Character.isWhitespace(it) }) return

      for ((fontDictionary, mappings) in overrides) {
        // Override keys come from glyphs whose fonts were loaded into fonts, so a match always
        // exists here.
        val font = fonts.values.first { it.cosObject === fontDictionary }
        val lines = ArrayList<String>()
        // Only single-byte codes 0 to 255 are written, matching the <00> <FF> codespace below;
        // codes with neither an override nor existing text are left out.
        for (code in 0..255) {
          val text = mappings[code] ?: font.toUnicode(code)
          if (text != null) {
            val byteHex = StatelessActionDispatcher(27)
            // Each byte of the UTF-16BE text becomes hex through StatelessActionDispatcher(27), so
            // "A" becomes 0041.
            val bytesHex = text.toByteArray(Charsets.UTF_16BE).joinToString("") { byteHex.invoke(it) as CharSequence }
            val codeHex = code.toString(16).uppercase()
            lines.add("<" + codeHex.padStart(2, '0') + "> <" + bytesHex + ">")
          }
        }
        // The bfchar entries are split into blocks of at most 100 entries each.
        val cmap = "/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n1 begincodespacerange\n<00> <FF>\nendcodespacerange\n" +
          lines.chunked(100).joinToString("\n") { it.size.toString() + " beginbfchar\n" + it.joinToString("\n") + "\nendbfchar" } +
          "\nendcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n"
        // Only a font that already has a ToUnicode stream is rewritten; others are skipped.
        val stream = fontDictionary.getItem(COSName.TO_UNICODE) as? COSStream ?: continue
        // The stream is replaced and flate-compressed; the CMap text is plain ASCII, so ISO_8859_1
        // writes one byte per character.
        stream.createOutputStream(COSName.FLATE_DECODE).use { output ->
          output.write(cmap.toByteArray(Charsets.ISO_8859_1))
        }
      }
    }

    // Matches str's code points against isArr from start and returns the index just past the
    // match, or null. Whitespace in isArr is skipped before a visible code point, and whitespace
    // in str that does not match is ignored. Example: isArr "a b", start 0, str "ab": 'a' gives 1,
    // the space is skipped, 'b' gives 3.
    @JvmStatic
    fun lookupChar(isArr: IntArray, start: Int, str: String): Int? {
      var i = start
      for (codePoint in str.codePoints().toArray()) {
        if (i < isArr.size && codePoint == isArr[i]) {
          i++
        } else if (!Character.isWhitespace(codePoint)) {
          while (i < isArr.size && Character.isWhitespace(isArr[i])) {
            i++
          }
          if (i == isArr.size || codePoint != isArr[i]) {
            return null
          }
          i++
        }
      }
      return i
    }

    // Splits a string operand into codes with the font's own code reader, which may take one or
    // more bytes each, and appends one glyph per code with its current unicode text. A string
    // shown before any font is set adds nothing.
    @JvmStatic
    @Throws(IOException::class)
    fun decodeStringOperand(
      font: PDFont?,
      list: ArrayList<Glyph>,
      string: COSString
    ) {
      if (font == null) return
      ByteArrayInputStream(string.getBytes()).use { stream ->
        while (stream.available() > 0) {
          val code = font.readCode(stream)
          list.add(Glyph(font, code, font.toUnicode(code)))
        }
      }
    }

    // Null, empty or NUL-containing text all count as missing.
    @JvmStatic
    fun isEmptyText(glyph: Glyph): Boolean {
      val text = glyph.text
      return text == null || text.length == 0 || text.contains('\u0000')
    }

    // Overrides are keyed by the identity of the font dictionary, so two PDFont objects sharing
    // one dictionary also share overrides.
    @JvmStatic
    fun lookupOverride(overrides: IdentityHashMap<COSDictionary, MutableMap<Int, String>>, glyph: Glyph): String? =
      overrides[glyph.font.cosObject]?.get(glyph.code)

    /**
     * Shows the wait dialog in the current theme: [isDarkMode] picks a light cancel text on a dark
     * theme and a dark one on a light theme; the other values go to showWaitDialog as they are.
     */
    @JvmStatic
    fun J(
      activity: AppCompatActivity,
      isDarkMode: Boolean,
      progressColor: Int,
      cardColor: Int,
      messageText: String,
      messageTextColor: Int,
      cancelListener: CancelListener?
    ): ProgressDialogFragment = showWaitDialog(
      activity, progressColor, if (isDarkMode) android.graphics.Color.WHITE else android.graphics.Color.BLACK,
      cardColor, messageText, messageTextColor, cancelListener
    )

    // Shows the dialog at once with showNow, so its binding can be styled right away; if the
    // binding is null, every styling step is skipped. The cancel listener is stored on the
    // fragment before any styling.
    @JvmStatic
    fun showWaitDialog(
      activity: AppCompatActivity,
      progressColor: Int,
      cancelTextColor: Int,
      cardColor: Int,
      messageText: String,
      messageTextColor: Int,
      cancelListener: CancelListener?
    ): ProgressDialogFragment {
      val progressDialogFragment = ProgressDialogFragment()
      progressDialogFragment.showNow(activity.supportFragmentManager, "WaitProgressDialogFragment")
      // The fragment keeps the cancel listener in its unsaved state slot.
      progressDialogFragment.state = cancelListener
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        it.cancelButton.setTextColor(cancelTextColor)
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        // The cancel button stays hidden for the first 500 ms and is then shown, if the binding
        // still exists.
        ViewUtils.setVisibleOrGone(it.cancelButton, false)
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        it.cancelButton.postDelayed({
          (progressDialogFragment.binding as WaitDialogBinding?)?.let { shown ->
            ViewUtils.setVisibleOrGone(shown.cancelButton, true)
          }
        }, 500L)
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        it.card.setCardBackgroundColor(cardColor)
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        it.messageView.text = messageText
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        it.messageView.setTextColor(messageTextColor)
      }
      (progressDialogFragment.binding as WaitDialogBinding?)?.let {
        val progressBar = it.progressBar
        val tint = ColorStateList.valueOf(progressColor)
        progressBar.indeterminateTintList = tint
        progressBar.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
      }
      return progressDialogFragment
    }

    // Returns a reference to a published review package for the diary, or null when it has no
    // comments. A stored reference is reused when it is still in the index and either the caller
    // already knows it or it downloads cleanly. Otherwise the review is exported, checked and
    // published unless a package with the same reference already exists.
    @JvmStatic
    fun ensureReviewReference(
      diaryUuid: String,
      onDownloadApiPackage: ItemTransform,
      knownReferences: Set<String>
    ): String? {
      // A uuid with no diary row makes requireNotNull throw IllegalArgumentException.
      val diary = requireNotNull(
        DiaryRepository.queryByUuid(AppBridge.getDatabase().diaryDao(), diaryUuid).firstOrNull()
      )
      // Only the exact text "[]" means no comments.
      if (diary.commentsJson == "[]") {
        return null
      }
      val rootIndexFiles = CloudDriveManager.getRootIndexFiles()
      val storedRef = diary.commentsRef
      // Only a reference that still points to a published package counts
      val commentsRef = if (storedRef != null && !storedRef.startsWith("legacy:", false) &&
        rootIndexFiles.any { !it.isFolder && it.md5Checksum == storedRef }
      ) {
        storedRef
      } else {
        null
      }
      if (commentsRef != null) {
        if (knownReferences.contains(commentsRef)) {
          return commentsRef
        }
        var request: DownloadRequest? = null
        // A package exception leads to a fresh export below; any other failure propagates.
        try {
          request = downloadReviewPackage(diaryUuid, commentsRef, onDownloadApiPackage)
        } catch (e: DiaryReviewCloudPackageException) {
        }
        if (request != null) {
          // The download only proves the package is readable, so its temp file is removed at once.
          request.file.delete()
          return request.key
        }
      }
      onDownloadApiPackage.invoke()
      val prefix = CommentImageStore.reviewFileName(diaryUuid)
      var exportFile = CommentImageStore.exportReview(diaryUuid, null).file
      var md5 = h_2.u(exportFile.readBytes())
      // An export with the same hash as a package that just failed to download would reuse the
      // same reference, so it is exported again with a time one later; at Long.MAX_VALUE it uses
      // MAX_VALUE - 1 to avoid overflow.
      if (prefix + "-" + md5 == commentsRef) {
        exportFile = CommentImageStore.exportReview(
          diaryUuid,
          if (diary.metaUpdateTime == Long.MAX_VALUE) Long.MAX_VALUE - 1 else diary.metaUpdateTime + 1L
        ).file
        md5 = h_2.u(exportFile.readBytes())
      }
      // The export must carry every image it refers to before it is published.
      if (!verifyImages(exportFile, readReviewBundle(exportFile, diaryUuid))) {
        throw IllegalArgumentException("Review images are missing")
      }
      val reference = prefix + "-" + md5
      var existing: CloudFileItem? = null
      for (item in rootIndexFiles) {
        if (!item.isFolder && item.md5Checksum == reference) {
          existing = item
          break
        }
      }
      if (existing == null) {
        // The stored name is "C_", the review prefix, "_", a random UUID, "-" and the hash, while
        // the reference is passed separately.
        val published = CloudDriveManager.publishRootIndex(
          exportFile,
          "C_" + prefix + "_" + UUID.randomUUID() + "-" + md5,
          reference,
          ZipMimeType()
        )
        // Publishing counts only when the result is a file with a non-blank id and the expected
        // checksum; otherwise the method throws.
        if (!published.isFolder) {
          val id = published.id
          if (id != null && !id.isBlank() && published.md5Checksum == reference) {
            return reference
          }
        }
        throw IllegalStateException("Review publication was not confirmed")
      }
      return reference
    }

    // Checks a downloaded body against the item: its MD5 in hex must equal the part of md5Checksum
    // after the last '-', ignoring case. Example: "name-0a1b..." compares against "0a1b...". A
    // checksum without '-' is compared whole. A folder or an item without id throws
    // IllegalArgumentException.
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun verifyPackageChecksum(
      item: CloudFileItem,
      bytes: ByteArray
    ) {
      if (!item.isFolder) {
        val id = item.id
        if (id != null && !id.isBlank()) {
          val digest = MessageDigest.getInstance("MD5").digest(bytes)
          val hexFormat = CloudDispatchFunction(9)
          val actual = digest.joinToString("") { hexFormat.invoke(it) as CharSequence }
          // A missing checksum matches no digest.
          val md5Checksum = item.md5Checksum ?: ""
          if (!actual.equals(md5Checksum.substringAfterLast('-', md5Checksum), ignoreCase = true)) {
            throw DiaryReviewCloudPackageException()
          }
          // Zip archives start with "PK"
          if (bytes.size < 4 || bytes[0] != 80.toByte() || bytes[1] != 75.toByte()) {
            throw DiaryReviewCloudPackageException()
          }
          return
        }
      }
      throw IllegalArgumentException("Review candidate identity is missing")
    }

    // True for every byte except 0x80 to 0xBF, the UTF-8 continuation bytes, which are -128 to -65
    // as signed bytes.
    @JvmStatic
    fun isNotContinuationByte(b: Byte): Boolean {
      return b > -65
    }

    // Puts j in the high 32 bits and j2's low 32 bits below it, so packLongs(1, -1) gives
    // 0x1FFFFFFFF.
    @JvmStatic
    fun packLongs(j: Int, j2: Int): Long {
      return (j2.toLong() and 0xffffffffL) or (j.toLong() shl 32)
    }

    // Returns "0" for no context or no active network, "1" for network type 0 and "2" for type 1,
    // or "3" when a SIM is present, the permission is granted and mobile data reports enabled.
    // Other types also give "0".
    @JvmStatic
    fun getNetworkTypeCode(context: Context?): String {
      if (context != null) {
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null) {
          val type = activeNetworkInfo.type
          if (type == 0) {
            return "1"
          }
          if (type == 1) {
            try {
              val simPresent = 1 != (context.getSystemService("phone") as TelephonyManager).simState
              val canChangeNetwork = ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_NETWORK_STATE") == 0
              // getMobileDataEnabled is reached by reflection; any failure in the lookup, the cast
              // or a null result is passed to h_2.i and answered with "2".
              val getMobileDataEnabledMethod = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
              getMobileDataEnabledMethod.isAccessible = true
              val mobileDataEnabled = getMobileDataEnabledMethod.invoke(connectivityManager) as Boolean?
              if (simPresent && canChangeNetwork && mobileDataEnabled!!) {
                return "3"
              }
            } catch (e: Throwable) {
              h_2.i(e)
            }
            return "2"
          }
        }
      }
      return "0"
    }

    // Treats two X.500 names as equal when their RDNs pair up one to one through
    // isEquivalentSignature, in any order. A matched entry of the second name is set to null, so
    // each entry is used once and duplicates need duplicates.
    @JvmStatic
    fun isSameSignatureSet(first: CertificatePath, second: CertificatePath): Boolean {
      val firstEntries = first.getRDNs().clone()
      val secondEntries = arrayOf<SignedCertificate?>(*second.getRDNs())
      if (firstEntries.size == secondEntries.size) {
        // Names listed in opposite order are matched from the end
        val reversed = if (firstEntries[0].first != null && second.getRDNs()[0].first != null) {
          firstEntries[0].first.type != second.getRDNs()[0].first.type
        } else {
          false
        }
        for (i in firstEntries.indices) {
          val entry = firstEntries[i]
          if (reversed) {
            var index = secondEntries.size - 1
            while (true) {
              if (index < 0) {
                return false
              }
              val candidate = secondEntries[index]
              if (candidate != null && isEquivalentSignature(entry, candidate)) {
                secondEntries[index] = null
                break
              }
              index--
            }
          } else {
            var index = 0
            while (true) {
              if (index == secondEntries.size) {
                return false
              }
              val candidate = secondEntries[index]
              if (candidate != null && isEquivalentSignature(entry, candidate)) {
                secondEntries[index] = null
                break
              }
              index++
            }
          }
        }
        return true
      }
      return false
    }

    // Reports access to "advanced_analytics"; any exception counts as no access.
    @JvmStatic
    fun d(context: Context): Boolean {
      return try {
        PremiumManager.getInstance(context).checkFeatureAccess("advanced_analytics").hasAccess
      } catch (e: Exception) {
        false
      }
    }

    // True only when the current premium status is both activated and valid; exceptions give
    // false.
    @JvmStatic
    fun e(context: Context): Boolean {
      try {
        val value = PremiumManager.getInstance(context).premiumStatus.value
        if (value.isActivated && value.isValid()) {
          return true
        }
      } catch (e: Exception) {
      }
      return false
    }

    // Maps each feature to its access in list order, with duplicates collapsed into one key. If
    // the manager lookup or any check throws, every feature maps to false.
    @JvmStatic
    fun f(context: Context, features: List<String>): LinkedHashMap<String, Boolean> {
      try {
        val premiumManager = PremiumManager.getInstance(context)
        val linkedHashMap = LinkedHashMap<String, Boolean>(maxOf(features.size, 16))
        for (feature in features) {
          linkedHashMap[feature] = premiumManager.checkFeatureAccess(feature).hasAccess
        }
        return linkedHashMap
      } catch (e: Exception) {
        val linkedHashMap2 = LinkedHashMap<String, Boolean>(maxOf(features.size, 16))
        for (feature in features) {
          linkedHashMap2[feature] = false
        }
        return linkedHashMap2
      }
    }

    // Builds a comparator that tries the selectors in order; at least one is required.
    @JvmStatic
    fun compareBy(vararg selectors: (Any?) -> Any?): Comparator<Any?> {
      if (selectors.size <= 0) {
        throw IllegalArgumentException("Failed requirement.")
      }
      return Comparator { first, second -> compareBySelectors(first, second, *selectors) }
    }

    // Null sorts before any value, and the same object, including two nulls, compares equal.
    @JvmStatic
    fun compareNullable(first: Comparable<Any?>?, second: Comparable<Any?>?): Int {
      if (first === second) {
        return 0
      }
      if (first == null) {
        return -1
      }
      if (second == null) {
        return 1
      }
      return first.compareTo(second)
    }

    // The first selector whose keys differ decides; keys must be Comparable, and a key of any
    // other type makes the cast throw.
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun compareBySelectors(first: Any?, second: Any?, vararg selectors: (Any?) -> Any?): Int {
      if (selectors.size <= 0) {
        throw IllegalArgumentException("Failed requirement.")
      }
      for (selector in selectors) {
        val result = compareNullable(selector(first) as Comparable<Any?>?, selector(second) as Comparable<Any?>?)
        if (result != 0) {
          return result
        }
      }
      return 0
    }

    // Parses an ISO 8601 style date into XMPDateTimeImpl; each part is optional from the right.
    // Too-large numbers are clamped to their limit, while wrong separators or trailing characters
    // throw XMPException with code 5. Example: "2024-03-05T10:20:30.25+05:30".
    @JvmStatic
    @Throws(XMPException::class)
    fun parseIsoDate(text: String?): XMPDateTimeImpl {
      if (text == null || text.length == 0) {
        throw XMPException("Empty convert-string", 5)
      }
      val dateTime = XMPDateTimeImpl()
      if (text.length != 0) {
        val scanner = DateStringScanner()
        scanner.pos = 0
        scanner.str = text
        if (scanner.charAt(0) == '-') {
          scanner.skip()
        }
        val year = scanner.gatherInt(9999, "Invalid year in date string")
        if (scanner.hasNext() && scanner.current() != '-') {
          throw XMPException("Invalid date string, after year", 5)
        }
        // The year is stored as a non-negative value capped at 9999.
        dateTime.year = Math.min(Math.abs(if (scanner.charAt(0) == '-') -year else year), 9999)
        if (scanner.hasNext()) {
          scanner.skip()
          val month = scanner.gatherInt(12, "Invalid month in date string")
          if (scanner.hasNext() && scanner.current() != '-') {
            throw XMPException("Invalid date string, after month", 5)
          }
          // A month of 0, as in "2024-00", is raised to 1.
          if (month < 1) {
            dateTime.month = 1
          } else if (month > 12) {
            dateTime.month = 12
          } else {
            dateTime.month = month
          }
          if (scanner.hasNext()) {
            scanner.skip()
            val day = scanner.gatherInt(31, "Invalid day in date string")
            // The day may be followed only by 'T' before the time.
            if (scanner.hasNext() && scanner.current() != 'T') {
              throw XMPException("Invalid date string, after day", 5)
            }
            if (day < 1) {
              dateTime.day = 1
            } else if (day > 31) {
              dateTime.day = 31
            } else {
              dateTime.day = day
            }
            if (scanner.hasNext()) {
              scanner.skip()
              // The hour is capped at 23; a minute needs ':' and is capped at 59.
              dateTime.hour = Math.min(Math.abs(scanner.gatherInt(23, "Invalid hour in date string")), 23)
              if (scanner.hasNext()) {
                if (scanner.current() == ':') {
                  scanner.skip()
                  val minute = scanner.gatherInt(59, "Invalid minute in date string")
                  if (scanner.hasNext() && scanner.current() != ':' && scanner.current() != 'Z' && scanner.current() != '+' && scanner.current() != '-') {
                    throw XMPException("Invalid date string, after minute", 5)
                  }
                  dateTime.minute = Math.min(Math.abs(minute), 59)
                }
                if (scanner.hasNext()) {
                  if (scanner.hasNext() && scanner.current() == ':') {
                    scanner.skip()
                    val second = scanner.gatherInt(59, "Invalid whole seconds in date string")
                    if (scanner.hasNext() && scanner.current() != '.' && scanner.current() != 'Z' && scanner.current() != '+' && scanner.current() != '-') {
                      throw XMPException("Invalid date string, after whole seconds", 5)
                    }
                    dateTime.second = Math.min(Math.abs(second), 59)
                    if (scanner.current() == '.') {
                      scanner.skip()
                      val start = scanner.pos
                      var fraction = scanner.gatherInt(999999999, "Invalid fractional seconds in date string")
                      if (scanner.hasNext() && scanner.current() != 'Z' && scanner.current() != '+' && scanner.current() != '-') {
                        throw XMPException("Invalid date string, after fractional second", 5)
                      }
                      // Scale the fraction to nanoseconds
                      var digits = scanner.pos - start
                      // Example: ".25" reads 25 with 2 digits, and 7 multiplications give
                      // 250000000 nanoseconds.
                      while (digits > 9) {
                        fraction /= 10
                        digits--
                      }
                      while (digits < 9) {
                        fraction *= 10
                        digits++
                      }
                      dateTime.nanoSecond = fraction
                    }
                  } else if (scanner.current() != 'Z' && scanner.current() != '+' && scanner.current() != '-') {
                    throw XMPException("Invalid date string, after time", 5)
                  }
                  if (scanner.hasNext()) {
                    var zoneHour = 0
                    var zoneMinute = 0
                    val sign: Int
                    if (scanner.current() == 'Z') {
                      scanner.skip()
                      sign = 0
                    } else if (scanner.hasNext()) {
                      if (scanner.current() == '+') {
                        sign = 1
                      } else {
                        if (scanner.current() != '-') {
                          throw XMPException("Time zone must begin with 'Z', '+', or '-'", 5)
                        }
                        sign = -1
                      }
                      scanner.skip()
                      val hour = scanner.gatherInt(23, "Invalid time zone hour in date string")
                      if (scanner.hasNext()) {
                        if (scanner.current() != ':') {
                          throw XMPException("Invalid date string, after time zone hour", 5)
                        }
                        scanner.skip()
                        zoneMinute = scanner.gatherInt(59, "Invalid time zone minute in date string")
                      }
                      zoneHour = hour
                    } else {
                      sign = 0
                    }
                    // The offset is in milliseconds: "+05:30" gives 19800000, while 'Z' gives 0.
                    dateTime.timeZone = SimpleTimeZone((zoneMinute * 60000 + zoneHour * 3600000) * sign, "")
                    if (scanner.hasNext()) {
                      throw XMPException("Invalid date string, extra chars at end", 5)
                    }
                  }
                }
              }
            }
          }
        }
      }
      return dateTime
    }

    // Copies the mappings into a new table; keys and values are shared, not copied.
    @JvmStatic
    fun copyHashtable(hashtable: Hashtable<Any, Any>): Hashtable<Any, Any> {
      val copy = Hashtable<Any, Any>()
      val keys = hashtable.keys()
      while (keys.hasMoreElements()) {
        val key = keys.nextElement()
        copy[key] = hashtable[key]!!
      }
      return copy
    }

    // Passes the four values to ImageReader.newInstance as they are.
    @JvmStatic
    fun createImageReader(
      width: Int,
      height: Int,
      format: Int,
      maxImages: Int
    ): ImageReader {
      val imageReader: ImageReader = ImageReader.newInstance(width, height, format, maxImages)
      return imageReader
    }

    // Example: 5 with "width" gives "width value: 5"; a null label prints as "null".
    @JvmStatic
    fun describeValue(value: Any, str: String?): String {
      return "$str value: $value"
    }

    // Derives zip4j's AES key material with HMAC-SHA1, 1000 iterations per 20-byte block. Example:
    // for key and MAC lengths of 32 each, 66 bytes are needed, 4 blocks give 80 bytes and these
    // are cut to 66.
    @JvmStatic
    @Throws(ZipException::class)
    fun deriveAesKey(salt: ByteArray, password: CharArray, aesKeyStrength: AesKeyStrength, useUtf8: Boolean): ByteArray {
      val keyLength: Int = aesKeyStrength.getKeyLength()
      val macLength: Int = aesKeyStrength.getMacLength()
      val derivedLength = keyLength + macLength + 2
      val passwordBytes = Zip4jUtil.convertCharArrayToByteArray(password, useUtf8)
      val prf = Mac.getInstance("HmacSHA1")
      prf.init(SecretKeySpec(passwordBytes, "HmacSHA1"))
      val requestedLength: Int = if (derivedLength == 0) {
        prf.macLength
      } else {
        derivedLength
      }
      val blockLength: Int = prf.macLength
      val extraBlock = if (requestedLength % blockLength > 0) 1 else 0
      val blockCount = requestedLength / blockLength + extraBlock
      val lastBlockLength = requestedLength - (blockCount - 1) * blockLength
      var derived = ByteArray(blockCount * blockLength)
      var offset = 0
      // Each block XORs 1000 chained HMAC rounds over the salt and block index
      for (block in 1..blockCount) {
        val hashLength = prf.macLength
        val blockBytes = ByteArray(hashLength)
        var state = ByteArray(salt.size + 4)
        System.arraycopy(salt, 0, state, 0, salt.size)
        val length: Int = salt.size
        // The block number is appended to the salt as four big-endian bytes, starting at 1.
        state[length] = (block / 16777216).toByte()
        state[length + 1] = (block / 65536).toByte()
        state[length + 2] = (block / 256).toByte()
        state[length + 3] = block.toByte()
        for (iteration in 0 until 1000) {
          state = prf.doFinal(state)
          for (index in 0 until hashLength) {
            blockBytes[index] = (blockBytes[index].toInt() xor state[index].toInt()).toByte()
          }
        }
        System.arraycopy(blockBytes, 0, derived, offset, hashLength)
        offset += blockLength
      }
      // Only use the requested number of bytes - strip trailing bytes
      if (lastBlockLength < blockLength) {
        val trimmed = ByteArray(requestedLength)
        System.arraycopy(derived, 0, trimmed, 0, requestedLength)
        derived = trimmed
      }
      // The result must equal key length plus MAC length plus 2, or ZipException is thrown.
      if (derived.size != derivedLength) {
        val message = String.format("Derived Key invalid for Key Length [%d] MAC Length [%d]", keyLength, macLength)
        throw ZipException(message)
      }
      return derived
    }

    // Downloads the package named by one reference and returns the last one accepted, with its
    // temp file kept; a null reference returns null without any download. Returns null when every
    // candidate was skipped as unreadable. On any failure, the kept file is deleted before the
    // exception propagates.
    @JvmStatic
    fun downloadReviewPackage(
      diaryUuid: String,
      reviewFileChecksum: String?,
      onDownloadApiPackage: ItemTransform
    ): DownloadRequest? {
      if (reviewFileChecksum == null) {
        return null
      }
      var downloaded: DownloadRequest? = null
      try {
        downloadReviewPackages(
          diaryUuid,
          setOf(reviewFileChecksum),
          onDownloadApiPackage
        ) { request ->
          // Only the last accepted package is returned, so an earlier kept file is removed.
          downloaded?.file?.delete()
          downloaded = request
          true
        }
        return downloaded
      } catch (e: Throwable) {
        downloaded?.file?.delete()
        throw e
      }
    }

    // Hashes the public value, p and g with SHAKE256 into 20 bytes and prints them as
    // colon-separated lowercase hex pairs, 59 characters in all.
    @JvmStatic
    fun fingerprint(publicValue: BigInteger, params: DHParameters): String {
      val input = ByteArrays.concatenate(publicValue.toByteArray(), params.p.toByteArray(), params.g.toByteArray())
      val digest = SHAKEDigest(256)
      digest.update(input, 0, input.size)
      val hash = ByteArray(20)
      digest.doFinal(hash, 0, 20)
      val buffer = StringBuffer()
      for (i in 0 until 20) {
        if (i > 0) {
          buffer.append(":")
        }
        val hexDigits = "0123456789abcdef"
        buffer.append(hexDigits[(hash[i].toInt() ushr 4) and 0xf])
        buffer.append(hexDigits[hash[i].toInt() and 0xf])
      }
      return buffer.toString()
    }

    @JvmStatic
    @Throws(ZipException::class)
    fun expandAesKey(key: ByteArray, aesKeyStrength: AesKeyStrength): AESEngine {
      // zip4j's AESEngine builds the round keys (10, 12 or 14 rounds for 128, 192 or 256 bits)
      // from the first key-length bytes of the derived key.
      return AesCipherUtil.getAESEngine(key, aesKeyStrength)
    }

    // Example: 3 premium uses out of 12 give a premiumRatio of 0.25; zero total usage gives 0.0.
    // Any exception returns only an error entry.
    @JvmStatic
    fun s(featureName: String): Map<String, Any?> {
      try {
        val featureUsageMetrics = PremiumFeatureChecker.calculateFeatureUsageMetrics(featureName)
        return mapOf(
          Pair("totalUsage", featureUsageMetrics.totalUsage),
          Pair("premiumRatio", if (featureUsageMetrics.totalUsage > 0) featureUsageMetrics.premiumUsage.toDouble() / featureUsageMetrics.totalUsage else 0.0),
          Pair("sessionDuration", featureUsageMetrics.averageSessionDuration)
        )
      } catch (e: Exception) {
        return mapOf(Pair("error", "metrics_unavailable"))
      }
    }

    // Any exception returns isActive false with an error entry.
    @JvmStatic
    fun t(context: Context): Map<String, Any?> {
      try {
        val premiumInsights = PremiumManager.getInstance(context).getPremiumInsights()
        return mapOf(
          Pair("isActive", premiumInsights.isActive),
          Pair("subscriptionType", premiumInsights.subscriptionType.name),
          Pair("daysRemaining", premiumInsights.daysRemaining),
          Pair("featuresUnlocked", premiumInsights.featuresUnlocked)
        )
      } catch (e: Exception) {
        return mapOf(Pair("isActive", false), Pair("error", "validation_failed"))
      }
    }

    // Falls back to HTTP/1.1 when the parameter is unset; a stored value of another type makes the
    // cast throw.
    @JvmStatic
    fun getProtocolVersion(httpParams: HttpParams?): ProtocolVersion {
      AppContextProvider.checkNotNull(httpParams, "HTTP parameters")
      val parameter = httpParams!!.getParameter("http.protocol.version")
      if (parameter == null) {
        return HttpVersion.HTTP_1_1
      }
      return parameter as ProtocolVersion
    }

    // Requires each non-deleted comment with an image name to have a valid name and a non-empty,
    // non-directory entry of that name in the zip; comments without an image are ignored.
    @JvmStatic
    fun verifyImages(file: File, bundle: DiaryCommentBundle): Boolean {
      val zipArchive = ZipFile(file, null)
      val images = bundle.comments.filter { !it.isDeleted && it.imageName.length > 0 }
      for (image in images) {
        if (CommentImageStore.isValidImageName(image.imageName)) {
          val entry = zipArchive.getFileHeader(image.imageName)
          val attributeByte: Byte = entry?.externalFileAttributes?.getOrNull(3) ?: 0
          // Upper nibble of the attribute byte must be 0 or 0x80 (regular file)
          val fileType = attributeByte.toInt() and 0xf0
          if (entry != null && !entry.isDirectory && entry.uncompressedSize > 0L && (fileType == 0 || fileType == 128)) {
            continue
          }
        }
        return false
      }
      return true
    }

    // Reads the "ReviewContent" entry as strict UTF-8 and parses it with
    // CommentImageStore.parseBundle against the expected uuid, or null. Only decoding and JSON
    // errors become WrappedIllegalArgumentException, which downloadReviewPackages treats as an
    // unreadable package; a missing entry throws plain IllegalArgumentException.
    @JvmStatic
    fun readReviewBundle(
      file: File,
      expectedDiaryUuid: String?
    ): DiaryCommentBundle {
      CommentImageStore.validatePackage(file)
      val zipArchive = ZipFile(file, null)
      val entry = zipArchive.getFileHeader("ReviewContent")
        ?: throw IllegalArgumentException("ReviewContent is missing")

      val readBytes = zipArchive.getInputStream(entry).use { it.readBytes() }
      try {
        // A fresh decoder reports malformed bytes with a CharacterCodingException, an IOException,
        // instead of replacing them.
        val text = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(readBytes)).toString()
        return CommentImageStore.parseBundle(text, expectedDiaryUuid)
      } catch (e: IOException) {
        throw WrappedIllegalArgumentException(e)
      } catch (e: JsonDataException) {
        throw WrappedIllegalArgumentException(e)
      }
    }

    // Returns initial when no other values are given.
    @JvmStatic
    fun maxOfLongs(initial: Long, vararg others: Long): Long {
      var result = initial
      for (value in others) {
        result = Math.max(result, value)
      }
      return result
    }

    @JvmStatic
    fun y(context: Context, featureId: String): Boolean {
      try {
        val value = PremiumManager.getInstance(context).premiumStatus.value
        val result = PremiumFeatureChecker.performAdvancedFeatureCheck(featureId, value, null)
        // Allowed only with a validation score strictly above 0.7; errors deny.
        if (result.hasAccess && result.validationScore > 0.7) {
          return true
        }
      } catch (e: Exception) {
      }
      return false
    }

    // Writes i as four little-endian bytes and zeroes bytes 4 to 15, so bArr needs at least 16
    // bytes. Example: 0x01020304 gives 04 03 02 01.
    @JvmStatic
    fun writeLittleEndianInt(i: Int, bArr: ByteArray) {
      bArr[0] = i.toByte()
      bArr[1] = (i shr 8).toByte()
      bArr[2] = (i shr 16).toByte()
      bArr[3] = (i shr 24).toByte()
      for (index in 4..15) {
        bArr[index] = 0
      }
    }
  }
}

/**
 * Cursor over the date string that parseIsoDate reads: the current position, look-ahead and
 * whole numbers up to a maximum.
 */
private class DateStringScanner {
  var str: String = ""
  var pos: Int = 0

  /**
   * Past the end it returns NUL, which matches none of the separators that parseIsoDate checks
   * for.
   */
  fun charAt(index: Int): Char = if (index < str.length) str[index] else 0.toChar()

  fun hasNext(): Boolean = pos < str.length

  fun current(): Char = if (pos < str.length) str[pos] else 0.toChar()

  fun skip() {
    pos++
  }

  /** Reads the digits at the cursor; no digit at all throws with [errorMsg], a larger value gives [maxValue]. */
  @Throws(XMPException::class)
  fun gatherInt(maxValue: Int, errorMsg: String): Int {
    var value = 0
    var success = false
    var ch = current()
    while (ch in '0'..'9') {
      value = value * 10 + (ch - '0')
      success = true
      pos++
      ch = current()
    }
    if (!success) {
      throw XMPException(errorMsg, 5)
    }
    // Example: "13-" with a limit of 12 returns 12 and leaves the cursor on '-'.
    return if (value > maxValue) maxValue else if (value < 0) 0 else value
  }
}

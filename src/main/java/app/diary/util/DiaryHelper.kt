package app.diary.util

import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.io.File

/**
 * Diary media and UI helpers: live photo folders and their stills, permission and animation
 * checks, spans over a text range.
 */
object DiaryHelper {

    private val liveFolderPattern = Regex("Live_(0|[1-9][0-9]*)")
    private val stillNamePattern = Regex("still\\.[A-Za-z0-9]+")

    /** "Live_" plus a number without leading zeros: Live_0 and Live_12, not Live_01. */
    @JvmStatic
    fun isLiveFolderName(name: String): Boolean = liveFolderPattern.matches(name)

    /**
     * The picture that stands for a media entry: for a live photo folder the still its
     * manifest.json names ("still." plus alphanumerics), for anything else the file itself. A
     * folder whose manifest is missing or invalid is returned as it is.
     */
    @JvmStatic
    fun resolveStillFile(file: File): File {
        if (!file.isDirectory || !isLiveFolderName(file.name)) return file
        return try {
            val manifest = File(file, "manifest.json")
            if (manifest.length() !in 1L..65536L) return file
            val stillName = JSONObject(manifest.readText(Charsets.UTF_8)).getString("stillName")
            if (!stillNamePattern.matches(stillName)) return file
            val still = File(file, stillName)
            if (still.isFile) still else file
        } catch (e: Exception) {
            file
        }
    }

    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: List<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** False when the user turned animations off (animator duration scale 0). */
    @JvmStatic
    fun areAnimationsEnabled(view: View?): Boolean {
        if (!ValueAnimator.areAnimatorsEnabled()) return false
        val resolver = view?.context?.contentResolver ?: return true
        return Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f
    }

    /** text with each of spans set over start..end, replacing the spans of the same kind there. */
    @JvmStatic
    fun applySpanReplacing(text: CharSequence, spans: List<Any>, start: Int, end: Int): CharSequence {
        val result = SpannableString(text)
        for (span in spans) {
            result.getSpans(start, end, span.javaClass).forEach { result.removeSpan(it) }
            result.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    /**
     * Stores the challenge list [json] in the profile's head info, encrypted the way
     * ChallengeInfoListBean.generateChallengeInfoBeanByJson reads it back (AES/CBC, zero IV,
     * Base64). The first HeadInfo row is updated, or a row is inserted when the table is empty.
     */
    @JvmStatic
    fun storeEncryptedChallenge(json: String) {
        val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            javax.crypto.Cipher.ENCRYPT_MODE,
            javax.crypto.spec.SecretKeySpec("AES_KEY_16_BYTES".toByteArray(), "AES"),
            javax.crypto.spec.IvParameterSpec(ByteArray(cipher.blockSize))
        )
        val encrypted = android.util.Base64.encodeToString(cipher.doFinal(json.toByteArray()), android.util.Base64.DEFAULT)
        val dao = app.feature.AppBridge.getDatabase().challengeDao()
        val current = dao.getAll().firstOrNull()
        val now = System.currentTimeMillis()
        if (current != null) {
            dao.update(current.copy(challengeInfo = encrypted, lastUpdateTime = now))
        } else {
            dao.insert(app.diary.model.HeadInfo(null, "", "", true, encrypted, now))
        }
    }

    /**
     * Shows a stored diary in the editor: the diary's own text style (size, colour, alignment,
     * letter and line spacing, as DiaryDraftSaver.buildDiary stores them) goes into the view
     * model's state model, which the editor then uses, and the stored rich [content] is parsed into
     * the editor's items, with the diary's plain text as fallback when it yields nothing. A diary
     * opened for viewing ([isViewMode]) is parsed in preview mode. Without a colour of its own
     * (an empty globalTextColor) the theme's colour is used. In the photo-row mode ([imageRow]:
     * image mode setting 0) the diary's pictures and videos (picNames) that its text does not hold
     * fill the row under the text, as FileImportTask puts them there.
     */
    @JvmStatic
    fun convertDetailContent(
        diary: com.lp.diary.time.lock.database.table.Diary,
        content: String,
        viewModel: app.ad.DiaryEditorViewModel,
        editor: com.lp.diary.time.lock.feature.editor.view.RichTextEditorView,
        isViewMode: Boolean,
        imageRow: Boolean,
    ) {
        val state = viewModel.stateModel
        if (diary.globalTextSize > 0) state.textSize = diary.globalTextSize.toFloat()
        state.textColor = diary.globalTextColor.ifEmpty { null }
        state.alignment = diary.globalAlignGravity
        state.letterSpacing = diary.globalTextSpaceScale
        state.lineSpacing = diary.globalLineSpaceScale
        editor.textEditorStateModel = state
        editor.setPreviewMode(isViewMode)
        editor.parseHtml(content, editor.context, null, diary.smallContent, null)
        if (imageRow) {
            viewModel.attachedFiles.clear()
            val folder = app.diary.sync.LocalFileHelper.getDiaryDirectoryPath(diary.uuid, false)
            diary.picNames.split(",").filter { it.isNotEmpty() && !content.contains("\"$it\"") }.forEach { name ->
                val type = if (name.startsWith("Video")) com.lp.diary.time.lock.feature.editor.data.MediaType.VIDEO else com.lp.diary.time.lock.feature.editor.data.MediaType.IMG
                viewModel.attachedFiles.add(app.media.list.MediaListItem(type, File(folder, name).path, name, java.util.UUID.randomUUID().toString()))
            }
        }
    }
}

/*
 * Shows a themed screen where the user either picks a plain-text file to import or gets the
 * bundled import guide. A picked file goes to ThirdPartyImportFlowActivity with read permission.
 * The guide is read from a raw resource and published into the cache by writeImportGuideFile.
 * copyToSecureStorage then copies it into a document the user creates. onCreate must inflate
 * binding first, because getScreenInfo and applyThemeColors read its views. The companion provides
 * a scale-and-fade press animation.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import app.launch.BaseActivity
import com.lp.diary.time.lock.R
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import android.net.Uri
import app.callback2.PageLifecycleListener
import app.ui.insets.ScreenInfo
import kotlinx.coroutines.launch
import app.onboarding.PressFeedbackTouchListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ThirdPartyImportSourceActivity : BaseActivity() {
    /**
     * Lateinit and assigned in onCreate; reading it earlier, for example through getScreenInfo,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ThirdPartyImportSourceBinding
    @JvmField
    internal var pendingImport = false
    /**
     * Registered in a property initializer so the contract exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val filePicker =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri == null) {
                return@registerForActivityResult
            }
            startImportPreview(PendingImport.Source.ExternalFile(uri))
        }

    /** Saves the import guide into a text document the user creates (LambdaDispatcher tag 9, action 1). */
    val launcher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri: Uri? ->
            if (uri != null) lifecycleScope.launch { loadThirdPartyImport(uri) }
        }

    /** Opens the import preview for the picked file, which keeps read access to it. */
    private fun startImportPreview(source: PendingImport.Source) {
        // The uri travels as the intent data, and the grant flag passes this activity's content
        // permission on to the flow activity.
        when (source) {
            is PendingImport.Source.ExternalFile -> startActivity(
                Intent(this, ThirdPartyImportFlowActivity::class.java)
                    .setData(source.uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        }
    }

    override fun applyTheme(theme: ThemeColors) {
        applyThemeColors(theme)
    }

    override fun getScreenInfo(): ScreenInfo {
        // Prefers the theme held by ThemeTransitionManager when it is a ThemeColors and otherwise
        // falls back to ThemeManager's current theme.
        val theme = (ThemeTransitionManager.instance.currentTheme as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()
        return ScreenInfo(
            activity = this,
            rootView = binding.rootPage,
            contentPanel = binding.rootPage,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = !theme.isDarkMode
        )
    }

    fun applyThemeColors(theme: ThemeColors) {
        val baseColor = theme.baseColor
        binding.run {
            // Titles take textColor, descriptions take outlineColor, and badges and the rail text
            // take accentColor.
            rootPage.setBackgroundColor(baseColor)
            exportTitle.setTextColor(theme.textColor)
            exportDescription.setTextColor(theme.outlineColor)
            sourceTitle.setTextColor(theme.textColor)
            sourceDescription.setTextColor(theme.outlineColor)
            sourceBadge.setTextColor(theme.accentColor)
            stepTitle.setTextColor(theme.textColor)
            stepDescription.setTextColor(theme.outlineColor)
            guideBadge.setTextColor(theme.accentColor)
            buttonRailView.setTextColor(theme.accentColor)
            guideTitle.setTextColor(theme.textColor)
            guideDescription.setTextColor(theme.outlineColor)
            importTitle.setTextColor(theme.textColor)
            importDescription.setTextColor(theme.outlineColor)
            resultTitle.setTextColor(theme.textColor)
            resultDescription.setTextColor(theme.outlineColor)
            tipTitle.setTextColor(theme.textColor)
            tipDescription.setTextColor(theme.outlineColor)
            formatTitle.setTextColor(theme.textColor)
            formatDescription.setTextColor(theme.outlineColor)
            theme.applyToCard(sourceCard)
            theme.applyToCard(guideCard)
            theme.applyToCard(importCard)
            theme.applyToCard(noticeCard)
            theme.applyToCard(tipCard)
            // The import button is filled with accentColor, with rippleColor for its text and icon
            // and no outline; secondaryButton only gets the fill.
            importButton.backgroundTintList = ColorStateList.valueOf(theme.accentColor)
            importButton.setTextColor(theme.rippleColor)
            importButton.iconTint = ColorStateList.valueOf(theme.rippleColor)
            importButton.strokeWidth = 0
            secondaryButton.backgroundTintList = ColorStateList.valueOf(theme.accentColor)
        }
    }

    // Writes the bundled guide into the cache through a temporary file that is then renamed into place.
    fun writeImportGuideFile(): File {
        // Reads the whole resource as UTF-8 and re-encodes it, so the length check below compares
        // the same byte count that is written.
        val guideText = resources.openRawResource(R.raw.third_party_import_instruction)
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val guideBytes = guideText.toByteArray(Charsets.UTF_8)
        // An empty resource is an error rather than an empty guide.
        if (guideBytes.isEmpty()) {
            throw IOException("Conversion skill content is empty")
        }
        val directory = File(cacheDir, "third_party_import")
        // mkdirs is tried only when the directory is missing, so a false result means creation
        // failed.
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Unable to create conversion skill directory")
        }
        val target = File(directory, "diary-import-guide.txt")
        val temporary = File(directory, "diary-import-guide.txt.tmp")
        // A leftover .tmp from an interrupted earlier run must be deletable, otherwise the write
        // is refused.
        if (temporary.exists() && !temporary.delete()) {
            throw IOException("Unable to clear stale conversion skill file")
        }
        try {
            FileOutputStream(temporary).use { output ->
                output.write(guideBytes)
                // sync forces the bytes to storage before the rename, so the published name never
                // points at data that is still only buffered.
                output.fd.sync()
            }
            // The old target is removed first because File.renameTo is not guaranteed to replace
            // an existing file.
            if (target.exists() && !target.delete()) {
                throw IOException("Unable to replace conversion skill file")
            }
            if (!temporary.renameTo(target)) {
                throw IOException("Unable to publish conversion skill file")
            }
            // Checks the published file: for a 2048-byte guide the target must report length 2048,
            // otherwise it is deleted and the call fails.
            if (!target.isFile || target.length() != guideBytes.size.toLong()) {
                target.delete()
                throw IOException("Conversion skill file is incomplete")
            }
        } catch (error: Throwable) {
            // Any failure, including the IOExceptions thrown above, removes the temporary before
            // rethrowing, so the next call starts clean.
            temporary.delete()
            throw error
        }
        temporary.delete()
        return target
    }

    /** Writes the import guide into the document at [uri] the user chose; false when it failed. */
    fun copyToSecureStorage(uri: Uri): Boolean = try {
        // Rebuilds the cache copy on every call; an IOException from it is caught below and
        // reported as false.
        val guide = writeImportGuideFile()
        // Mode "wt" truncates the chosen document, so longer earlier content cannot remain after
        // the new guide; a null stream yields false.
        contentResolver.openOutputStream(uri, "wt")?.use { output ->
            guide.inputStream().use { it.copyTo(output) }
            true
        } ?: false
    } catch (error: Exception) {
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before anything else because the top bar setup, getScreenInfo and
        // applyThemeColors all read binding.
        binding = ThirdPartyImportSourceBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        binding.topBar.bindData(
            f.k(R.string.diary_lock_friend_detail_activity_title),
            false,
            object : PageLifecycleListener {
                override fun onStop() = finish()
                override fun onStart() {}
            },
            textColor = ThemeManager.getCurrentTheme().textColor,
            topBarBackColor = ThemeManager.getCurrentTheme().pressedColor
        )
        val pressListener = PressFeedbackTouchListener(this)
        binding.importButton.setOnTouchListener(pressListener)
        // The import button opens the system picker filtered to text/plain content.
        binding.importButton.setOnClickListener {
            filePicker.launch("text/plain")
        }
        // Asks whether to save the guide as a file (the document launcher) or share it.
        binding.secondaryButton.setOnClickListener(ThirdPartyImportSourceClickListener(this, 0))
        // Only contentStage is shown; the button controller and rail stay hidden.
        binding.buttonController.visibility = View.GONE
        binding.buttonRailView.visibility = View.GONE
        binding.contentStage.visibility = View.VISIBLE
        // Back press ends the activity directly instead of using the default handling.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            }
        )
        // Colours are applied last, after every view is bound, using ThemeManager's current theme.
        applyThemeColors(ThemeManager.getCurrentTheme())
    }

    companion object {
        /**
         * Shared by every call, so press and release ease along the same curve.
         */
        val pressInterpolator = PathInterpolator(0.23f, 1f, 0.32f, 1f)

        fun animatePress(
            view: View,
            pressed: Boolean
        ) {
            // Cancelling first stops a running press or release, so a quick release starts from
            // the view's current scale instead of competing with the old animation.
            view.animate().cancel()
            // A press scales to 0.97 and fades to 0.9 over 120 ms, so a 200 px wide view shrinks
            // to 194 px. A release returns both to 1 over 160 ms.
            view.animate()
                .scaleX(if (pressed) 0.97f else 1f)
                .scaleY(if (pressed) 0.97f else 1f)
                .alpha(if (pressed) 0.9f else 1f)
                .setDuration(if (pressed) 120L else 160L)
                .setInterpolator(pressInterpolator)
                .start()
        }
    }
}

/*
 * Hosts the notebook feature in a full-screen FrameLayout whose content is a NotebookHost built in
 * onCreate from the repository, a file resolver, layout options and a set of callbacks. The launch
 * intent picks the path: with "notebook_create_only" it opens the editor directly, and otherwise
 * it builds the host's own view from saved state. onSaveInstanceState writes the host's screen,
 * book, scroll, reader, editor and sort state under "notebook_screen_state", which onCreate reads
 * back. Export extras start PDF or video exports on the host's scope, both at creation and in
 * onNewIntent. onDestroy tears down the host's jobs, views and callbacks in turn.
 */
package com.lp.diary.time.lock.feature.notebook

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.media.session.a_2
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.launch.BaseActivity
import app.notebook.NotebookLabelResolver as ActivityCallback
import app.notebook.NotebookLeaveAction as BookCallback
import app.notebook.NotebookWorkEnqueuer as ContextCallback
import app.notebook.DiaryFileResolver
import app.notebook.NotebookItemActions as HostCallback
import books.IndexedCallback
import app.notebook.NotebookUtils
import app.notebook.RequestNotebookCreationRef as PageActions
import app.notebook.NotebookShelfState
import app.callbacks.BackPressCallback
import com.bumptech.glide.d_2
import com.lp.diary.time.lock.R
import files.DirectoryProvider
import app.imageutils.MediaUtils
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import locale.I18n
import notebook.Notebook
import notebook.NotebookCallbacks
import app.feature.AppBridge
import render.PageSource
import kotlinx.coroutines.Job
import app.theme.transition.ThemeTransitionManager
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.notebook.ui.ExportBookAction
import app.notebook.ui.ExportFileCoroutine
import app.notebook.ui.NotebookHost
import app.notebook.ui.PageLayoutOptions
import app.notebook.ui.PaperRenderer

class NotebookActivity : BaseActivity() {
    /**
     * Theme changes passed to this override are ignored; colors are read only once, in onCreate.
     */
    override fun applyTheme(theme: ThemeColors) {
    }

    /**
     * Registered on the database invalidation tracker in onCreate and removed in onDestroy; it
     * watches the "NoteBookSettings" table.
     */
    val settingsReceiver : NotebookTablesObserver =
        NotebookTablesObserver(this, arrayOf("NoteBookSettings")
        )
    /**
     * Stays null if setup throws before the host is assigned; every later use goes through a safe
     * call, so lifecycle callbacks then do nothing.
     */
    var screen: NotebookHost? = null
    /**
     * False until the first onResume finishes, so the resume that follows creation does not
     * trigger a refresh.
     */
    var hasResumed = false
    /**
     * Assigned in onCreate before any other use; onConfigurationChanged would throw if it ran
     * earlier.
     */
    lateinit var root: FrameLayout
    var task: Job? = null

    /**
     * Shown when setup fails; dismissing the dialog finishes the activity, so the user is not left
     * on an empty root.
     */
    fun showWarningDialog() {
        var isDark = false
        val message = getString(R.string.warning)
        val description = getString(R.string.notebook_file_corrupted_msg)
        try {
            // The transition manager's theme takes precedence; if it has none, the default theme
            // is used, and any exception leaves the light styling.
            val theme = ThemeTransitionManager.getCurrentTheme() ?: ThemeManager.defaultTheme()
            isDark = theme.isDarkMode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        PaperRenderer.showMessageDialog(this, message, "", description, isDark, "warning")
            .setOnDismissListener { finish() }
    }



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Insets are dispatched again so the padding set by applyWindowInsetsPadding is recomputed
        // for the new size or orientation.
        ViewCompat.requestApplyInsets(root)
        root.requestLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to light mode if reading the theme throws.
        val isDark =
            try {
                ThemeManager.getCurrentTheme().isDarkMode
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

        d_2.makeWindowEdgeToEdge(window, isDark, true)

        root =
            FrameLayout(this).apply {
                // This background shows before any content is added and stays visible if setup
                // fails.
                setBackgroundColor(if (isDark) 0xFF181714.toInt() else 0xFFFFFFFF.toInt())
            }
        setContentViewWithoutPadding(root)
        MediaUtils.applyWindowInsetsPadding(root)

        // The same PageSource instance is passed twice to the host builder below.
        val pal = PageSource(6)
        val appContext = applicationContext
        // Uses the first configured locale's language tag, normalized, for the layout options.
        val language = I18n.normalizeLanguage(resources.configuration.locales.get(0).toLanguageTag())

        // Any exception while building the host or its view lands in the catch, which shows the
        // corruption warning.
        try {
            val currentBook = NotebookUtils.repository()
            val fileResolver =
                DiaryFileResolver(
                    DirectoryProvider(1)
                )
            val isDark =
                try {
                    ThemeManager.getCurrentTheme().isDarkMode
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }

            val layoutOptions =
                PageLayoutOptions(
                    language,
                    ActivityCallback(this, 0),
                    ContextCallback(appContext, 0),
                    isDark,
                    ContextCallback(appContext, 1),
                    PageActions(0),
                    DirectoryProvider(2),
                )

            val shelfCache = NotebookShelfState.createShelfCache(this)

            screen =
                a_2
                    .h(this,
                        currentBook,
                        fileResolver,
                        layoutOptions,
                        NotebookCallbacks(
                            ActivityCallback(this, 1),
                            HostCallback(this, 0),
                            BookCallback(this, 0),
                            HostCallback(this, 1),
                            HostCallback(this, 2),
                            IndexedCallback(2, null),
                        ),pal,pal,shelfCache
                    )

            // Create-only launches open the editor with no notebook and restore only the EDITOR
            // sub-bundle, and the host's container becomes the content. Otherwise createView
            // receives the whole saved screen state and the saved screen id.
            val v: View =
                if (intent.getBooleanExtra("notebook_create_only", false)) {
                    val host = screen!!
                    host.openEditor(
                        null,
                        state = savedInstanceState?.getBundle("notebook_screen_state")?.getBundle("EDITOR"),
                        onSaved = { HostCallback(this, 3).invoke(it) },
                        onClose = BookCallback(this, 1),
                    )
                    host.container
                } else {
                    screen!!.createView(savedInstanceState?.getBundle("notebook_screen_state"), savedInstanceState?.getString("notebook_screen_id"))
                }

            // -1 is MATCH_PARENT, so the view fills the root in both dimensions.
            root.addView(v, FrameLayout.LayoutParams(-1, -1))

            val pdfPath = intent.getStringExtra("notebook_pdf_book")
            if (pdfPath != null) {
                // launch returns at once; the export runs on the host's scope, which onDestroy
                // cancels.
                screen?.let { host -> host.scope.launch { ExportBookAction(host, pdfPath).run() } }
                intent.removeExtra("notebook_pdf_book")
            }
            val videoPath = intent.getStringExtra("notebook_video_book")
            if (videoPath != null) {
                screen?.let { host -> host.scope.launch { ExportFileCoroutine(host, videoPath).run() } }
                intent.removeExtra("notebook_video_book")
            }
        } catch (e: Exception) {
            showWarningDialog()
        }
        // Listen for settings changes while the activity is alive.
        AppBridge.getDatabase().invalidationTracker.addObserver(settingsReceiver)
        // Bound to this lifecycle owner, so the dispatcher drops the callback when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(2, this))
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy. Cancelling the host scope last also stops any
        // export coroutines launched on it.
        AppBridge.getDatabase().invalidationTracker.removeObserver(settingsReceiver)
        screen?.let { host ->
            host.confirmDialog?.dismiss()
            host.coverTransition?.detach()
            host.coverTransition = null
            host.shelfView?.let { shelf ->
                shelf.touchHelper.attachToRecyclerView(null)
                shelf.scope.cancel()
            }
            host.reader?.release()
            host.loadJob?.cancel()
            host.activity.application.unregisterComponentCallbacks(host.componentCallbacks)
            host.scope.cancel()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved only while the host shows "reader"; the value is the host's locale, which onCreate
        // passes back as createView's second argument.
        outState.putString("notebook_screen_id",
            screen?.takeIf { it.screen == "reader" }
                ?.locale)
        val s = screen
        outState.putBundle("notebook_screen_state", if (s == null) null else Bundle().apply {
            putString("SCREEN", s.screen)
            // The book id is chosen by screen: the current book's id for "editor", the locale for
            // "reader", and null otherwise.
            val bookId = when (s.screen) {
                "editor" -> s.currentBook?.id
                "reader" -> s.locale
                else -> null
            }
            putString("BOOK", bookId)
            // Prefer the live shelf's scroll state; fall back to the stored one.
            putParcelable("SCROLL", s.shelfView?.layoutManager?.onSaveInstanceState() ?: s.scrollState)
            // If a reader and an editor both exist, the editor branch writes CLOSED, DETAILS and
            // READER afterwards, so its values replace the reader's.
            s.reader?.let {
                putBundle("READER", it.saveState())
                putBoolean("CLOSED", it.coverShown)
                putBoolean("DETAILS", it.getHasCoverDetails())
            }
            s.editor?.let { ed ->
                putBundle("EDITOR", Bundle().apply {
                    putString("NAME", ed.nameInput.text.toString())
                    putString("COLORWAY", ed.coverOptions.colorway)
                    putString("IMPRINT", ed.coverOptions.imprint)
                    putString("INK", ed.coverOptions.ink)
                    putString("COIN", ed.coverOptions.coin)
                    putString("COIN_COLOR", ed.coverOptions.coinColor)
                    putString("STITCH", ed.coverOptions.stitchColor)
                    putInt("YEAR", ed.coverOptions.imprintYear)
                    putString("PAGES", ed.pageOptions.toJson().toString())
                    putInt("TAB", ed.tab)
                    putInt("EXPANDED", ed.expandedTab)
                    putBoolean("INK_SELECTED", ed.inkSelected)
                    putBoolean("STITCH_SELECTED", ed.stitchSelected)
                    putBoolean("COIN_COLOR_SELECTED", ed.coinColorSelected)
                    putInt("SCROLL", ed.scrollView.scrollY)
                })
                putBoolean("RETURN_TO_READER", s.openingReader)
                putBoolean("CLOSED", s.openingAnimated)
                putBoolean("DETAILS", s.editorAnimated)
                putBundle("READER", s.savedBundle)
            }
            if (s.sorted) {
                // Both id lists are kept only when sorted, for example shown [b, a] against
                // original [a, b].
                putStringArrayList("SORT_ORDER", s.shownItems.mapTo(ArrayList()) { it.id })
                putStringArrayList("SORT_ORIGINAL", s.allItems.mapTo(ArrayList()) { it.id })
            }
        })
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // Media stops while the activity is paused, and onResume starts it again.
        screen?.reader?.setMediaPlaybackActive(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        screen?.reader?.setMediaPlaybackActive(true)
        // Refresh on re-entry, unless the activity only creates a notebook.
        if (hasResumed && !intent.getBooleanExtra("notebook_create_only", false)) {
            screen?.refresh()
        }
        hasResumed = true
    }

    override fun onNewIntent(intent: Intent) {
        // This does not call setIntent, so getIntent still returns the launch intent, and its
        // create-only flag still governs onResume.
        super.onNewIntent(intent)
        val pdfPath = intent.getStringExtra("notebook_pdf_book")
        if (pdfPath != null) {
            screen?.let { host -> host.scope.launch { ExportBookAction(host, pdfPath).run() } }
        }
        val videoPath = intent.getStringExtra("notebook_video_book")
        if (videoPath != null) {
            screen?.let { host -> host.scope.launch { ExportFileCoroutine(host, videoPath).run() } }
        }
    }

    /** Opens the Quick Add page for [notebook]. */
    fun openQuickAdd(notebook: Notebook, manageAddOnly: Boolean) {
        // Playback is paused before the Quick Add screen opens; onResume turns it back on when the
        // user returns.
        screen?.reader?.setMediaPlaybackActive(false)
        startActivity(Intent(this, NotebookQuickAddActivity::class.java)
            .putExtra("quick_add_notebook_id", notebook.id)
            .putExtra("quick_add_notebook_name", notebook.name)
            .putExtra("notebook_manage_add_only", manageAddOnly))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

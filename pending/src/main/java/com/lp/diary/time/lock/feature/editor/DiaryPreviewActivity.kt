/*
 * Shows a diary note in a preview screen built on the editor layout. onCreate inflates the
 * binding, gets the view model and publishes it in the shared EditorStateHolder. It then reads the
 * note id from the intent and wires the observer, click listeners and controllers. The controllers
 * are lazy and read binding and viewModel, so both must be assigned before any controller is first
 * touched. Launcher starts the screen with the note id as an extra.
 */
package com.lp.diary.time.lock.feature.editor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.l_2
import app.theme.ThemeManager
import app.launch.BaseActivity
import app.theme.ThemeColors
import compat.WindowFitHelper
import databinding.DiaryEditorBinding
import editing.EditorState
import editing.EditorStateHolder
import app.ad.DiaryEditorViewModel
import editorscreen.PreviewActionClickListener
import editorscreen.PreviewClickAction
import editorscreen.PreviewClickListener
import editorscreen.PreviewNoteObserver
import editorscreen.PreviewRunnable
import editorui.EditorController
import editorui.EditorUiHelper
import editorui.PopController
import editorui.PopOutInfoGetter
import editorui.SaveController
import editorui.ToolbarController
import app.util5.AppUtils.Companion as ViewUtils

class DiaryPreviewActivity : BaseActivity() {

    /**
     * Stays -1 when the intent carries no "note_id" extra.
     */
    private var noteId: Int = -1
    private lateinit var binding: DiaryEditorBinding
    private lateinit var viewModel: DiaryEditorViewModel
    private val coroutineScope = l_2.e()
    private val helper = EditorUiHelper()

    /**
     * Built on first access; toolbarController and popController both force it. Touching it before
     * binding and viewModel are assigned throws, because both are lateinit.
     */
    private val editorController by lazy {
        EditorController(coroutineScope, binding.editContent, this, viewModel)
    }

    private val toolbarController by lazy {
        ToolbarController(coroutineScope, binding, activityContext() as BaseActivity, editorController)
    }

    private val saveController by lazy {
        SaveController(activityContext() as AppCompatActivity, coroutineScope, binding)
    }

    private val popController by lazy {
        PopController(binding, null, editorController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        helper.setupWindow(activityContext() as AppCompatActivity, true)
        WindowFitHelper.setDecorFits(window, false)

        binding = DiaryEditorBinding.inflate(LayoutInflater.from(this))
        viewModel = ViewModelProvider(this)[DiaryEditorViewModel::class.java]

        setContentView(binding.root)
        // Replaces the process-wide editor state with one tied to this screen's view model before
        // any listener or controller can read it.
        EditorStateHolder.current = EditorState(viewModel, false)
        initIntent()

        viewModel.noteLiveData.observe(this, PreviewNoteObserver(this))

        binding.headerButton.setOnClickListener(PreviewClickListener(this))
        // First access of saveController, so it is constructed here with the already inflated
        // binding.
        saveController.setup()
        helper.setupBackground(activityContext() as AppCompatActivity, binding, binding.bgView, viewModel)
        helper.setupPopLayer(this, binding, binding.popLayer, viewModel)
        binding.actionButton.setOnClickListener(PreviewActionClickListener(0, this))
        ViewUtils.setOnClick(binding.extraButton, PreviewClickAction(this))
        toolbarController.bind(this, binding.editContent, viewModel)
        // Forces popController, which in turn forces editorController unless toolbarController
        // already created it.
        popController.binding.editContent.setOutInfoGetter(PopOutInfoGetter(popController))

        (binding.bottomLayout.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = ViewUtils.dpToPx(0)

        // Queued on the root view, so it runs on the main thread after onCreate returns rather
        // than during it.
        binding.root.post(PreviewRunnable(this, 0))

        // The current theme must be a ThemeColors here; any other theme makes this cast throw.
        val theme = ThemeManager.instance.currentTheme() as ThemeColors
        binding.saveBg.setCardBackgroundColor(theme.accentColor)
        // The card is tinted before being hidden, so it already has the accent color if it is
        // shown again later.
        ViewUtils.setGone(binding.saveBg)
        ViewUtils.setGone(binding.inputToolBar)
    }

    private fun initIntent() {
        // The key must match the one Launcher puts in the intent.
        noteId = intent.getIntExtra("note_id", -1)
    }

    override fun applyTheme(appTheme: ThemeColors) {
        if (appTheme is ThemeColors) {
            binding.titleText.setTextColor(appTheme.textColor)
        }
    }


    object Launcher {
        @JvmStatic
        fun start(activity: FragmentActivity, noteId: Int, clickView: View) {
            val intent = Intent()
            DiaryPreviewActivity()
            intent.setClass(activity, DiaryPreviewActivity::class.java)
            // The id is read back in initIntent under the same key.
            intent.putExtra("note_id", noteId)
            activity.startActivity(intent)
        }

    }

    override fun onBackPressed() {
        // Passing 0 for both animations closes the screen without a transition, and finish is
        // called directly instead of the default back handling.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()

    }

}

/*
 * Shows the voice-recording panel and turns its button taps into recording actions sent through a
 * ResultCallback. The binding is inflated and looked up by hand, then initBinding attaches
 * debounced click handlers. Those handlers share the isRecording flag, and the record, pause and
 * save-confirm paths each flip it. setup must run before any tap, because every handler reads
 * resultCallback. pauseRecord stops the tick timer on the UI side and sends a RecordService intent
 * to pause the recorder itself.
 */
package com.lp.diary.time.lock.feature.panel.sound

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import ui.base.BindingConstraintLayout
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.R
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordService
import app.common.util.CollectionUtils
import app.databinding.SoundRecordBinding
import dialog.DialogFactory
import app.media.AppHolder
import java.util.UUID
import panel.ActionType
import app.panel.ResultCallback
import app.theme.ThemeManager
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible

class SoundRecordView(context: Context, attrs: AttributeSet) : BindingConstraintLayout<SoundRecordBinding>(context, attrs, null) {
    private val mainHandler = ThreadUtils.getMainHandler()
    //录音计时器
    var recordTimer: RecordTimer? = null
    /**
     * Assigned only by setup; a tap before setup throws UninitializedPropertyAccessException,
     * because Kotlin checks lateinit properties on read.
     */
    lateinit var resultCallback: ResultCallback
    private val lifecycleHolder = MutableLiveData<Any?>()
    private val tag: String = UUID.randomUUID().toString()
    /**
     * Set only when the record button stops a recording; the save paths show their own wait dialog
     * without keeping a reference.
     */
    var progressDialog: WaitProgressDialogFragment? = null
    /**
     * Shared by the record, pause and save handlers. Pausing also clears it, so after a pause the
     * next record-button tap dispatches SOUND with true rather than stopping.
     */
    var isRecording = false
    /**
     * Built on the first save tap made while recording, then reused for every later one.
     */
    var dialogHelper : DialogHelper? = null

    override fun getViewBinding(): SoundRecordBinding {
        // Inflated with attachToRoot false and added by hand, so the returned view is the inflated
        // root rather than this layout.
        val view = LayoutInflater.from(context).inflate(2131558645, this, false)
        addView(view)
        // Id of the view being looked up, reported if it is missing
        var id = 2131361993
        // Each lookup ends in ?: return@run, so the first missing view leaves the block with id
        // still holding that view's id. Control then falls through to the throw below.
        run {
            val backButton = D1_2.n<MaterialCardView>(id, view) ?: return@run
            id = 2131362011
            val saveButton = D1_2.n<FrameLayout>(id, view) ?: return@run
            id = 2131362061
            val pauseButton = D1_2.n<FrameLayout>(id, view) ?: return@run
            id = 2131362084
            val recordButton = D1_2.n<FrameLayout>(id, view) ?: return@run
            id = 2131362139
            val cardView = D1_2.n<MaterialCardView>(id, view) ?: return@run
            id = 2131362389
            val durationText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131362398
            val subtitleText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131362661
            val iconView = D1_2.n<ImageView>(id, view) ?: return@run
            id = 2131362978
            val indicatorLayout = D1_2.n<ConstraintLayout>(id, view) ?: return@run
            id = 2131363244
            D1_2.n<ImageView>(id, view) ?: return@run
            id = 2131363248
            val counterText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363734
            val hintText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363735
            val timerText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363749
            val statusText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363750
            val labelText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363757
            val titleText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363758
            D1_2.n<LinearLayout>(id, view) ?: return@run
            id = 2131363760
            val noteText = D1_2.n<TextView>(id, view) ?: return@run
            id = 2131363761
            val infoText = D1_2.n<TextView>(id, view) ?: return@run
            // Reached only when every lookup succeeded; the arguments must follow the binding
            // constructor's parameter order.
            return SoundRecordBinding(
                view as ConstraintLayout, backButton, saveButton, pauseButton, recordButton,
                cardView, durationText, subtitleText, iconView, indicatorLayout, counterText,
                hintText, timerText, statusText, labelText, titleText, noteText, infoText
            )
        }
        // getResourceName turns the numeric id into a readable name for the error; it throws
        // Resources.NotFoundException if the id is not a known resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun setup(callback: ResultCallback) {
        resultCallback = callback
    }

    /**
     * Handlers are attached only if mViewBinding is non-null; with no binding the buttons stay
     * inert.
     */
    override fun initBinding() {
        super.initBinding()

        mViewBinding?.let { binding ->
            binding.recordButton.setDebouncedClickListener(2000L) {
                // While recording, this dispatches SOUND false and shows a wait dialog; otherwise
                // it dispatches SOUND true. Either way the flag is flipped afterwards, so false
                // becomes true on start and true becomes false on stop.
                if (isRecording) {
                    //开始停止录音
                    resultCallback.dispatchAction(ActionType.SOUND, false)
                    progressDialog = WaitProgressDialogFragment.newInstance(60).also { dialog ->
                        dialog.show(resultCallback.getFragmentManager(), "progress")
                    }
                } else {
                    //开启录音
                    resultCallback.dispatchAction(ActionType.SOUND, true)
                }
                isRecording = !isRecording

            }
        }

        mViewBinding?.let { binding ->
            binding.pauseButton.setDebouncedClickListener(1000L) {
                // Recording: pauseRecord swaps the icon and halts the timer. Not recording: only
                // the start icon is restored here, and any further resume work is left to whoever
                // receives the dispatch below.
                if (isRecording) {
                    pauseRecord()
                } else {
                    mViewBinding?.let { CollectionUtils.setImageResource(it.iconView, R.drawable.icon_record_start) }
                }
                isRecording = !isRecording
                // Sends the flipped flag, so true means resume and false means pause. For example,
                // a tap while recording pauses and then dispatches SOUND_PAUSE with false.
                resultCallback.dispatchAction(ActionType.SOUND_PAUSE, isRecording)
            }
        }

        mViewBinding?.let { binding ->
            binding.backButton.setDebouncedClickListener(500L) { }
        }

        mViewBinding?.let { binding ->
            binding.saveButton.setDebouncedClickListener(2000L) {
                // 判断是否在录音，如果录音则提示 用户是否继续保存
                if (isRecording) {
                    // The confirm lambda reads dialogHelper only when it is clicked, which is
                    // after this assignment, so the !! there finds the helper already set.
                    if (dialogHelper == null) {
                        dialogHelper = DialogFactory.withTwoButtons(context, 0, 0,
                            context.getString(R.string.stop_record),
                            context.getString(R.string.stop_record_tip),
                            context.getString(R.string.go_to_stop),
                            null,
                            {
                                dialogHelper!!.dismiss()
                                WaitProgressDialogFragment.newInstance(60)
                                    .show(resultCallback.getFragmentManager(), "progress")
                                //开始停止录音
                                resultCallback.dispatchAction(ActionType.SOUND, false)
                                // Clears the flag as the record button's stop path does, so the
                                // next save tap goes straight to TOOL_SEND_RECORD.
                                isRecording = !isRecording
                            },
                            null,
                            null
                        )
                    }

                    dialogHelper!!.show()
                } else {
                    // Not recording: shows a wait dialog and asks for the finished recording to be
                    // sent, with no payload.
                    WaitProgressDialogFragment.newInstance(180)
                        .show(resultCallback.getFragmentManager(), "progress")
                    resultCallback.dispatchAction(ActionType.TOOL_SEND_RECORD, null)
                }
            }
        }

        //适配夜间模式
        if (ThemeManager.getCurrentTheme().isDarkMode) {
            // Runs only in dark mode; in light mode the colors from the layout stay as they are.
            mViewBinding?.let { it.cardView.setCardBackgroundColor(ThemeManager.getCurrentTheme().cardColor) }
            mViewBinding?.let { it.titleText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.hintText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.timerText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.durationText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.statusText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.labelText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.subtitleText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.noteText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.infoText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
            mViewBinding?.let { it.counterText.setTextColor(ThemeManager.getCurrentTheme().textColor) }
        }
    }

    /**
     * setGone also removes the indicator from layout, so neighbouring views can shift into its
     * space.
     */
    fun setIndicatorVisible(isVisible: Boolean) {
        if (isVisible) {
            mViewBinding?.let { it.indicatorLayout.setVisible() }
        } else {
            mViewBinding?.let { it.indicatorLayout.setGone() }
        }
    }

    /**
     * Swaps the icon, stops the tick timer, then asks RecordService to pause. The view's
     * isRecording flag is left to the caller.
     */
    fun pauseRecord() {
        Log.i("SoundRecordView", "${Thread.currentThread().name}:pauseRecord")
        mViewBinding?.let { CollectionUtils.setImageResource(it.iconView, R.drawable.icon_record_pause) }
        //停止计时器
        recordTimer?.let { timer ->
            timer.running = false
            val tickRunnable = timer.tickRunnable
            // Removing the pending tick stops further timer updates; this is skipped if the timer
            // has no runnable or no handler.
            if (tickRunnable != null) {
                timer.handler?.removeCallbacks(tickRunnable)
            }
        }

        //暂停录音
        AppHolder.getInstance().application?.run {
            val pauseIntent =
                Intent(this, RecordService::class.java)
                pauseIntent.putExtra("action_type", 4)
                this.startService(pauseIntent)
        }
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }
}

package app.panel

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.ui.dialog.BaseBindingDialogFragment
import app.core.bridge.TaggedHolder
import app.databinding.FragmentSoundRecordBinding
import app.listener.SoundResultListener
import panel.ActionType
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView

/**
 * Hosts one SoundRecordView. The action handler sets limitReached once a recording reaches one
 * minute; it is checked again on resume and before a paused recording resumes.
 */
class SoundRecordFragment : BaseBindingDialogFragment<FragmentSoundRecordBinding>() {
    var resultListener: SoundResultListener? = null
    var limitReached = false

    override fun createBinding(): FragmentSoundRecordBinding {
        val view = this.layoutInflater.inflate(2131558791, null, false)
        // A missing child view throws here rather than building a binding with a null view.
        val soundRecordView = D1_2.n(2131363494, view) as SoundRecordView?
        if (soundRecordView == null) {
            val resourceName = view.resources.getResourceName(2131363494)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return FragmentSoundRecordBinding(view as FrameLayout, soundRecordView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding
        if (binding != null) {
            // Tag 21 wraps this fragment so the action handler can cast the holder target back to
            // SoundRecordFragment.
            binding.soundRecordView.setup(TaggedHolder(21, this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Stay locked while the recording limit is reached, unless the native check passes
        if (this.limitReached) {
            val calibrated = ErrorReporter.getInstance().shouldBypassInit() && NativeLib.calibrateSoundLevel()
            if (!calibrated) {
                val binding2 = this.binding
                if (binding2 != null) {
                    binding2.soundRecordView.setIndicatorVisible(true)
                }
                return
            }
        }
        // A passing check clears the lock, so later resumes skip the locked branch. The indicator
        // is hidden in both cases.
        if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.calibrateSoundLevel()) {
            this.limitReached = false
        }
        val binding3 = this.binding
        if (binding3 != null) {
            binding3.soundRecordView.setIndicatorVisible(false)
        }
    }

    fun hasToolbar() = false

    /**
     * The recorder panel's actions (through its ResultCallback, the TaggedHolder of tag 21):
     * SOUND true starts recording (asking for the microphone first), SOUND false and
     * TOOL_SEND_RECORD stop it so that the file is written and handed on, SOUND_PAUSE true resumes;
     * a pause (false) the panel has already sent to the recorder itself.
     */
    fun onRecordAction(type: ActionType, value: Any?) {
        val recordView = this.binding?.soundRecordView ?: return
        val button = recordView.mViewBinding?.recordButton ?: return
        when (type) {
            ActionType.SOUND -> SoundRecordActionHandler(recordView, if (value == true) 1 else 0).invoke(button)
            ActionType.SOUND_PAUSE -> if (value == true) SoundRecordActionHandler(recordView, 1).invoke(button)
            ActionType.TOOL_SEND_RECORD -> SoundRecordActionHandler(recordView, 0).invoke(button)
        }
    }
}

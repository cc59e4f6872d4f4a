package app.dispatch2

import app.sound.RecordingState
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView

// Member of TaggedDispatcher that no call site in the tree invokes (grep onAmplitudeChanged), moved
// here verbatim. It names app.sound.RecordingState and SoundRecordView.recordingState/currentRecord,
// which exist nowhere. Stays in pending.
fun TaggedDispatcher.onAmplitudeChanged(amplitude: Float) {
        val view = target as SoundRecordView
        view.recordingState.publish(
            RecordingState(view.currentRecord, amplitude, updatedAt = System.currentTimeMillis())
        )
    }

/*
 * Groups an already-built FrameLayout and its SoundRecordView so callers reach both through one
 * object; with no inflate or bind here, whoever constructs it must find or create both views first
 * and pass them in.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView;

/**
 * Pairs a FrameLayout root with one SoundRecordView; getRoot returns the FrameLayout.
 */
public final class FragmentSoundRecordBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final SoundRecordView soundRecordView;

    public FragmentSoundRecordBinding(
            @NonNull FrameLayout root, @NonNull SoundRecordView soundRecordView) {
        this.root = root;
        this.soundRecordView = soundRecordView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}

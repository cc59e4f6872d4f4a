/*
 * Holds fixed camera values: a default 320x240 Size, a SizeAreaComparator built with false, and
 * the device's RepeatingStreamConstraintForVideoRecordingQuirk.
 */
package app.wrap;

import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.RepeatingStreamConstraintForVideoRecordingQuirk;

import app.callbacks2.SizeAreaComparator;
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;

public final class VideoRecordingQuirks {
    public static final Size DEFAULT_SIZE = new Size(320, 240);
    public static final SizeAreaComparator DISABLED_CHECK = new SizeAreaComparator(false);
    /**
     * Looked up through DeviceQuirks each time an instance is created.
     */
    public final RepeatingStreamConstraintForVideoRecordingQuirk repeatingStreamQuirk = (RepeatingStreamConstraintForVideoRecordingQuirk) DeviceQuirks.get(RepeatingStreamConstraintForVideoRecordingQuirk.class);
}

/*
 * Wraps the given int in a ValueState and keeps the ParcelableSnapshotMutableState that d_2.y
 * builds from it.
 */
package compose.state;

import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.d_2;

public final class SnapshotStateHolder implements StateHolder {
    public final ParcelableSnapshotMutableState state;

    public SnapshotStateHolder(int v) {
        state = d_2.y(new ValueState(v));
    }
}

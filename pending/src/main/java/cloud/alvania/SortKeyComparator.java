/*
 * Compares two CloudFileItem objects by a key chosen at construction: mode 1 uses id, and any
 * other mode uses modifiedTime.
 */
package cloud.alvania;

import java.util.Comparator;

import app.cloud.CloudFileItem;
import com.google.android.gms.internal.auth.m_2;

public final class SortKeyComparator implements Comparator {
    public final int mode;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Items go to m_2.h second-first here, while the id case passes them first-second.
                // The default branch repeats this mode-0 order for every other mode.
                return m_2.h(((CloudFileItem) obj2).modifiedTime, ((CloudFileItem) obj).modifiedTime);
            case 1:
                return m_2.h(((CloudFileItem) obj).id, ((CloudFileItem) obj2).id);
            default:
                return m_2.h(((CloudFileItem) obj2).modifiedTime, ((CloudFileItem) obj).modifiedTime);
        }
    }

    public SortKeyComparator(int i) {
        this.mode = i;
    }
}

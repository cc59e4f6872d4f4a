/*
 * Orders Sizes by pixel area, ascending, or reversed when descending is set. Areas are computed as
 * long values, so 65536 by 65536 cannot overflow an int.
 */
package app.callbacks2;

import android.util.Size;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator {
    public final boolean descending;

    public SizeAreaComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public final int compare(Object first, Object second) {
        Size size = (Size) first;
        Size size2 = (Size) second;
        int signum = Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
        return this.descending ? -1 * signum : signum;
    }
}

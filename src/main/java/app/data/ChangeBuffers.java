/*
 * Pairs two lists, added and removed, created empty with each instance.
 */
package app.data;

import java.util.ArrayList;

public final class ChangeBuffers {
    public final ArrayList added = new ArrayList<>();
    public final ArrayList removed = new ArrayList<>();
}

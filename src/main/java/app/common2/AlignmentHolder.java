/*
 * Immutable wrapper for one Layout.Alignment fixed at construction.
 */
package app.common2;

import android.text.Layout;

public final class AlignmentHolder {
     public final Layout.Alignment alignment;
     public AlignmentHolder(Layout.Alignment alignment){
         this.alignment = alignment;
     }
}

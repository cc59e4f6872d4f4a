/*
 * Updates an import progress counter. When the progress is shown and delta is positive, it raises
 * maxHeight, sets maxWidth to delta and pushes both to the dialog if one is attached; otherwise
 * nothing changes.
 */
package app.teltador;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.util6.ArchiveUtils;

public final class ProgressUpdater implements Function0 {
   public final TeltaDorProgress state;
   public final int base;
   public final int delta;

   /**
    * Mind the argument order: total becomes delta, and base is the last argument.
    */
   public ProgressUpdater(TeltaDorProgress state, int total, int base) {
      this.state = state;
      this.delta = total;
      this.base = base;
   }

   @Override
   public final Object invoke() {
      if (this.state.shown) {
         if (this.delta > 0) {
            Integer maxHeight = this.state.maxHeight;
            int value = 0;
            if (maxHeight != null) {
               value = maxHeight.intValue();
            }

            // maxHeight never falls: it takes the larger of its old value (0 when null) and
            // ArchiveUtils.coerceInInt(base, 1, delta). For example, an old value of 5 and a
            // coerced 3 stays 5.
            this.state.maxHeight = Math.max(value, ArchiveUtils.coerceInInt(this.base, 1, this.delta));
            this.state.maxWidth = this.delta;
            ImportProgressDialog dialog = this.state.dialog;
            if (dialog != null) {
               dialog.updateCounter(this.state.maxHeight, this.state.maxWidth);
            }
         }
      }

      return Unit.INSTANCE;
   }
}

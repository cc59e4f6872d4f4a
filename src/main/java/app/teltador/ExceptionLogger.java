/*
 * Logs an exception's message together with the current thread's name when invoked, using the
 * helper the mode selects, and always returns Unit.
 */
package app.teltador;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.tencent.mm.opensdk.modelbiz.a_2;

import layout.PreferenceFactory;

public final class ExceptionLogger implements Function0 {
   public final int mode;
   public final Exception exception;

   public ExceptionLogger(Exception exception, int mode) {
      this.mode = mode;
      this.exception = exception;
   }

   @Override
   public final Object invoke() {
      String str;
      // Both branches log the thread name and message under the TeltaDor tag, each through a
      // different log helper.
      switch (this.mode) {
         case 0:
            // A null message is logged as an empty string.
            str = this.exception.getMessage();
            if (str == null) {
               str = "";
            }

            a_2.s(Thread.currentThread().getName(), ":",
                  str, "TeltaDor");
            return Unit.INSTANCE;
         default:
            str = this.exception.getMessage();
            if (str == null) {
               str = "";
            }

            // This helper also receives the fixed text " localizedMessage:null", whatever the
            // exception's localized message actually is.
            PreferenceFactory.logDetailed(Thread.currentThread().getName(), ":",
                  str, " localizedMessage:null", "TeltaDor");
            return Unit.INSTANCE;
      }
   }
}

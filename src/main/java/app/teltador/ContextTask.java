/*
 * Runs one context-bound task chosen by mode and returns its result as an Object. Mode 0 shows a
 * short toast and returns Unit, mode 1 returns a padding value, and modes 2 and 3 return
 * data-store files under the aqs folder. The default reports whether a third-party import is
 * pending.
 */
package app.teltador;

import android.content.Context;
import android.widget.Toast;

import app.backup.thirdparty.ThirdPartyImporter;
import kotlin.Unit;
import androidx.datastore.DataStoreFile;
import kotlin.jvm.functions.Function0;
import app.util5.AppUtils;
import app.util6.ArchiveUtils;

import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText;

import kotlin.Result;
import kotlin.ResultKt;

public final class ContextTask implements Function0 {
   public final int mode;
   public final Context context;

   public ContextTask(Context context, int mode) {
      this.mode = mode;
      this.context = context;
   }

   @Override
   public final Object invoke() {
      Object object;
      switch (this.mode) {
         case 0:
            Toast.makeText(this.context, 2131953028, Toast.LENGTH_SHORT).show();
            Unit unit = Unit.INSTANCE;
            return unit;
         case 1:
            // A temporary LPEditText is built with no background only so its start padding can be
            // read; that padding is then coerced with bounds 0 and 10 dp through
            // ArchiveUtils.coerceInInt.
            LPEditText edit = new LPEditText(this.context);
            edit.setBackground(null);
            int paddingStart = edit.getPaddingStart();
            object = ArchiveUtils.coerceInInt(paddingStart, 0, AppUtils.dpToPx(10));
            return object;
         case 2:
            return DataStoreFile.dataStoreFile(this.context, "aqs/sessionConfigsDataStore.data");
         case 3:
            return DataStoreFile.dataStoreFile(this.context, "aqs/sessionDataStore.data");
         default:
            try {
               ThirdPartyImporter importer = ThirdPartyImporter.INSTANCE;
               object = importer.hasPendingImport(this.context);
            } catch (Throwable throwable) {
               // Any Throwable, including errors, becomes a Result failure instead of escaping
               // invoke.
               object = ResultKt.createFailure(throwable);
            }

            // A failed check counts as pending
            Boolean fallback = true;
            if (object instanceof Result.Failure) {
               object = fallback;
            }

            Boolean pending = (Boolean) object;
            return pending;
      }
   }
}

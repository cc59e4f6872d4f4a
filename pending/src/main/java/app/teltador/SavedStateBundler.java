/*
 * Builds a Bundle of saved state from the source object, and the mode chooses how. Mode 0
 * snapshots a TeltaDorViewModel's import session together with its request. Mode 2 merges a
 * RestorableRegistry's restored values with what its providers return now. The other modes hand
 * the source to a delegate. Mode and source are fixed at construction, so one instance always
 * yields the same kind of Bundle, and each branch's cast needs the source to match its mode or it
 * throws ClassCastException.
 */
package app.teltador;

import android.os.Bundle;

import kotlin.jvm.functions.Function0;
import app.saveable.RestorableRegistry;
import app.state.BundleProvider;


import dev.mediapicker.kit.PickerSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SavedStateBundler implements BundleProvider {
   public final int mode;
   public final Object source;

   public SavedStateBundler(int mode, Object source) {
      this.mode = mode;
      this.source = source;
   }

   @Override
   public final Bundle provideBundle() {
      switch (this.mode) {
         case 0: {
            TeltaDorViewModel viewModel = (TeltaDorViewModel) this.source;
            TeltaDorSession session = viewModel.session;
            Bundle bundle;
            if (session != null) {
               // All session fields are read while holding the session's monitor, so the Bundle
               // reflects one consistent state as long as writers also lock on the session.
               synchronized (session) {
                  bundle = new Bundle();
                  bundle.putString("id", session.sessionId);
                  bundle.putLong("started", session.startedAtMillis);
                  bundle.putInt("attempt", session.attempt);
                  bundle.putString("operation", session.operation);
                  bundle.putString("phase", session.phase);
                  // Enums are stored by name(), so outcome and retry must be non-null here or
                  // name() throws.
                  bundle.putString("outcome", session.outcome.name());
                  bundle.putString("retry", session.retry.name());
                  // Collections are copied into fresh ArrayLists, which putStringArrayList
                  // requires, so later changes to the session do not reach the Bundle.
                  bundle.putStringArrayList("retryKinds", new ArrayList<>(session.retryKinds));
                  bundle.putInt("selected", session.selectedCount);
                  bundle.putInt("imported", session.importedCount);
                  bundle.putInt("warnings", session.warningCount);
                  bundle.putInt("failures", session.failureCount);
                  bundle.putInt("pickerLaunches", session.pickerLaunchCount);
                  bundle.putBoolean("upload", session.shouldUpload);
                  bundle.putString("first", session.firstReference);
                  bundle.putString("last", session.lastReference);
                  bundle.putString("code", session.lastCode);
                  bundle.putStringArrayList("history", new ArrayList<>(session.history));
                  bundle.putString("reason", session.reason);
                  PickerSource pickerSource = session.source;
                  // A missing picker source is stored as a null string rather than left out.
                  bundle.putString("source", pickerSource != null ? pickerSource.name() : null);
                  bundle.putBoolean("incomplete", session.historyIncomplete);
               }
            } else {
               // Without a session the Bundle holds only the request added below.
               bundle = new Bundle();
            }

            // The request is added outside the lock and after both branches, so it is present even
            // when no session exists.
            bundle.putParcelable("request", viewModel.request);
            return bundle;
         }
         case 1:
            return androidx.activity.l_2.b((androidx.activity.l_2) this.source);
         case 2: {
            // Collects the restored values plus the current value of every registered provider
            RestorableRegistry holder = (RestorableRegistry) this.source;
            // Starts from a copy of the restored values in their order; keys that also have
            // providers are overwritten below, and new keys are appended.
            LinkedHashMap map = new java.util.LinkedHashMap((LinkedHashMap) holder.restoredValues);
            for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) holder.valueProviders).entrySet()) {
               String key = (String) entry.getKey();
               List providers = (List) entry.getValue();
               int size = providers.size();
               androidx.compose.ui.platform.h_2 validator = (androidx.compose.ui.platform.h_2) holder.canBeSaved;
               int i = 0;
               // When there is a single provider and it returns null, the restored entry for that
               // key is left untouched, e.g. restored {a=[x]} with a null result still saves
               // a=[x]. A non-null value replaces the entry with a one-element list.
               if (size == 1) {
                  Object value = ((Function0) providers.get(0)).invoke();
                  if (value != null) {
                     if (!(Boolean) validator.invoke(value)) {
                        throw new IllegalStateException(value + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable().");
                     }
                     map.put(key, kotlin.collections.CollectionsKt.listOf(value));
                  }
                  continue;
               }

               int count = providers.size();
               ArrayList values = new ArrayList<>(count);
               // With several providers every result is kept in order, nulls included, and only
               // non-null ones are validated; e.g. results 1 and null save [1, null]. A key with
               // zero providers gets an empty list.
               for (; i < count; i++) {
                  Object value = ((Function0) providers.get(i)).invoke();
                  if (value != null && !(Boolean) validator.invoke(value)) {
                     throw new IllegalStateException(value + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable().");
                  }
                  values.add(value);
               }
               map.put(key, values);
            }

            Bundle bundle = new Bundle();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
               String key = (String) entry.getKey();
               List value = (List) entry.getValue();
               // Each list is stored as a parcelable ArrayList, and is copied first when it is
               // some other List type.
               bundle.putParcelableArrayList(key,
                     value instanceof ArrayList ? (ArrayList) value : new ArrayList<>(value));
            }
            return bundle;
         }
         default:
            return androidx.lifecycle.f0_2.a((androidx.lifecycle.f0_2) this.source);
      }
   }
}

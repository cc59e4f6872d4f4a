/*
 * Wraps a Preferences DataStore in blocking calls for code outside coroutines. The store is built
 * from the given name when the object is constructed. edit() runs a change to completion on the
 * calling thread, and read() returns a snapshot of the stored values as a map. A thread-local flag
 * set around each edit rejects a second edit() on the same thread.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import app.callbacks.CallbackDispatcher
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class JavaDataStorage(
    context: Context,
    val name: String,
) {
    // Marks the current thread as being inside an edit() callback
    internal val editing = ThreadLocal<Boolean>()

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        produceMigrations = CallbackDispatcher(26, this) as (Context) -> List<androidx.datastore.core.DataMigration<Preferences>>,
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    val dataStore: DataStore<Preferences> = context.dataStore

    fun edit(block: (MutablePreferences) -> Unit) {
        runBlocking(EmptyCoroutineContext) {
            // Checked before the flag is set, so a nested call on this thread throws here instead
            // of waiting on the outer edit.
            if (editing.get() == true) {
                throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\n" +
                        "This causes deadlocks, and is generally indicative of a code smell.\n" +
                        "Instead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
            }

            editing.set(true)

            try {
                dataStore.edit { block(it) }
            } finally {
                // Cleared even when block throws, so later edits on this thread are not rejected.
                editing.set(false)
            }
        }
    }

    fun read(): Map<Preferences.Key<*>, Any> = runBlocking {
        dataStore.data.first()?.asMap() ?: emptyMap()
    }
}

/*
 * Deletes a named SharedPreferences file and returns the platform's success result.
 */
package app.storage

import android.content.Context

object PreferencesCleaner {
    fun deletePreferences(context: Context, name: String): Boolean {
       return context.deleteSharedPreferences(name)
    }
}

// Stand-in for Longan (com.dylanc.longan, Kotlin utilities), which no registry here serves: the
// stack of live activities, kept by an ActivityLifecycleCallbacks registry that
// ActivityStackProvider registers when the app starts, and the top activity read from it.
package com.dylanc.longan

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import java.util.LinkedList

internal val activityCache = LinkedList<Activity>()

/** The most recently created activity that is still alive. */
val topActivity: Activity
    get() = activityCache.lastOrNull() ?: throw IllegalStateException("No activity is alive")

internal object ActivityStackCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCache.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // The resumed activity becomes the top one.
        if (activityCache.lastOrNull() !== activity && activityCache.remove(activity)) {
            activityCache.add(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activityCache.remove(activity)
    }
}

/** Registers the activity stack with the application when the app's process starts. */
class ActivityStackProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        (context?.applicationContext as? Application)?.registerActivityLifecycleCallbacks(ActivityStackCallbacks)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

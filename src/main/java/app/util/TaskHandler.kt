/*
 * Implements three callback interfaces in one class, with owner and arg cast differently depending
 * on which callback runs. As an insets listener, it pads a LinearLayout by fixed dp margins plus
 * the system bar insets. As a zip exclude filter, it drops temporary diary files, and can also
 * drop dot-folders and media folders missing from a name set. As a task completion listener, it
 * clears the client's last account and then either restarts sign-in (kind 17) or calls a supplied
 * callback.
 */
package app.util

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import app.clouddrive.DriveAccountManager as CloudDriveClient

import app.diary.util2.DiaryUtils

import net.lingala.zip4j.model.ExcludeFileFilter

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsWrapper

import java.io.File

import layout.PreferenceFactory as Logger

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TaskHandler : OnApplyWindowInsetsListener, ExcludeFileFilter, OnCompleteListener<Void> {
    // Selects which of the bundled callbacks this instance runs.
    val kind: Int
    /**
     * Cast per callback: to LinearLayout for insets, to the root path String for the filter, and
     * to CloudDriveClient on completion; a different type throws ClassCastException.
     */
    val owner: Any?
    val arg: Any?

    constructor(owner: Any?, kind: Int, arg: Any?) {
        this.kind = kind
        this.owner = owner
        this.arg = arg
    }

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsWrapper,
    ): WindowInsetsWrapper {
        // 7: mask of the system bar inset types
        val systemBars = windowInsets.getInsets(7)
        val horizontal = 24f
        val activity = arg as Activity
        // At density 2.0, the 24dp side margin becomes 48 px, and the bar inset is added to it.
        val left = (activity.resources.displayMetrics.density * horizontal).toInt() + systemBars.left
        val vertical = 20f
        // Top padding is 20dp alone, with no system bar inset added.
        val top = (activity.resources.displayMetrics.density * vertical).toInt()
        val right = (horizontal * activity.resources.displayMetrics.density).toInt() + systemBars.right
        val bottom = (vertical * activity.resources.displayMetrics.density).toInt() + systemBars.bottom
        (owner as LinearLayout).setPadding(
            left,
            top,
            right,
            bottom,
        )
        // The insets are returned as received, not consumed.
        return windowInsets
    }

    override fun isExcluded(file: File): Boolean {
        // For example, with root "/d" the file "/d/Pic_1/a.jpg" gives "Pic_1/a.jpg".
        val relative = file.relativeTo(File(owner as String))

        val separatorChar: Char = File.separatorChar
        var path = relative.path
        // Backslash separators are normalised so that substringBefore('/') finds the first
        // segment.
        if (separatorChar != '/') {
            path = path.replace(
                separatorChar,
                '/',
            )
        }
        // Pending and partial content files are excluded wherever they sit, even when no name set
        // is given.
        if (file.name == "DiaryContent.pending") {
            return true
        }
        if (file.name.startsWith(".DiaryContent.", false) &&
            file.name.endsWith(".part", false)
        ) {
            return true
        }
        // A null set turns off the segment rules below, so everything else is kept.
        val names = arg as Set<*>?
        if (names != null && path.length > 0) {
            // The first path segment, the name directly under the root.
            val segment = path.substringBefore('/')
            if (segment.startsWith(".", false)) {
                return true
            }
            // The DiaryContent folder is always kept, whatever the name set holds.
            if (segment == "DiaryContent") {
                return false
            }
            val list =
                listOf(
                    *arrayOf(
                        "Pic_",
                        "Audio_",
                        "Video_",
                        "Live_",
                    ),
                )
            if (list == null || !list.isEmpty()) {
                for (item in list) {
                    val prefix = item as String
                    // With names {"Pic_1"}, "Pic_1/a.jpg" is kept and "Pic_2/b.jpg" is excluded.
                    // Segments matching no prefix fall through and are kept.
                    if (segment.startsWith(prefix, false)) {
                        return !names.contains(segment)
                    }
                }
            }
        }
        return false
    }

    override fun onComplete(task: Task<Void>) {
        when (kind) {
            // The account is cleared before sign-in restarts; a failure from startSignIn is logged
            // and not rethrown.
            17 -> {
                val client = owner as CloudDriveClient
                val activity = arg as androidx.appcompat.app.AppCompatActivity
                try {
                    client.lastAccount = null
                    Log.i(
                        "CloudDrive",
                        Thread
                            .currentThread()
                            .name + ":clearAllAndReAuth -> signOut complete, startSignIn",
                    )
                    client.startSignIn(activity)
                } catch (e: Exception) {
                    DiaryUtils.logStackTrace(e, "CloudDrive", "clearAllAndReAuth startSignIn failed")
                }
            }

            else -> {
                // Any other kind expects arg to be a Function0. It runs after the account is
                // cleared, with no try, so its exceptions propagate.
                val client = owner as CloudDriveClient
                client.lastAccount = null
                Logger.log(
                    Thread.currentThread().name,
                    ":signOutOnly -> signOut complete",
                    "CloudDrive",
                )
                val callback = arg as Function0<*>
                callback.invoke()
            }
        }
    }
}

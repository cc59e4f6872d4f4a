package app.request

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import permission.PermissionResultListener

/**
 * Asks for runtime permissions: set them with setPermissions, then request(listener). Permissions
 * already held are reported at once; otherwise the system prompt is shown through a headless
 * fragment of the hosting activity and the listener gets the granted and the denied ones. Without
 * an activity to prompt from, the missing permissions are reported as denied.
 */
class PermissionRequester(private val context: Context) {
    private var permissions: List<String> = emptyList()

    fun setPermissions(permissions: List<String>): PermissionRequester {
        this.permissions = permissions
        return this
    }

    fun request(listener: PermissionResultListener) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else {
                denied.add(permission)
            }
        }
        val activity = findActivity(context)
        if (denied.isEmpty() || activity == null || activity.isFinishing || activity.supportFragmentManager.isStateSaved) {
            listener.onPermissionResult(granted, denied)
            return
        }
        val fragment = PermissionRequestFragment()
        fragment.permissions = permissions.toTypedArray()
        fragment.listener = listener
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionRequestFragment.TAG).commitNow()
    }

    private fun findActivity(context: Context): FragmentActivity? {
        var current: Context? = context
        while (current != null) {
            if (current is FragmentActivity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}

/** The headless fragment that shows one permission prompt and removes itself afterwards. */
class PermissionRequestFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var listener: PermissionResultListener? = null

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (permission in permissions) {
            if (result[permission] == true ||
                ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
            ) {
                granted.add(permission)
            } else {
                denied.add(permission)
            }
        }
        val callback = listener
        listener = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        callback?.onPermissionResult(granted, denied)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a process or configuration restore: nobody waits for the answer any more.
        if (listener == null || permissions.isEmpty()) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        launcher.launch(permissions)
    }

    companion object {
        const val TAG = "PermissionRequestFragment"
    }
}

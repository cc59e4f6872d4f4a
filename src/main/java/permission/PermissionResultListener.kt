package permission

/**
 * Receives the outcome of a runtime permission request: the permissions granted and those denied.
 */
interface PermissionResultListener {
    fun onPermissionResult(grantedList: ArrayList<*>, deniedList: ArrayList<*>)
}

/*
 * Holds an installation's fid and auth token, both nullable, as a value.
 */
package app.task

data class InstallationId(
    val fid: String?,
    val authToken: String?,
) {
    override fun toString(): String = "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
}

/*
 * Names a cloud file to look up, optionally with its parent folder's id and name.
 */
package app.cloud

data class CloudSearchInfo(
    val cloudFileId: String? = "",
    val name: String?,
    val folderFileId: String? = null,
    val folderName: String? = null
)

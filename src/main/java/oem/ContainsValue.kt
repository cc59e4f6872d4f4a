package oem

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest

/** Finds the OEM (vivo) gallery pickers a picker request may use. */
object ContainsValue {

    /**
     * One explicit intent per enabled, exported activity of an enabled system app that handles
     * the vivo multi-pick action, sorted by component; empty unless [request] prefers the OEM
     * gallery and asks for images. Activities guarded by a permission [callerPackage] lacks are
     * left out.
     */
    fun queryPickerIntents(
        packageManager: PackageManager,
        callerPackage: String?,
        request: PickerRequest,
    ): List<Intent> {
        if (!request.preferOemGallery) return emptyList()
        if (request.kind != MediaKind.IMAGE && request.kind != MediaKind.IMAGE_AND_VIDEO) return emptyList()
        val intent = Intent("com.vivo.gallery.ACTION_PICK_MULTI").apply {
            type = if (request.kind == MediaKind.IMAGE) "image/*" else "*/*"
            putExtra("custom_package_name", callerPackage)
            // The same limit goes under both extras.
            putExtra("get-multi-limit", request.maxItems)
            putExtra("get_video_max_num", request.maxItems)
        }
        val systemFlags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .filter {
                val permission = it.activityInfo?.permission
                permission.isNullOrEmpty() ||
                    packageManager.checkPermission(permission, callerPackage) == PackageManager.PERMISSION_GRANTED
            }
            .mapNotNull { resolveInfo ->
                val info = resolveInfo.activityInfo ?: return@mapNotNull null
                val app = info.applicationInfo ?: return@mapNotNull null
                if (app.flags and systemFlags != 0 && app.enabled && info.enabled && info.exported) {
                    ComponentName(info.packageName, info.name)
                } else {
                    null
                }
            }
            .distinct()
            .sortedWith(compareBy<ComponentName>({ it.packageName }, { it.flattenToString() }))
            .map { component -> Intent(intent).setComponent(component) }
    }
}

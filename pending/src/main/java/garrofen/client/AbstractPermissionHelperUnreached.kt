package garrofen.client

import androidx.appcompat.app.z_2
import app.common.util.PermissionCallback
import collection.Registry
import medialoader.ResourceLoader
import menuview.ActionHolder
import modelload.CustomHomeBgParam
import modelload.DelegatingHolder
import modelload.ModelLoader
import androidx.core.internal.view.SupportMenuItem
import android.view.MenuItem
import cloud.alvania.DispatchingReceiver
import android.content.IntentFilter
import com.hjq.permissions.permission.PermissionChannel
import android.net.Uri
import java.io.File

// AbstractPermissionHelper members moved verbatim (stay in pending/). Nothing in the tree constructs or
// subclasses AbstractPermissionHelper (i_2 only casts a session delegate to it and calls onStart,
// GarrofenUploader only takes one), and these members name classes that exist nowhere: z_2 with a
// member k, PermissionCallback, Registry, ActionHolder, ResourceLoader(Context, …), PendingMedia,
// org.apache.http.h_2, CustomHomeBgParam, DelegatingHolder, ModelLoader. wrapMenuItem is a copy of the
// support library's menu wrapper cache and buildHttpRequest of a Glide model loader factory.
// The class header was: abstract class AbstractPermissionHelper : PendingMedia, org.apache.http.h_2, CustomHomeBgParam {
private abstract class AbstractPermissionHelperUnreached : PendingMedia, org.apache.http.h_2, CustomHomeBgParam {
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null

    constructor(delegate: z_2?) {
        this.secondary = delegate
    }

    fun registerReceiver() {
        // Unregistering first keeps a repeated call from leaving an older receiver registered.
        unregisterReceiver()
        val filter = buildFilter()
        // If the filter has no actions, nothing is registered and primary stays null after the
        // unregister.
        if (filter.countActions() == 0) return

        // The receiver is created lazily in primary. secondary must be a z_2.
        if (this.primary == null) {
            this.primary = DispatchingReceiver(1, this)
        }
        (secondary as z_2).k.registerReceiver(this.primary as DispatchingReceiver, filter)
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That is
     * swallowed, and primary is cleared either way.
     */
    fun unregisterReceiver() {
        val receiver = primary as DispatchingReceiver?
        if (receiver != null) {
            try {
                (secondary as z_2).k.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // the receiver was not registered
            }
            this.primary = null
        }
    }

    abstract fun requestPermissions(permissions: List<*>, channel: PermissionChannel, callback: PermissionCallback)

    abstract fun buildFilter(): IntentFilter

    open fun wrapMenuItem(menuItem: MenuItem?): MenuItem? {
        return if (menuItem is SupportMenuItem) {
            // Wrappers are cached per SupportMenuItem in a Registry, so a repeated item gets the
            // same ActionHolder.
            if (this.secondary == null) {
                this.secondary = Registry(0)
            }
            val registry = this.secondary as Registry
            var menuItem2 = registry.get(menuItem) as MenuItem?
            if (menuItem2 == null) {
                menuItem2 = ActionHolder(this.primary as Context, menuItem)
                registry.put(menuItem, menuItem2)
            }
            menuItem2
        } else {
            // Plain MenuItems are returned unwrapped.
            menuItem
        }
    }

    override fun buildHttpRequest(factory: DelegatingHolder): ModelLoader? {
        // secondary is the data class, and the File and Uri loaders are both built for it.
        val dataClass = this.secondary as Class<*>?
        val fileLoader = factory.build(File::class.java, dataClass)
        val uriLoader = factory.build(Uri::class.java, dataClass)
        return ResourceLoader(
            this.primary as Context,
            fileLoader,
            uriLoader,
            dataClass
        )
    }

    // onAuthCodeReceived: called only from androidx/work/impl/model/i_2Unreached.kt; DeleteCallback stays in pending.
    open fun onAuthCodeReceived(authCode: String, callback: DeleteCallback) {
        callback.accept(null)
    }

}

package garrofen.client

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.appcompat.app.z_2
import app.common.util.PermissionCallback
import cloud.alvania.DispatchingReceiver
import collection.Registry
import com.hjq.permissions.permission.PermissionChannel
import httpclient.HttpParams
import medialoader.ResourceLoader
import menuview.ActionHolder
import modelload.CustomHomeBgParam
import modelload.DelegatingHolder
import modelload.ModelLoader
import org.apache.http.message.BasicHeader
import org.apache.http.message.HeaderGroup
import org.apache.http.params.BasicHttpParams
import org.json.JSONObject
import androidx.core.internal.view.SupportMenuItem
import java.io.File

/**
 * primary and secondary are untyped slots. The constructor decides what they hold, and each method
 * casts them to the type it expects, throwing ClassCastException on a mismatch.
 */
abstract class AbstractPermissionHelper : PendingMedia, org.apache.http.h_2, CustomHomeBgParam {
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null

    constructor(context: Context?, extra: Any?) {
        this.primary = context
        this.secondary = extra
    }

    constructor(context: Context, text: String) {
        this.primary = context
        this.secondary = text
    }

    constructor(context: Context?) {
        this.primary = context
    }

    /**
     * Theme 3 sets up the two-way map used by putCode, and 5 the two-int pair used by
     * fillIntArray. Any other value sets up a header group for addHeader2.
     */
    constructor(dialogTheme: Int) {
        if (dialogTheme == 3) {
            this.primary = HashMap<Int, String>(250)
            this.secondary = HashMap<String, Int>(250)
        } else if (dialogTheme == 5) {
            this.primary = IntArray(2)
        } else {
            this.primary = HeaderGroup()
            this.secondary = null
        }
    }

    constructor(delegate: z_2?) {
        this.secondary = delegate
    }

    abstract fun onStart()

    abstract fun getIntsFor(requestCode: Int): IntArray?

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

    abstract fun handleResponse(response: JSONObject?)

    /**
     * Both maps get the pair so that code-to-name and name-to-code lookups stay in step.
     */
    fun putCode(code: Int, codeName: String) {
        (this.primary as MutableMap<Int?, String?>).put(code, codeName)
        (this.secondary as MutableMap<String?, Int?>).put(codeName, code)
    }

    fun addHeader2(name: String, value: String) {
        (this.primary as HeaderGroup).addHeader(BasicHeader(name, value))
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

    abstract fun clearState()

    /** Drops the stored tokens (the receiver's token reset broadcast). */
    fun clearTokenState() = clearState()

    abstract fun requestPermissions(permissions: List<*>, channel: PermissionChannel, callback: PermissionCallback)

    abstract fun buildFilter(): IntentFilter

    abstract fun createIntArray(requestCode: Int): IntArray?

    abstract fun getTag(): String?

    abstract fun getRequestCode(): Int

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

    abstract fun parseHeaders(str: String?): Map<*, *>?

    fun getHttpParams(): HttpParams {
        // secondary is filled lazily with BasicHttpParams on first use.
        if (this.secondary == null) {
            this.secondary = BasicHttpParams()
        }
        return this.secondary as HttpParams
    }

    fun fillIntArray(authCode: Int, success: Int): IntArray? {
        // Negative or equal values are rejected. For example, (3, 7) fills the pair, while (5, 5)
        // and (-1, 2) return null. The same array is returned on every call.
        if (authCode >= 0 && success >= 0 && authCode != success) {
            val pair = this.primary as IntArray
            pair[0] = authCode
            pair[1] = success
            return pair
        }
        return null
    }

    fun requireText(): String {
        // secondary holds the text. If it is null, this throws the same error Kotlin gives for an
        // unset lateinit.
        return secondary as String?
            ?: throw UninitializedPropertyAccessException("lateinit property text has not been initialized")
    }

    open fun onAuthCodeReceived(authCode: String, callback: DeleteCallback) {
        callback.accept(null)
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

    companion object {
        @JvmStatic
        fun buildPermissionBundle(permissions: List<Parcelable>, requestCode: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("request_code", requestCode)
            // An ArrayList is stored as is. Other lists are copied, because putParcelableArrayList
            // needs an ArrayList.
            if (permissions is ArrayList<*>) {
                bundle.putParcelableArrayList("request_permissions", permissions as ArrayList<Parcelable>)
                return bundle
            }
            bundle.putParcelableArrayList("request_permissions", ArrayList(permissions))
            return bundle
        }
    }
}

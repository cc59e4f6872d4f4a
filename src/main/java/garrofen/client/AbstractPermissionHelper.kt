/*
 * Base for helpers whose two untyped slots, primary and secondary, take a shape set by the
 * constructor. The concrete methods cast the slots back to that shape, so each works only after
 * the matching constructor: putCode after int 3, fillIntArray after 5, addHeader2 after any other
 * int, and requireText after the String one. Subclasses supply the request, response and state
 * hooks.
 */
package garrofen.client

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.hjq.permissions.permission.PermissionChannel
import org.apache.http.params.HttpParams
import org.apache.http.message.BasicHeader
import org.apache.http.message.HeaderGroup
import org.apache.http.params.BasicHttpParams
import org.json.JSONObject
import java.io.File

abstract class AbstractPermissionHelper {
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

    abstract fun onStart()

    abstract fun getIntsFor(requestCode: Int): IntArray?

    abstract fun handleResponse(response: JSONObject?)

    /**
     * A repeated code replaces its name in primary but leaves the old name's reverse entry:
     * putCode(1, "A") then putCode(1, "B") leaves secondary with both A and B mapping to 1.
     */
    fun putCode(code: Int, codeName: String) {
        (this.primary as MutableMap<Int?, String?>).put(code, codeName)
        (this.secondary as MutableMap<String?, Int?>).put(codeName, code)
    }

    fun addHeader2(name: String, value: String) {
        (this.primary as HeaderGroup).addHeader(BasicHeader(name, value))
    }

    abstract fun clearState()

    /** Drops the stored tokens (the receiver's token reset broadcast). */
    fun clearTokenState() = clearState()

    abstract fun createIntArray(requestCode: Int): IntArray?

    abstract fun getTag(): String?

    abstract fun getRequestCode(): Int

    abstract fun parseHeaders(str: String?): Map<*, *>?

    fun getHttpParams(): HttpParams {
        // Created on first use and reused afterwards; the header form starts with secondary null
        // so that this branch runs.
        if (this.secondary == null) {
            this.secondary = BasicHttpParams()
        }
        return this.secondary as HttpParams
    }

    /**
     * Returns the one shared array, overwritten by each call: (2, 0) gives [2, 0], while (1, 1) or
     * any negative value gives null and leaves the array untouched.
     */
    fun fillIntArray(authCode: Int, success: Int): IntArray? {
        if (authCode >= 0 && success >= 0 && authCode != success) {
            val pair = this.primary as IntArray
            pair[0] = authCode
            pair[1] = success
            return pair
        }
        return null
    }

    fun requireText(): String {
        return secondary as String?
            ?: throw UninitializedPropertyAccessException("lateinit property text has not been initialized")
    }

    companion object {
        @JvmStatic
        fun buildPermissionBundle(permissions: List<Parcelable>, requestCode: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("request_code", requestCode)
            // An ArrayList is stored as is; any other list is copied into a new one.
            if (permissions is ArrayList<*>) {
                bundle.putParcelableArrayList("request_permissions", permissions as ArrayList<Parcelable>)
                return bundle
            }
            bundle.putParcelableArrayList("request_permissions", ArrayList(permissions))
            return bundle
        }
    }
}

/*
 * Holds one client's settings in untyped fields: the context, app level, client id, auth callback,
 * redirect URI and debug flag. The listener and context properties are read-only views of delegate
 * and owner.
 */
package garrofen.client

import android.content.Context
import app.dialog2.TaskDispatcher
import com.alicloud.databox.opensdk.AliyunpanClientConfig as GarrofenClientConfig
import app.common2.ValueProvider
import java.io.Serializable

class ClientSession {
    @JvmField val owner: Any?
    @JvmField val source: Any?
    @JvmField val key: Any?
    @JvmField val delegate: Any?
    @JvmField val extra: Any?
    @JvmField var debug: Boolean = false
    @JvmField val state: Serializable

    /** In the client form, the auth callback (the token manager) that delegate holds. */
    val listener: Any? get() = delegate

    /** In the client form, the context that owner holds. */
    val context: Any? get() = owner

    constructor(
        context: Context?,
        appLevel: GarrofenClientConfig.AppLevel?,
        clientId: String?,
        scopes: ValueProvider?,
        authCallback: AbstractPermissionHelper?,
        redirectUri: String?,
        isDebug: Boolean
    ) {
        this.owner = context
        this.source = appLevel
        this.key = clientId
        this.delegate = authCallback
        this.extra = redirectUri
        this.debug = isDebug
        // Assigned last, so the TaskDispatcher given this session already sees every other field
        // set.
        this.state = com.google.firebase.b_2.l(TaskDispatcher(14, this))
    }

}

package garrofen.client

import android.content.Context
import androidx.compose.ui.input.pointer.j_2
import androidx.recyclerview.widget.AdapterListUpdateCallback
import app.dialog2.TaskDispatcher
import app.diary.timeline.DiaryDiffCallback
import com.alicloud.databox.opensdk.GarrofenClientConfig
import kotlinx.coroutines.flow.F0_2
import kotlinx.coroutines.flow.L0_2
import app.common2.ValueProvider
import verification.DistributedVerificationResult
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

/**
 * What the fields hold depends on which constructor ran. In the second constructor the field names
 * do not describe their contents.
 */
class ClientSession {
    @JvmField val owner: Any?
    @JvmField val source: Any?
    @JvmField val key: Any?
    @JvmField val delegate: Any?
    @JvmField val extra: Any?
    @JvmField var debug: Boolean = false
    @JvmField val state: Serializable

    /**
     * In the client form, owner holds the context, source the app level, key the client ID,
     * delegate the auth callback and extra the redirect URI.
     */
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
        // state is built from a TaskDispatcher that holds a reference back to this session.
        this.state = com.google.firebase.b_2.l(TaskDispatcher(14, this))
    }

    /**
     * In this form key holds config, while globalConfig is passed only to the c_2 builder.
     */
    constructor(
        diffCallback: DiaryDiffCallback,
        discussionKeeper: AdapterListUpdateCallback?,
        globalConfig: DistributedVerificationResult?,
        config: DistributedVerificationResult?
    ) {
        this.owner = diffCallback
        this.source = discussionKeeper
        this.key = config
        val taggedWrapper = j_2(2, this)
        this.extra = taggedWrapper
        // delegate and state are still unset when this is passed to c_2.
        val flowOccurred = androidx.paging.c_2(this, taggedWrapper, globalConfig)
        this.delegate = flowOccurred
        // Here state is a counter starting at 0.
        this.state = AtomicInteger(0)
        val flow: L0_2 = flowOccurred.l
        F0_2(flow)
    }
}

package garrofen.client

// ClientSession's second constructor: a copy of Paging's AsyncPagingDataDiffer set-up (diff callback,
// list update callback, differ base and its load state flow). Nothing in the tree constructs a
// ClientSession this way; moved here verbatim and kept in pending.

import androidx.compose.ui.input.pointer.j_2
import androidx.recyclerview.widget.AdapterListUpdateCallback
import app.diary.timeline.DiaryDiffCallback
import kotlinx.coroutines.flow.F0_2
import kotlinx.coroutines.flow.L0_2
import verification.DistributedVerificationResult
import java.util.concurrent.atomic.AtomicInteger

private class ClientSessionLibraryCopies {
    @JvmField val owner: Any?
    @JvmField val source: Any?
    @JvmField val key: Any?
    @JvmField val delegate: Any?
    @JvmField val extra: Any?
    @JvmField val state: java.io.Serializable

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

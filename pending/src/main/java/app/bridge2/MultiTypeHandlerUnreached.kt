package app.bridge2

import android.accounts.Account
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.impl.Config.OptionPriority
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.internal.auth.H_2
import com.google.android.gms.internal.auth.Q_2
import com.google.android.gms.internal.auth.e_2
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diff.common.data.ProfileInfo
import com.squareup.moshi.JsonAdapter
import net.call.HttpCall
import net.soltezo.Response2
import net.soltezo.ResponseCallback
import app.actionmode.Mode
import app.actionmode.ModeCallback
import app.actionmode.ModeWrapper
import app.alipay.PayResultHandler
import app.alipay.task.PlatformPayRunnable
import app.auth.AuthBundles
import app.auth.BinderCall
import app.binding.RootBinding
import app.camera.ZoomHandler
import app.collection.IndexedMap
import app.concurrent.ResultCompleter
import app.diary.model.AccountCredentials
import app.drive.FileListQuery
import app.menu.MenuItemWrapper
import app.menu.MenuWrapper
import app.menuitem.CompatMenuItem
import app.pay.PayCallback
import app.pool.ObjectPool
import app.purchase.UserTypeListener
import app.request.PathProvider
import app.signing.SigningContext
import app.signing.SigningKeys
import app.usertype.UserTypes
import kotlin.Pair
import java.io.IOException
import java.security.PrivateKey
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

// App kinds of MultiTypeHandler moved verbatim: no call site constructs kind 0 (account DAO over AppDatabase_Impl),
// kind 2 (Aliyun Drive file list request) or the panel root binding.
private class MultiTypeHandlerUnreached(val kind: Int, val target: Any?) : PathProvider, FileListQuery, RootBinding {
    private var cache: Any? = null
    private var callback: Any? = null
    private var state: Any? = null
    constructor(
        driveId: String?,
        marker: String?,
        parentFileId: String,
        type: String?,
    ) : this(
        kind = 2,
        target = driveId,
    ) {
        cache = marker
        callback = parentFileId
        state = type
    }

    constructor(database: AppDatabase_Impl) : this(kind = 0, target = database) {
        cache = androidx.work.impl.model.DaoInsertionAdapter(database, 17)
        DaoDeletionOrUpdateAdapter(database, 13)
        callback = DaoDeletionOrUpdateAdapter(database, 14)
        state = androidx.work.impl.model.DaoSharedStatement(database, 31)
    }

    /**
     * Each page holds at most 100 entries, largest first. The marker and type are passed as given,
     * null included.
     */
    override fun buildFileListParams(): Map<String, Any?> {
        return mapOf(
            "drive_id" to target as String?,
            "limit" to 100,
            "marker" to cache as String?,
            "order_by" to "size",
            "order_direction" to "DESC",
            "parent_file_id" to callback as String?,
            "category" to null,
            "type" to state as String?,
            "video_thumbnail_time" to null,
            "video_thumbnail_width" to null,
            "image_thumbnail_width" to null,
            "fields" to "*"
        )
    }

    override fun getRoot(): View = target as ConstraintLayout

    override fun getListPath(): String {
        return "adrive/v1.0/openFile/list"
    }

    /**
     * The statement is acquired before the transaction and released in the outer finally, so it
     * goes back even if beginning or ending the transaction throws. If the update throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back.
     */
    fun runInTransaction() {
        val b1 = target as AppDatabase_Impl
        b1.assertNotMainThread()
        val e = state as androidx.work.impl.model.DaoSharedStatement
        val statement = e.acquire()
        try {
            b1.beginTransaction()
            try {
                statement.executeUpdateDelete()
                b1.setTransactionSuccessful()
            } finally {
                b1.endTransaction()
            }
        } finally {
            e.release(statement)
        }
    }

    // Depth-first visit that adds each node after the nodes it depends on.
    fun visit(
        node: Any?,
        sorted: ArrayList<Any?>,
        visiting: HashSet<Any?>,
    ) {
        // Nodes already placed are skipped, so a dependency shared by several nodes is added once.
        if (sorted.contains(node)) {
            return

        }
        // A node still on the current path means the walk came back to it, which is a cycle.
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        ((cache as IndexedMap)[node] as ArrayList<*>?)?.let { neighbors ->
            for (e in neighbors) {
                visit(
                    e, sorted, visiting
                )
            }
        }
        // The node leaves the path only after its dependencies are placed. This way another branch
        // reaching it later is not mistaken for a cycle. For example, A→B and B→C yield C, B, A.
        visiting.remove(node)
        sorted.add(node)
    }

    /**
     * The same transaction rule applies here: if the delete throws, nothing is marked successful
     * and the change rolls back.
     */
    fun delete(entity: Any?) {
        entity as AccountCredentials?
        val b1 = target as AppDatabase_Impl
        b1.assertNotMainThread()
        b1.beginTransaction()
        try {
            (callback as DaoDeletionOrUpdateAdapter).handle(entity!!)
            b1.setTransactionSuccessful()
        } finally {
            b1.endTransaction()
        }

    }

}

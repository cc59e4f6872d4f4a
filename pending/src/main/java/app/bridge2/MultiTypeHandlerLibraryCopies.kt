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

// Library internals (CameraX camera2 zoom control and capture config, AppCompat action-mode wrapper, Tink-style signing
// keys, an object pool) moved verbatim out of MultiTypeHandler: only kinds 5 and 6 are constructed (China pay channel).
private class MultiTypeHandlerLibraryCopies(val kind: Int, val target: Any?) : BinderCall, ModeCallback, ZoomHandler {
    var cache: Any? = null
    var callback: Any? = null
    var state: Any? = null

    /**
     * callback and cache refer to the same SigningContext instance.
     */
    constructor(key: PrivateKey) : this(kind = 11, target = SigningKeys.from(key)) {
        cache = SigningContext()
        callback = cache
        state = HashMap<Any?, Any?>()
    }

    constructor() : this(kind = 10, target = ObjectPool(10)) {
        cache = IndexedMap(0)
        callback = ArrayList<Any>()
        state = HashSet<Any>()
    }

    constructor(characteristicsCompat: androidx.camera.camera2.internal.compat.a_2) : this(kind = 9, target = characteristicsCompat) {
        cache = null
        state = null
    }

    constructor(
        context: Context?,
        callback: ActionMode.Callback?,
    ) : this(kind = 8, target = callback) {
        cache = context
        this.callback = ArrayList<ModeWrapper?>()
        state = IndexedMap(0)
    }

    /**
     * A pending zoom promise completes only when a capture result reports the same crop region
     * that was requested. It is then cleared, so it completes at most once and later results are
     * ignored.
     */
    override fun onCaptureResult(result: TotalCaptureResult) {
        val callback = callback as ResultCompleter?
        if (callback != null) {
            val t = result.request?.get(CaptureRequest.SCALER_CROP_REGION)
            val crop = state as Rect?
            if (crop != null && crop == t) {
                callback.set(null)
                this.callback = null
                state = null
            }
        }
    }

    /**
     * A missing maximum, or one below 1.0, is reported as 1.0 so callers never see a range smaller
     * than no zoom.
     */
    override fun getMaxZoomRatio(): Float {
        val value =
            (target as androidx.camera.camera2.internal.compat.a_2).a(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        return if (value == null) {
            1.0f
        } else if (value < 1.0f) {
            return 1.0f
        } else {
            value
        }
    }

    override fun setZoomRatio(value: Float, promise: ResultCompleter) {
        val activeScalerRegion =
            (target as androidx.camera.camera2.internal.compat.a_2).a(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
        // The zoomed crop is centred in the active array. For example, a 4000x3000 array at ratio
        // 2 gives 2000x1500, offsets 1000 and 750, and Rect(1000, 750, 3000, 2250).
        val width = (activeScalerRegion.width() / value)
        val height = (activeScalerRegion.height() / value)
        val f6 = (activeScalerRegion.width() - width) / 2.0f
        val f7 = (activeScalerRegion.height() - height) / 2.0f
        cache = Rect(
            f6.toInt(),
            f7.toInt(),
            ((f6 + width).toInt()),
            ((f7 + height).toInt())
        )
        (callback as ResultCompleter?)?.setException(androidx.camera.core.CameraControl.OperationCanceledException("There is a new zoomRatio being set"))
        // The requested crop is kept separately so onCaptureResult can match it against the region
        // the camera reports back.
        state = cache as Rect
        callback = promise
    }

    override fun getMinZoomRatio(): Float {
        return 1.0f
    }

    /**
     * With no zoom requested, the crop is the full active array.
     */
    override fun getCropRegion(): Rect {
        return (cache as Rect?) ?: (target as androidx.camera.camera2.internal.compat.a_2).a(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
}



@Throws(RemoteException::class, GoogleAuthException::class, IOException::class)
override fun fetchAuthBundle(binder: IBinder?): Any? {
        H_2.e
        // A binder from the same process returns its local interface directly. Otherwise calls go
        // through a proxy for the auth manager service.
        val authService: Q_2? = if (binder == null) {
            null
        } else {
            val localInterface: IInterface? = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService")
            if (localInterface is Q_2) localInterface else com.google.android.gms.internal.auth.s_2(
                binder,
                "com.google.android.auth.IAuthManagerService", 0
            )
        }
        val proxy: com.google.android.gms.internal.auth.a_2 = authService as com.google.android.gms.internal.auth.s_2
        val parcel = Parcel.obtain()
    parcel.writeInterfaceToken(proxy.f)
    e_2.b(parcel, target as Account?)
    parcel.writeString(cache as String?)
    e_2.b(parcel, callback as Bundle?)
    // The call uses transaction code 5. The reply is read into a Bundle before the reply parcel is
    // recycled.
    val parcel1 = proxy.L(parcel, 5)
        val bundle = e_2.a(parcel1, Bundle.CREATOR) as Bundle?
        parcel1.recycle()
    // A null reply bundle is turned into an IOException instead of being parsed.
    if (bundle == null) {
        throw IOException("Service call returned null")
    } else
        return AuthBundles.parse(state as Application?, bundle)
    }

    /**
     * The crop is added to the request only after a zoom was set, at REQUIRED priority.
     */
    override fun process(config: androidx.camera.camera2.impl.Camera2ImplConfig.Builder) {
        val t = cache as Rect?
        if (t != null) {
            config.setCaptureRequestOptionWithPriority(CaptureRequest.SCALER_CROP_REGION, t, OptionPriority.REQUIRED)
        }
    }

    override fun onPrepareActionMode(
        mode: Mode,
        menu: MenuBuilder,
    ): Boolean {
        val actionModeWrapper = getActionModeWrapper(mode)
        val e = state as IndexedMap
        return (target as ActionMode.Callback).onPrepareActionMode(
            actionModeWrapper,
            e.get(menu) as Menu? ?: MenuWrapper(cache as Context, menu).also { e.put(menu, it) }
        )
    }

    /**
     * The crop and its pending match are cleared, and any waiting zoom promise fails. The let
     * returns null, so callback always ends up null.
     */
    override fun release() {
        cache = null
        state = cache
        callback = (callback as ResultCompleter?)?.let {
            it.setException(
                androidx.camera.core.CameraControl.OperationCanceledException("Camera is not active.")
            )
            null
        }
    }

    override fun onCreateActionMode(
        mode: Mode,
        menu: MenuBuilder,
    ): Boolean {
        val actionModeWrapper = getActionModeWrapper(mode)
        val e = state as IndexedMap
        return (target as ActionMode.Callback).onCreateActionMode(
            actionModeWrapper,
            e.get(menu) as Menu? ?: MenuWrapper(cache as Context, menu).also { e.put(menu, it) }
        )
    }

    override fun onActionItemClicked(
        mode: Mode,
        item: MenuItem,
    ): Boolean {
        val actionModeWrapper = getActionModeWrapper(mode)
        // A new item wrapper is built on every click, not cached like menus.
        val itemWrapper = MenuItemWrapper(cache as Context, item as CompatMenuItem)
        return (target as ActionMode.Callback).onActionItemClicked(actionModeWrapper, itemWrapper)
    }

    override fun onDestroyActionMode(mode: Mode) {
        val actionModeWrapper = getActionModeWrapper(mode)
        (target as ActionMode.Callback).onDestroyActionMode(actionModeWrapper)
    }

    /**
     * Wrappers are matched by identity, so every callback for the same Mode gets the same
     * ModeWrapper. Nothing here removes entries, so the list only grows.
     */
    fun getActionModeWrapper(mode: Mode): ModeWrapper {
        val actionModeWrappers = callback as ArrayList<ModeWrapper?>
        for (i in actionModeWrappers.indices) {
            val actionModeWrapper = actionModeWrappers[i]
            if (actionModeWrapper != null && actionModeWrapper.wrappedMode === mode) {
                return actionModeWrapper
            }
        }
        val e = ModeWrapper(
            cache as Context, mode
        )
        actionModeWrappers.add(e)
        return e
    }

}

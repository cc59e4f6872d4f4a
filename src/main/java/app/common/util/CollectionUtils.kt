package app.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.io.IOException

/**
 * Image and view helpers the callers reach under this name: loading a file or asset path into an
 * ImageView (tinted when a color is given), setting resources, and a copy into an ArrayList.
 */
object CollectionUtils {

    private const val ASSET_PREFIX = "file:///android_asset/"

    /** Loads [path] (a file or a file:///android_asset/ path) into [view]; a non-null [color] tints it. */
    @JvmStatic
    fun loadImage(view: ImageView, path: String?, color: Int?) {
        if (!isActivityAlive(view)) return
        Glide.with(view)
            .load(path)
            .signature(ObjectKey("resourceId=$path&color=$color"))
            .into(view)
        if (color != null) view.setColorFilter(color, PorterDuff.Mode.SRC_IN) else view.clearColorFilter()
    }

    @JvmStatic
    fun loadAsset(view: ImageView, path: String?, color: Int?) = loadImage(view, path, color)

    @JvmStatic
    fun loadAssetIcon(view: ImageView, path: String?, color: Int) = loadImage(view, path, color)

    /** [onLoaded] is accepted for the callers' form; the image is loaded like loadImage without a tint. */
    @JvmStatic
    fun setAssetImage(view: ImageView, path: String?, onLoaded: Function1<*, Unit?>?) = loadImage(view, path, null)

    /** Reads the asset at [uri] now and shows it tinted with [tint]; throws IOException when it can't be read. */
    @JvmStatic
    @Throws(IOException::class)
    fun loadTintedIcon(view: ImageView, uri: String, tint: Int) {
        val assetPath = if (uri.startsWith(ASSET_PREFIX)) uri.substring(ASSET_PREFIX.length) else uri
        val bitmap = view.context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Cannot decode $uri")
        view.setImageBitmap(bitmap)
        view.setColorFilter(tint, PorterDuff.Mode.SRC_IN)
    }

    @JvmStatic
    fun setImageResource(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }

    @JvmStatic
    fun setImage(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }

    @JvmStatic
    fun setBackgroundRes(view: View, resId: Int) {
        view.setBackgroundResource(resId)
    }

    /** False when the view's activity is finishing or destroyed. */
    @JvmStatic
    fun isActivityAlive(view: View): Boolean {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return !context.isFinishing && !context.isDestroyed
            context = context.baseContext
        }
        return true
    }

    @JvmStatic
    fun <T> toArrayList(items: Collection<T>): ArrayList<T> = ArrayList(items)
}

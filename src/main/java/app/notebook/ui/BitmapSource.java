/*
 * Bundles a notebook entry and its element list with two bitmap loaders and a cache. getThumbnail
 * and getFullBitmap both go through bitmapLoader, passing false and true respectively.
 * loadOrDefault tries bitmapFallbackLoader first and uses the shared page held by
 * A5PageRenderer.pageLazy when that loader gives nothing.
 */
package app.notebook.ui;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import notebook.ElementList;
import notebook.NotebookEntry;

public final class BitmapSource
{
    public final NotebookEntry item;
    public final ElementList source;
    public final MediaCache memoryCache;
    public final Function0<Bitmap> bitmapFallbackLoader;
    public final Function1<Boolean, Bitmap> bitmapLoader;

    public BitmapSource(NotebookEntry item, ElementList source, MediaCache memoryCache, Function0<Bitmap> bitmapFallbackLoader,
            Function1<Boolean, Bitmap> bitmapLoader) {
        this.item = item;
        this.source = source;
        this.memoryCache = memoryCache;
        this.bitmapFallbackLoader = bitmapFallbackLoader;
        this.bitmapLoader = bitmapLoader;
    }

    public final Bitmap getThumbnail()
    {
        Boolean fullSize = Boolean.FALSE;
        return this.bitmapLoader.invoke(fullSize);
    }

    public final Bitmap getFullBitmap()
    {
        Boolean fullSize = Boolean.TRUE;
        return this.bitmapLoader.invoke(fullSize);
    }

    public final ElementList getSource()
    {
        return this.source;
    }

    public final Bitmap loadOrDefault() {
        Bitmap bitmap = this.bitmapFallbackLoader.invoke();
        // A null from the fallback loader is replaced, so in that case the method returns whatever
        // pageLazy holds.
        if (bitmap == null) {
            bitmap = A5PageRenderer.pageLazy.getValue();
        }
        return bitmap;
    }
}

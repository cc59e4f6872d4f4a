/*
 * Returning false makes ImageDecoder fail with the exception instead of keeping a partly decoded
 * image.
 */
package app.image;

import android.graphics.ImageDecoder;

public final class IgnorePartialImageListener implements ImageDecoder.OnPartialImageListener {

    public IgnorePartialImageListener() {
    }

    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException e) {
        return false;
    }
}

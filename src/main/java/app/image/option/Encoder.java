/*
 * Adds to file encoding a way to choose the Glide EncodeStrategy for the given options.
 */
package app.image.option;

import com.bumptech.glide.load.EncodeStrategy;

public interface Encoder<T> extends FileEncoder {
    EncodeStrategy getEncodeStrategy(Options options);
}

/*
 * An empty abstract layer over AbstractHexCodec that adds no fields or methods.
 */
package app.codec.hex;

public abstract class AbstractHexCodecLevelOne extends AbstractHexCodec {
}

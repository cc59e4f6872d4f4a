/*
 * An empty abstract layer over AbstractHexCodecLevelOne that declares no members of its own.
 */
package app.codec.hex;

public abstract class AbstractHexCodecLevelTwo extends AbstractHexCodecLevelOne {
}

/*
 * An empty abstract layer over SummaryIndex that declares no members of its own.
 */
package app.codec.hex;

public abstract class AbstractHexCodec extends SummaryIndex {
}

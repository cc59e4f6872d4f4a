/*
 * A callback that receives one value of any type and returns nothing.
 */
package crypto.request;

public interface ValueSink {
    void accept(Object value);
}

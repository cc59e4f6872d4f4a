/*
 * Single-method supplier contract that returns an untyped value from get.
 */
package text.align;

public interface ValueProvider {
   Object get();
}

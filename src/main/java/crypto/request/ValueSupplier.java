/*
 * Supplies one value of any type per get2 call; RequestFactory passes it into each gateway.
 */
package crypto.request;

public interface ValueSupplier {
    Object get2();
}

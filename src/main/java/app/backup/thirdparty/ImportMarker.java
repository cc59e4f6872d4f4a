/*
 * An empty marker interface that declares no methods for implementers.
 */
package app.backup.thirdparty;

public interface ImportMarker {
}

/*
 * A factory implementing this makes HttpHost2 mark its host secure.
 */
package socket;

public interface SecureEndpoint extends BackupFlow {
}

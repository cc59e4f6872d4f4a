/*
 * Listener for a sign-in outcome: success, failure with its exception, or a need to
 * re-authenticate.
 */
package app.cloud;

public interface CloudLoginCallback {
    void onLoginSuccess();

    void onLoginFail(Exception e);

    public void needReAuth();
}

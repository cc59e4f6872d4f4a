/*
 * Receives the security SDK's init result, stores its apdid token in slot 0 of a caller's array,
 * and opens a ConditionVariable so a waiting thread can read it.
 */
package app.data.query;

import android.os.ConditionVariable;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

public final class TokenInitListener
        implements APSecuritySdk.InitResultListener {
    public final String[] tokens;
    public final ConditionVariable ready;
    public TokenInitListener(String[] tokens, ConditionVariable ready) {
        this.tokens = tokens;
        this.ready = ready;
    }

    @Override
    public final void onResult(
            APSecuritySdk.TokenResult tokenResult) {
        // On a null result slot 0 keeps its old value, but ready is still opened, so the waiter is
        // released either way.
        if (tokenResult != null) {
            String apdidToken = tokenResult.apdidToken;
            tokens[0] = apdidToken;
        }
        this.ready.open();
    }
}

/*
 * Passes the result of an Android bound-service connection to a shared TemplateDao. On connect,
 * the binder becomes an OpenIdInterface that is stored on the holder, and one thread waiting on
 * the holder's lock is woken. On disconnect, the stored service is set back to null.
 */
package app.openid;

import openidapi.OpenIdConstants;
import openidapi.OpenIdInterface;
import openidapi.OpenIdProxy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.bridge2.TemplateDao;

public final class OpenIdServiceConnection implements ServiceConnection {
    public final TemplateDao connectionHolder;

    public OpenIdServiceConnection(TemplateDao connectionHolder) {
        this.connectionHolder = connectionHolder;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Reading the field makes sure the constants class is initialized.
        int version = OpenIdConstants.version;
        OpenIdInterface service;
        // A null binder stores a null service, but the waiting thread is still notified.
        if (iBinder == null) {
            service = null;
        } else {
            // queryLocalInterface returns an object only when the service lives in this process;
            // otherwise a proxy wraps the binder for cross-process calls.
            IInterface localInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (localInterface != null && localInterface instanceof OpenIdInterface) {
                service = (OpenIdInterface) localInterface;
            } else {
                OpenIdProxy proxy = new OpenIdProxy();
                proxy.binder = iBinder;
                service = proxy;
            }
        }

        // The service is stored before notify, so the thread that wakes reads the new value;
        // notify wakes at most one waiter.
        this.connectionHolder.service = service;
        // notify must be called while holding the lock's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (this.connectionHolder.lock) {
            this.connectionHolder.lock.notify();
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.connectionHolder.service = null;
    }
}

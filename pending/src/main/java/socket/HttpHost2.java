/*
 * Identifies a host by lowercased name, port and a secure flag. The flag is set from the type of
 * socket factory given to the constructor. Each constructor accepts only ports 1 through 65535.
 * equals and hashCode use the same three fields, and toString builds its text once and caches it
 * in display.
 */
package socket;

import app.imageutils.ImageUtils;
import app.common.util.AppContextProvider;

import java.util.Locale;

public final class HttpHost2 {
    public String display;

    public final String host;
    public final int port;
    public final boolean secure;

    public HttpHost2(String hostName, int port, BackupFlow socketFactory) {
        AppContextProvider.checkArgument("Port is invalid", port > 0 && port <= 65535);
        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale, so
        // "MyHost" and "myhost" compare equal.
        this.host = hostName.toLowerCase(Locale.ENGLISH);
        this.port = port;
        // A null factory fails both instanceof tests and yields secure == false; this constructor
        // does not reject null.
        if (socketFactory instanceof TlsEndpoint) {
            this.secure = true;
        } else if (socketFactory instanceof SecureEndpoint) {
            this.secure = true;
        } else {
            this.secure = false;
        }
    }

    /**
     * Unlike the other constructor, this one rejects a null factory before checking the port.
     */
    public HttpHost2(String hostName, ActivityFlow socketFactory, int port) {
        AppContextProvider.checkNotNull(socketFactory, "Socket factory");
        AppContextProvider.checkArgument("Port is invalid", port > 0 && port <= 65535);
        this.host = hostName.toLowerCase(Locale.ENGLISH);
        if (socketFactory instanceof SecureSocketFactory) {
            SecureSocketFactory secureSocketFactory = (SecureSocketFactory) socketFactory;
            this.secure = true;
        } else {
            this.secure = false;
        }
        this.port = port;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpHost2)) {
            return false;
        }
        HttpHost2 that = (HttpHost2) obj;
        return this.host.equals(that.host)
                && this.port == that.port
                && this.secure == that.secure;
    }

    public final int hashCode() {
        return ImageUtils.combineHash(
                ImageUtils.combineHashWithValue(
                        ImageUtils.combineHash(17, this.port), this.host),
                this.secure ? 1 : 0);
    }

    /**
     * With hostName "MyHost" and port 8080 this gives "myhost:8080". The secure flag is left out,
     * so hosts that differ only in that flag print the same.
     */
    public final String toString() {
        if (this.display == null) {
            this.display = this.host + ":" + Integer.toString(this.port);
        }
        return this.display;
    }
}

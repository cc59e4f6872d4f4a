/*
 * Holds the account, password and server URL for a WebDAV connection.
 */
package app.webdav

data class WebDAVAccountInfo(val account: String, val password: String, val serverUrl: String)

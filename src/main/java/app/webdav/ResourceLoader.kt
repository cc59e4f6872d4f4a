package app.webdav

import okhttp3.Response

/** Turns the answer to a WebDAV request into a value, e.g. the resources of a PROPFIND listing. */
interface ResourceLoader {
    fun loadResources(y: Response): Any
}

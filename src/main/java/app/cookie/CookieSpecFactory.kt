package app.cookie

/** Makes the cookie specification (the rules cookies are parsed and matched by) for a client. */
interface CookieSpecFactory

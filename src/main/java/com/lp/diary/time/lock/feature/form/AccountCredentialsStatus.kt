package com.lp.diary.time.lock.feature.form

import app.diary.model.AccountCredentials

/**
 * Whether the account row kept on this device holds a paid membership the server gave it: user
 * type "1" (VIP) until expirationTime, or "2" (lifetime). CHEmailAccountManagerActivity shows the
 * membership badge from it when no channel user is loaded.
 */
internal fun AccountCredentials.isSignedIn(): Boolean = when (userTypeCode) {
    "1" -> expirationTime > System.currentTimeMillis()
    "2" -> true
    else -> false
}

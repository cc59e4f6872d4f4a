package app.digest

import java.security.MessageDigest

/** A pooled holder of one message digest, reused to hash cache keys. */
class DigestContainer(@JvmField val messageDigest: MessageDigest)

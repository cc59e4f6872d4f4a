package com.lp.channel.china.cloud

/**
 * The Aliyun Drive token store; callers use only its binding states.
 */
class GarroFenTokenRepository {

    /** Whether a drive account is bound, unbound, or bound with a token that must be renewed. */
    enum class TokenState {
        BOUND,
        NOT_BOUND,
        REAUTH_REQUIRED
    }
}

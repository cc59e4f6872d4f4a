package com.lp.channel.china.cloud

// How an Aliyun Drive (GarroFen) sign-in is held: the older PKCE device flow, or tokens the
// server manages.
enum class GarroFenAuthMode {
    LEGACY_PKCE,
    SERVER_MANAGED
}

package userstatus

/** How far a lapsed membership has gone: a warning after one day, premium items reset after three. */
enum class VipLapseState {
    WARNED,
    RECLAIMED
}

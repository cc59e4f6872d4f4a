package policy

/**
 * What a China account may use, derived from its server user type (ChinaUserCoreInfo.policy):
 * [PhaseA1] for a paying user (VIP or lifetime VIP), [Basic] for a free one.
 */
sealed class ChinaUserPolicy {
    object PhaseA1 : ChinaUserPolicy()

    object Basic : ChinaUserPolicy()
}

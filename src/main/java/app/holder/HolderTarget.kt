package app.holder

/**
 * Owner of a span that only shows the agreement styling: AgreementClickableSpan(HolderTarget)
 * ignores clicks.
 */
interface HolderTarget

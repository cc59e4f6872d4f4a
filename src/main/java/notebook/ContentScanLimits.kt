package notebook

/**
 * Bounds on how much of one diary the reading scan processes: source size, parsed tokens and
 * nesting, extracted text, blocks and media. Work past a bound is cut off and reported as an issue.
 */
data class ContentScanLimits(
    val maxSourceLength: Int = 2_000_000,
    val maxTokens: Int = 200_000,
    val maxDepth: Int = 256,
    val maxNodes: Int = 100_000,
    val maxOutput: Int = 500_000,
    val maxTextLength: Int = 500_000,
    val maxBlocks: Int = 5_000,
    val maxMediaItems: Int = 500,
    val maxSummaryLength: Int = 200,
)

package app.bundle

/**
 * The outcome of a share operation: Published, RequiresUserAction, Failed or Uncertain.
 */
sealed class ShareOperationResult

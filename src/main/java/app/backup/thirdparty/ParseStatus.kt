package app.backup.thirdparty

/** How RichTextSanitizer's scan of the raw markup ended. */
enum class ParseStatus { WITHIN_BUDGET, OVER_BUDGET, MALFORMED }

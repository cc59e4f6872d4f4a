package diff

/** The channel handle PremiumActivity created, shared for the process; null until one is created. */
object DiffHandleHolder {
    @Volatile
    @JvmStatic
    var handle: IDiffHandle? = null
}

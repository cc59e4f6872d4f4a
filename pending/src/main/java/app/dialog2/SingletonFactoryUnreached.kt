package app.dialog2

// SingletonFactory's selector 20, moved verbatim: no call site builds
// SingletonFactory(20), and app.ime.InsetsHolder exists nowhere in the tree. Stays in pending.
private fun singletonFactoryUnreached(selector: Int): Any? = when (selector) {
        20 -> app.ime.InsetsHolder()
        else -> null
}

package display

/**
 * A queued display task: [target] is what it works on; once [cancelled] it must not run.
 */
class DisplayHandle(@JvmField val target: Any?) {
    @JvmField
    var cancelled: Boolean = false
}

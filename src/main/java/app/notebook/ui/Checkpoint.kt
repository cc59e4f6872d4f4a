/*
 * Pairs an entry count with a saved byte block of state.
 */
package app.notebook.ui

import notebook.ByteBlock

data class Checkpoint(
    val entryCount: Int,
    val state: ByteBlock
)

package app.common2

import java.nio.charset.Charset

/**
 * The charset ProbeSupplier.readWindowsDir reads the shell's "echo %windir%" output in (the
 * Windows font directory lookup of the PDF font finder): ISO-8859-1, which maps every byte to a
 * char, so a path in the console's code page comes back unchanged byte for byte.
 */
internal val Charsets.standard: Charset
    get() = Charsets.ISO_8859_1

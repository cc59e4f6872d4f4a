/*
 * A stack entry pairing a jsoup node with an exit-visit flag.
 */
package notebook

import org.jsoup.nodes.Node

data class Frame(val node: Node, val exit: Boolean)

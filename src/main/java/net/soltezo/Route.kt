/*
 * Holds one connection route as an address, a proxy and a socket address, with equality and
 * hashing over all three fields so routes can be compared and used as keys.
 */
package net.soltezo

import okhttp3.Address
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * A route to a socket address, reached through a proxy, for a given address.
 */
class Route(
        val address: Address,
        val proxy: Proxy,
        val socketAddress: InetSocketAddress
) {

    override fun equals(other: Any?): Boolean {
        return if (other is Route) {
            (other.address == address
                    && other.proxy == proxy
                    && other.socketAddress == socketAddress)
        } else false
    }

    /**
     * Hashes the same three fields that equals compares, so equal routes always hash equally.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String {
        return "Route{$socketAddress}"
    }
}

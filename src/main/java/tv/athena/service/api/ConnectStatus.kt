/*
 * The codes rise from 0 to 3, unconnected to bound, and UNKNOWN is -1.
 */
package tv.athena.service.api

/**
 * State of the long connection; status is the channel's status code.
 */
enum class ConnectStatus(val status: Int) {
    UNCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    BINDED(3),
    UNKNOWN(-1)
}

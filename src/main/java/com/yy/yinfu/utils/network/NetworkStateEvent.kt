/*
 * Defines the three network states and the event that carries one of them.
 */
package com.yy.yinfu.utils.network

const val NETWORK_STATE_CONNECTED = 1
const val NETWORK_STATE_CONNECTING = 2
const val NETWORK_STATE_DISCONNECTED = 3

/**
 * The network changed to state (a NETWORK_STATE_ value).
 */
class NetworkStateEvent(val state: Int)

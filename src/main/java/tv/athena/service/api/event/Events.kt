/*
 * Plain event classes. BroadcastEvent adds a group type and id to what UnicastEvent carries, and
 * ConnectStatusEvent wraps a ConnectStatus.
 */
package tv.athena.service.api.event

import tv.athena.service.api.ConnectStatus

class BroadcastEvent(val uid: Long, val groupType: Long, val groupId: Long, val serverName: String,
                     val funcName: String, val data: ByteArray)

class UnicastEvent(val uid: Long, val serverName: String, val funcName: String, val data: ByteArray)

class ConnectStatusEvent(val status: ConnectStatus)

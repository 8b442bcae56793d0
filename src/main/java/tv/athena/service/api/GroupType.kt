package tv.athena.service.api

/**
 * A broadcast group.
 */
data class GroupType(val groupType: Long, val groupId: Long)

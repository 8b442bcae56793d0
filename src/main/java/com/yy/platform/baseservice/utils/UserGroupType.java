/*
 * Adds nothing to SubscriptionTarget; it only passes the group type and id on to its constructor.
 */
package com.yy.platform.baseservice.utils;

import com.yy.platform.baseservice.subscribe.SubscriptionTarget;

public class UserGroupType extends SubscriptionTarget {
    public UserGroupType(long groupType, long groupId) {
        super(groupType, groupId);
    }
}

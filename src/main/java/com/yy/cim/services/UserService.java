/*
 * Declares the lookup of a user by uid; acquireUser may return null.
 */
package com.yy.cim.services;

import android.support.annotation.Nullable;

import com.yy.cim.CIM;
import com.yy.cim.id.User;

/** Users by uid: the current user is CIM.me(). */
public interface UserService extends CIM.Service {
    @Nullable
    User acquireUser(long uid);
}

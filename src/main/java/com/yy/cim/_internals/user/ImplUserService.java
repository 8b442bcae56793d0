/*
 * Resolves user ids to User objects and binds the storage layer to the signed-in Me for the life
 * of the service. openService switches Storage to CIM.me() on the work queue and then reports
 * success on the main queue. closeService switches Storage back to null on the same work queue.
 * acquireUser asserts that a Me is signed in.
 */
package com.yy.cim._internals.user;

import android.support.annotation.Nullable;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.Storage;
import com.yy.cim.id.Fellow;
import com.yy.cim.id.User;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;

import junit.framework.Assert;

public class ImplUserService implements UserService {

    /* Overridden from UserService */

    @Override
    @Nullable
    public User acquireUser(long uid) {
        Assert.assertNotNull(CIM.me());
        // Ids of zero or below mean "no user" and give null.
        if (uid <= 0) {
            return null;
        } else if (CIM.me().getId() == uid) {
            // The signed-in user's own id returns the Me instance itself. Every other positive id
            // gets a new Fellow on each call.
            return CIM.me();
        } else {
            return new Fellow(uid);
        }
    }

    /* Overridden from Service */

    @Override
    public void closeService() {
        DispatchQueue.work.async(
                new Runnable() {
                    @Override
                    public void run() {
                        Storage.instance().switchMe(null);
                    }
                }
        );
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        return null;
    }

    @Override
    public void initService() {
    }

    @Override
    public void openService(CIM.Environment environment, final CIM.Completion completion) {
        DispatchQueue.work.async(
                new Runnable() {
                    @Override
                    public void run() {
                        Storage.instance().switchMe(CIM.me());
                        // The completion is posted only after switchMe returns, so callers see
                        // storage already bound. This path always reports success.
                        DispatchQueue.main.async(new PostSuccess(completion));
                    }
                }
        );
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return null;
    }

    @Override
    public Class[] staticDependencies() {
        return null;
    }
}

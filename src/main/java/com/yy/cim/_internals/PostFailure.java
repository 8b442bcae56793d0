/*
 * Carries a failure to a completion as a Runnable, so the report can be posted to a queue and run
 * later on that queue's thread.
 */
package com.yy.cim._internals;

import com.yy.cim.CIM;

/** Reports a failure to a completion when run; a null completion is told nothing. */
public class PostFailure<T> implements Runnable {
    private final CIM.Completion completion;
    private final CIM.ArgCompletion<T> argCompletion;
    private final CIM.Error error;

    public PostFailure(CIM.Completion completion, CIM.Error error) {
        this.completion = completion;
        this.argCompletion = null;
        this.error = error;
    }

    public PostFailure(CIM.ArgCompletion<T> completion, CIM.Error error) {
        this.completion = null;
        this.argCompletion = completion;
        this.error = error;
    }

    @Override
    public void run() {
        // Each constructor sets only one of the two completion fields, so at most one branch runs,
        // and the same error reaches whichever kind was given.
        if (completion != null) {
            completion.onFailed(error);
        } else if (argCompletion != null) {
            argCompletion.onFailed(error);
        }
    }
}

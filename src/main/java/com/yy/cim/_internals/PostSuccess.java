/*
 * Carries a success report to a completion as a Runnable, the counterpart of PostFailure, so it
 * can be posted to a queue and run there.
 */
package com.yy.cim._internals;

import com.yy.cim.CIM;

/** Reports success to a completion when run; a null completion is told nothing. */
public class PostSuccess<T> implements Runnable {
    private final CIM.Completion completion;
    private final CIM.ArgCompletion<T> argCompletion;
    private final T arg;

    public PostSuccess(CIM.Completion completion) {
        this.completion = completion;
        this.argCompletion = null;
        this.arg = null;
    }

    /**
     * arg is handed to onSuccess unchanged when run; the plain-completion constructor leaves it
     * null.
     */
    public PostSuccess(CIM.ArgCompletion<T> completion, T arg) {
        this.completion = null;
        this.argCompletion = completion;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (completion != null) {
            completion.onSuccess();
        } else if (argCompletion != null) {
            argCompletion.onSuccess(arg);
        }
    }
}

package com.solbeto.router.operators;

import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;

/**
 * The result of a route or a dialog. A route's work runs when one of the call methods runs; a
 * dialog resolves its promise later, when a button is pressed. The value or the failure goes to
 * the Resolve or the Reject given, once.
 */
public class CPromise {

    /** The work behind a promise, run at the first call. */
    public interface Action {
        void run(CPromise promise);
    }

    private Action mAction;
    private Resolve mResolve;
    private Reject mReject;
    private boolean mDone;
    private Object mValue;
    private Exception mError;

    public CPromise() {
    }

    public CPromise(Action action) {
        mAction = action;
    }

    public void call() {
        call(null, null);
    }

    public void call(Resolve resolve) {
        call(resolve, null);
    }

    public void call(Reject reject) {
        call(null, reject);
    }

    public void call(Resolve resolve, Reject reject) {
        Action action;
        synchronized (this) {
            mResolve = resolve;
            mReject = reject;
            action = mAction;
            mAction = null;
        }
        if (action != null) {
            action.run(this);
        }
        deliver();
    }

    public void resolve(Object value) {
        finish(value, null);
    }

    public void reject(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
            mValue = value;
            mError = error;
        }
        deliver();
    }

    @SuppressWarnings("unchecked")
    private void deliver() {
        Resolve resolve;
        Reject reject;
        synchronized (this) {
            if (!mDone || (mResolve == null && mReject == null)) {
                return;
            }
            resolve = mResolve;
            reject = mReject;
            mResolve = null;
            mReject = null;
        }
        if (mError != null) {
            if (reject != null) {
                reject.call(mError);
            }
        } else if (resolve != null) {
            resolve.call(mValue);
        }
    }
}

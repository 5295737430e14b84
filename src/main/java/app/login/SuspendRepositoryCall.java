/*
 * Coroutine frame for LoginUiCallback.runLoginFlow. It keeps the callback and login state across
 * suspension, stores the resume value, and re-enters runLoginFlow to continue.
 */
package app.login;

import app.data.LoginState;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendRepositoryCall extends ContinuationImpl {
    /**
     * Saved across suspension points; the label tells runLoginFlow where to resume.
     */
    public LoginUiCallback collector;
    public LoginState loginState;
    public Object result;
    public int label;
    public final LoginUiCallback owner;

    public SuspendRepositoryCall(LoginUiCallback loginUiCallback, Continuation cont) {
        super(cont);
        this.owner = loginUiCallback;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // The null argument is passed on resume; the saved state travels in this frame.
        return this.owner.runLoginFlow(null, this);
    }
}

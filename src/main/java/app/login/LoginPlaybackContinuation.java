/*
 * Coroutine frame for the suspend function startLiveOnlyPlaybackFromLogin. It stores the resume
 * value and the state that must survive suspension, then re-enters that function to continue.
 */
package app.login;

import com.iptvsaas.client.ui.login.LoginActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginPlaybackContinuation extends ContinuationImpl {
    /**
     * The label records the resume point; the other fields keep the values the function needs
     * after it resumes.
     */
    public int label;
    public LoginActivity activityRef;
    public Long channelId;
    public Object result;
    public boolean successOrLegacy;
    public final LoginActivity owner;

    public LoginPlaybackContinuation(LoginActivity s, Continuation continuation) {
        super(continuation);
        this.owner = s;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // Passes false again on resume; the saved fields, not this argument, carry the state.
        return this.owner.startLiveOnlyPlaybackFromLogin(false, this);
    }
}

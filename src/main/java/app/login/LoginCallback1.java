/*
 * Routes one-argument callbacks from the login screen into LoginActivity or its LoginViewModel,
 * chosen by type. Types 0 to 3 take a string: a verification pass for recovery, trial or login, or
 * an email code. Any other type is a view model initializer that builds LoginViewModel from the
 * app graph's repository and store.
 */
package app.login;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.iptvsaas.client.ui.login.LoginActivity;

import app.core.AppGraph;
import app.repo.LoginRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginCallback1 extends Lambda implements Function1 {

    // Type field captured from caller.
    public final int type;

    public final LoginActivity activity;

    public LoginCallback1(LoginActivity activity, int type) {
        super(1);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1) {
        // Types 0 to 3 return Unit. Only the default branch returns a new object.
        switch (this.type) {
            case 0:

                String hvPass = (String) p1;

                Intrinsics.checkNotNullParameter(hvPass, "hvPass");
                this.activity.doEmailRecover(hvPass);
                return Unit.INSTANCE;

            case 1:

                String trialPass = (String) p1;

                // The check names the parameter "hvPass", as in types 0 and 2.
                Intrinsics.checkNotNullParameter(trialPass, "hvPass");
                this.activity.doTrial(trialPass);
                return Unit.INSTANCE;

            case 2:
                String hvPassInput = (String) p1;
                Intrinsics.checkNotNullParameter(hvPassInput, "hvPass");
                LoginRepository binding = this.activity.b;
                // The three input fields are read when the callback runs, not when it is created,
                // so late edits are included.
                this.activity.getVm().login(binding.getServerInput().getText().toString(), binding.getUsernameInput().getText().toString(),
                        binding.getPasswordInput().getText().toString(), hvPassInput);
                return Unit.INSTANCE;
            case 3:
                String code = (String) p1;
                Intrinsics.checkNotNullParameter(code, "code");
                LoginViewModel loginViewModel = LoginCallback1.this.activity.getVm();
                loginViewModel.verifyEmailCode(code);
                return Unit.INSTANCE;

            default:

                CreationExtras extras = (CreationExtras) p1;
                // The extras are checked but not used; all dependencies come from AppGraph.
                Intrinsics.checkNotNullParameter(extras, "$this$initializer");
                LoginActivity owner = LoginCallback1.this.activity;
                // AppGraph.from is called twice, and each result supplies a different member.
                return new LoginViewModel(AppGraph.from(owner).repository, AppGraph.from(owner).store);
        }
    }

}

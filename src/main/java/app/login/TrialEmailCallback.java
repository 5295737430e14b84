/*
 * Runs one of four email steps for LoginActivity, chosen by type, with the email address given at
 * construction. Type 0 starts a trial code request. Type 1 sends a verification email and opens
 * the code dialog. Type 2 logs in with an entered code. Any other type requests a login code and
 * opens a dialog whose code comes back through type 2. Every branch returns Unit.
 */
package app.login;

import android.os.Build;
import android.widget.Toast;

import com.iptvsaas.client.R;
import com.iptvsaas.client.ui.login.LoginActivity;

import app.state.Loading;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrialEmailCallback extends Lambda implements Function1 {

    // Type field captured from caller.
    public final int type;

    public final LoginActivity activity;

    public final String email;

    public TrialEmailCallback(LoginActivity targetActivity, String emailInput, int type) {
        super(1);
        this.type = type;
        this.activity = targetActivity;
        this.email = emailInput;
    }

    @Override
    public final Object invoke(Object p1) {
        LoginActivity main;

        switch (this.type) {
            case 0:
                String hvPass = (String) p1;
                Intrinsics.checkNotNullParameter(hvPass, "hvPass");
                main = this.activity;
                // The activity records what it is doing before sending, so its screens can show
                // sending progress for this email.
                main.emailActionState = EmailAction.SEND_CODE;
                main.pendingTrialEmailRequest = this.email;
                main.startTrialEmailSending();

                String trialEmail = this.email;
                LoginViewModel trialVm = main.getVm();
                // The pass string is forwarded as received; this class does not check it.
                trialVm.requestTrialEmailCode(trialEmail, hvPass);
                return Unit.INSTANCE;

            case 1:
                String verifyPass = (String) p1;
                Intrinsics.checkNotNullParameter(verifyPass, "hvPass");
                main = this.activity;
                LoginViewModel vmLogin = main.getVm();
                String verifyEmail = this.email;
                // Loading is set before the job starts, so observers see it at once.
                vmLogin.uiState.setValue(Loading.INSTANCE);
                // The dialog opens without waiting for the job. Codes entered there go to
                // LoginCallback1 type 3 and then verifyEmailCode.
                BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(vmLogin), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendVerifyEmailJob(vmLogin, verifyEmail, verifyPass, null));
                main.showVerifyEmailDialog(verifyEmail, new LoginCallback1(main, 3));

                break;

            case 2:
                String code = (String) p1;
                Intrinsics.checkNotNullParameter(code, "code");
                main = this.activity;
                LoginViewModel codeVm = main.getVm();
                String codeEmail = this.email;
                String model = Build.MODEL;
                // Falls back to "android" for a missing model name and "?" for a missing OS
                // version.
                codeVm.loginWithEmailCode(codeEmail, code, model == null ? "android" : model, Build.VERSION.RELEASE == null ? "?" : Build.VERSION.RELEASE);
                break;

            default:
                String loginPass = (String) p1;
                Intrinsics.checkNotNullParameter(loginPass, "hvPass");
                main = this.activity;
                LoginViewModel loginVm = main.getVm();
                String loginEmail = this.email;
                loginVm.requestEmailLoginCode(loginEmail, loginPass);

                // The toast and dialog appear right after the request is queued, not after it
                // succeeds.
                Toast.makeText(main, R.string.email_code_sending, Toast.LENGTH_SHORT).show();
                // The new callback keeps the same email, so the entered code is checked against
                // the address that asked for it.
                main.showVerifyEmailDialog(loginEmail, new TrialEmailCallback(main, loginEmail, 2));
                break;
        }

        return Unit.INSTANCE;
    }

}

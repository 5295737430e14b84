/*
 * Provides three no-argument actions for LoginActivity, chosen by type. Type 0 closes out a
 * finished registration and goes to the main screen. Type 1 creates a LoginController. Any other
 * type builds the ViewModelProvider factory that creates LoginViewModel through LoginCallback1
 * type 4.
 */
package app.login;

import com.iptvsaas.client.ui.login.LoginActivity;

import app.ui.LoginController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class LoginFunction0 extends Lambda implements Function0 {

    // Type field captured from caller.
    public final int type;

    public final LoginActivity activity;

    public LoginFunction0(LoginActivity activity, int type) {
        super(0);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                LoginActivity loginActivity = this.activity;
                // State is cleared before goMain, so the result cannot reach an observer again if
                // the activity is shown again.
                loginActivity.registrationSuccessDialogShowing = false;
                LoginViewModel viewModelAccess = loginActivity.getVm();
                viewModelAccess.registrationResult = null;
                // Setting null, not a new state, leaves observers with nothing to act on.
                viewModelAccess.uiState.setValue(null);
                this.activity.goMain();
                return Unit.INSTANCE;
            case 1:
                return new LoginController(this.activity);
            default:
                InitializerViewModelFactoryBuilder factoryBuilder = new InitializerViewModelFactoryBuilder();
                // Registers the initializer for LoginViewModel only; the built factory covers no
                // other view model class.
                factoryBuilder.addInitializer(Reflection.getOrCreateKotlinClass(LoginViewModel.class), new LoginCallback1(this.activity, 4));
                return factoryBuilder.build();
        }
    }

}

package app.login;

import android.view.KeyEvent;

import com.iptvsaas.client.ui.login.LoginActivity;

import app.repo.LoginRepository;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tab listener with two uses chosen by type. Type 0 updates the login activity's mode buttons,
 * title and primary label. Any other type sets the view's current item to the selected tab's index
 * d.
 */
public final class LoginTabListener implements w2.d_2 {

    // Type field captured from caller.
    public final int type;

    public final KeyEvent.Callback androidView;

    /**
     * The view is cast per type on each event, so type 0 needs a LoginActivity and any other type
     * needs a J1.i.
     */
    public LoginTabListener(KeyEvent.Callback view, int type) {
        this.type = type;
        this.androidView = view;
    }

    @Override
    public final void c(w2.f_2 selectedTab) {
        // Only type 0 reacts to this event; every other type ignores it.
        switch (this.type) {
            case 0:

                Intrinsics.checkNotNullParameter(selectedTab, "tab");
                int selectedTabIndex = selectedTab.d;
                LoginActivity activity = (LoginActivity) this.androidView;
                activity.updateModeButtons(selectedTabIndex);
                LoginActivity targetActivity = (LoginActivity) this.androidView;
                int idx = selectedTab.d;
                targetActivity.updateLoginPanelTitle(idx);
                LoginActivity result = (LoginActivity) this.androidView;
                result.updatePrimaryActionLabel();
                break;
            default:
                break;
        }
    }

    private final void noopTabSelected(w2.f_2 tabelement) {
    }

    private final void noopTabUnselected(w2.f_2 tab) {
    }

    @Override
    public final void b(w2.f_2 tabelement) {

    }

    @Override
    public final void a(w2.f_2 selectedTab) {
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(selectedTab, "tab");
                LoginActivity activity = (LoginActivity) this.androidView;
                LoginRepository binding = activity.b;
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            default:
                KeyEvent.Callback resolvedView = this.androidView;
                ((J1.i) resolvedView).setCurrentItem(selectedTab.d);
                break;
        }
    }
}

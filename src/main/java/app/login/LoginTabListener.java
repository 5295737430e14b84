/*
 * Reacts to tab events from a TabLayout. With type 0, each select or reselect updates a
 * LoginActivity's mode buttons, panel title and primary action label for the tab position. With
 * any other type, selection moves a ViewPager to the tab's position and reselection does nothing.
 */
package app.login;

import android.view.KeyEvent;

import com.iptvsaas.client.ui.login.LoginActivity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import kotlin.jvm.internal.Intrinsics;

public final class LoginTabListener implements TabLayout.OnTabSelectedListener {

    // Type field captured from caller.
    public final int type;

    public final KeyEvent.Callback androidView;

    /**
     * The view is cast per type on each event, so type 0 needs a LoginActivity and any other type
     * needs a ViewPager.
     */
    public LoginTabListener(KeyEvent.Callback view, int type) {
        this.type = type;
        this.androidView = view;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab selectedTab) {
        // Reselecting reruns the type 0 updates, so the activity can refresh its labels without a
        // tab change.
        switch (this.type) {
            case 0:

                Intrinsics.checkNotNullParameter(selectedTab, "tab");
                LoginActivity activity = (LoginActivity) this.androidView;
                activity.updateModeButtons(selectedTab.getPosition());
                activity.updateLoginPanelTitle(selectedTab.getPosition());
                activity.updatePrimaryActionLabel();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabSelected(TabLayout.Tab selectedTab) {
        // Both branches cast androidView, so a mismatched view and type throws ClassCastException
        // here.
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(selectedTab, "tab");
                LoginActivity activity = (LoginActivity) this.androidView;
                activity.updateModeButtons(selectedTab.getPosition());
                activity.updateLoginPanelTitle(selectedTab.getPosition());
                activity.updatePrimaryActionLabel();
                break;
            default:
                ((ViewPager) this.androidView).setCurrentItem(selectedTab.getPosition());
                break;
        }
    }
}

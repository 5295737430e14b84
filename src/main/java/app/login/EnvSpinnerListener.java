/*
 * Handles selection in an environment spinner on the login screen. It saves the chosen index to
 * preferences and then copies that entry's server, username and password into the login inputs. A
 * shared boolean flag lets the caller mark one selection, such as one made in code, to be saved
 * but not copied into the inputs.
 */
package app.login;

import android.view.View;
import android.widget.AdapterView;

import com.iptvsaas.client.ui.login.LoginActivity;

import app.data.EnvEntry;
import app.data.PreferenceStore;
import app.repo.LoginRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class EnvSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final LoginActivity activity;

    // When set, the next selection only saves the index and is otherwise skipped.
    public final Ref.BooleanRef suppressFlag;

    /**
     * Indexed by spinner position, so it must list entries in the same order as the spinner's
     * adapter.
     */
    public final List envEntries;

    public EnvSpinnerListener(LoginActivity targetActivity, Ref.BooleanRef envIgnore, ArrayList entries) {
        this.activity = targetActivity;
        this.suppressFlag = envIgnore;
        this.envEntries = entries;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        PreferenceStore store = this.activity.store;
        // Uses Kotlin's lateinit error: if store was never assigned, the call throws rather than
        // returning.
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        // The index is saved before the flag check, so even a suppressed selection is remembered.
        store.prefs.edit().putInt("env_index", position).apply();
        Ref.BooleanRef flag = this.suppressFlag;
        // The flag is cleared here, so only the selection that follows its setting is skipped.
        if (flag.element) {
            flag.element = false;
            return;
        }

        EnvEntry entry = (EnvEntry) this.envEntries.get(position);
        // If server, username and password are all blank, the inputs keep what the user typed. If
        // only the username is non-blank, all three inputs are set, and server and password become
        // blank.
        boolean allBlank = (StringsKt.isBlank(entry.server) && StringsKt.isBlank(entry.username)) && StringsKt.isBlank(entry.password);
        LoginActivity loginActivity = this.activity;
        if (!allBlank) {
            LoginRepository binding = loginActivity.b;
            binding.getServerInput().setText(entry.server);
            binding.getUsernameInput().setText(entry.username);
            binding.getPasswordInput().setText(entry.password);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

}

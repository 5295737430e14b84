package app.login;

import com.iptvsaas.client.ui.login.ItvLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Type 0 reads an intent extra by key. Any other type starts trial registration with the given
 * token.
 */
public final class ItvLoginCallback extends Lambda implements Function1 {

    // Type field captured from caller.
    public final int type;

    public final ItvLoginActivity activity;

    public ItvLoginCallback(ItvLoginActivity activity, int type) {
        super(1);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                String key = (String) obj;

                Intrinsics.checkNotNullParameter(key, "key");
                String extra = this.activity.getIntent().getStringExtra(key);
                String resolvedValue = null;
                if (extra != null) {
                    String trimmed = e4.h_2.S0(extra).toString();
                    // The trimmed value is returned only when the extra exists and e4.p_2.h0 is
                    // false for it. Otherwise null is returned, so callers must handle null.
                    if (trimmed != null && !e4.p_2.h0(trimmed)) {
                        resolvedValue = trimmed;
                    }
                }
                return resolvedValue;

            default:
                String itvLogin = (String) obj;
                Intrinsics.checkNotNullParameter(itvLogin, "passedToken");
                ItvLoginActivity targetActivity = this.activity;
                targetActivity.registerTrial(itvLogin);

                return Unit.INSTANCE;
        }
    }

}

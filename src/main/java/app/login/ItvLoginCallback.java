/*
 * Runs one of two one-argument callbacks against an ItvLoginActivity, chosen by type. Type 0 looks
 * up a launch-intent string extra by key and gives back a usable value or null. Any other type
 * passes a token to registerTrial and returns Unit.
 */
package app.login;

import com.iptvsaas.client.ui.login.ItvLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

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
        // Type 0 returns a String or null. Every other type returns Unit, so callers must know
        // which type they built.
        switch (this.type) {
            case 0:
                String key = (String) obj;

                Intrinsics.checkNotNullParameter(key, "key");
                // Reads the intent each time it is called, so a replaced intent is seen on later
                // calls.
                String extra = this.activity.getIntent().getStringExtra(key);
                String resolvedValue = null;
                if (extra != null) {
                    String trimmed = StringsKt.trim(extra).toString();
                    // The trimmed value is returned only when the extra exists and is not blank.
                    // Otherwise null is returned, so callers must handle null.
                    if (trimmed != null && !StringsKt.isBlank(trimmed)) {
                        resolvedValue = trimmed;
                    }
                }
                return resolvedValue;

            default:
                String token = (String) obj;
                // The quoted name only labels the exception thrown on a null token.
                Intrinsics.checkNotNullParameter(token, "passedToken");
                ItvLoginActivity targetActivity = this.activity;
                targetActivity.registerTrial(token);

                return Unit.INSTANCE;
        }
    }

}

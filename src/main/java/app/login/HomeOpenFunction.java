/*
 * Binds a method reference to a receiver and calls it with no arguments. The constructor used
 * fixes both the receiver class and the method. Type 0 calls completeProgressAndOpenHome on an
 * ItvLoginActivity. Type 1 calls renderQueueButton on a KtvActivity.
 */
package app.login;

import com.iptvsaas.client.ui.ktv.KtvActivity;
import com.iptvsaas.client.ui.login.ItvLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class HomeOpenFunction extends FunctionReferenceImpl implements Function0 {

    // Type field captured from caller.
    public final int type;

    public HomeOpenFunction(ItvLoginActivity activity) {
        // The name and signature strings describe the reference for Kotlin reflection and
        // equality.
        super(0, activity, ItvLoginActivity.class, "completeProgressAndOpenHome", "completeProgressAndOpenHome()V", 0);
        this.type = 0;
    }

    public HomeOpenFunction(Object receiver) {
        super(0, receiver, KtvActivity.class, "renderQueueButton", "renderQueueButton()V", 0);
        this.type = 1;
    }

    @Override
    public final Object invoke() {
        // The cast matches the constructor used, since type is set only there.
        switch (this.type) {
            case 0:
                ((ItvLoginActivity) this.receiver).completeProgressAndOpenHome();
                return Unit.INSTANCE;
            default:
                ((KtvActivity) this.receiver).renderQueueButton();
                return Unit.INSTANCE;
        }
    }

}

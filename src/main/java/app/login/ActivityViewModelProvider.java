/*
 * Gives lazy access to one of two objects from a ComponentActivity, chosen by the integer type
 * fixed at construction: the activity's ViewModelStore or its default CreationExtras. Even types 0
 * to 10 return the store. Odd types 1 to 9, and every other value, return the extras. Each call
 * reads from the activity at that moment, so nothing is cached between calls. The numbered
 * branches check the result for null before returning it.
 */
package app.login;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Arity-0 Kotlin function object, so callers can invoke it as a plain supplier.
 */
public final class ActivityViewModelProvider extends Lambda implements Function0 {

    // Type field captured from caller.
    public final int type;

    /**
     * Source of both the store and the extras; it is held for the whole life of this object.
     */
    public final ComponentActivity activity;

    public ActivityViewModelProvider(ComponentActivity componentActivity, int type) {
        // Zero is the function arity matching Function0, not the type.
        super(0);
        this.type = type;
        this.activity = componentActivity;
    }

    @Override
    public final Object invoke() {
        // The value of type decides only which of two getters runs. For example, 4 returns the
        // store, 7 returns the extras, and 42 falls to the default branch and returns the extras.
        switch (this.type) {
            case 0:
                ComponentActivity storeOwner = this.activity;
                ViewModelStore store = storeOwner.getViewModelStore();
                // Throws with the quoted name as its message if the activity returns a null store.
                Intrinsics.checkNotNullExpressionValue(store, "viewModelStore");
                return store;
            case 1:
                ComponentActivity activity = this.activity;
                CreationExtras fromActivity = activity.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(fromActivity, "this.defaultViewModelCreationExtras");
                return fromActivity;
            case 2:
                ComponentActivity storeActivity = this.activity;
                ViewModelStore viewModelStore = storeActivity.getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");

                return viewModelStore;

            case 3:
                ComponentActivity componentActivity = this.activity;
                CreationExtras creationExtras = componentActivity.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(creationExtras, "this.defaultViewModelCreationExtras");
                return creationExtras;

            case 4:
                ComponentActivity componentActivity2 = this.activity;
                ViewModelStore ownerStore = componentActivity2.getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(ownerStore, "viewModelStore");
                return ownerStore;

            case 5:
                ComponentActivity extrasOwner = this.activity;
                CreationExtras defaultViewModelCreationExtras = extrasOwner.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(defaultViewModelCreationExtras, "this.defaultViewModelCreationExtras");
                return defaultViewModelCreationExtras;

            case 6:
                ComponentActivity componentActivity3 = this.activity;
                ViewModelStore activityStore = componentActivity3.getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(activityStore, "viewModelStore");
                return activityStore;

            case 7:
                ComponentActivity componentActivity4 = this.activity;
                CreationExtras extras = componentActivity4.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
                return extras;

            case 8:
                ComponentActivity componentActivity5 = this.activity;
                ViewModelStore currentStore = componentActivity5.getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(currentStore, "viewModelStore");
                return currentStore;

            case 9:
                ComponentActivity componentActivity6 = this.activity;
                CreationExtras activityExtras = componentActivity6.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(activityExtras, "this.defaultViewModelCreationExtras");
                return activityExtras;

            case 10:
                ComponentActivity componentActivity7 = this.activity;
                ViewModelStore storeOwner2 = componentActivity7.getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(storeOwner2, "viewModelStore");
                return storeOwner2;
            default:
                // Unlike the numbered extras branches, this one returns the extras without a null
                // check.
                return this.activity.getDefaultViewModelCreationExtras();
        }

    }

}

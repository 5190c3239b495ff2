/*
 * Describes a navigation target as one of three variants with final fields: a fragment class with
 * optional arguments, an Intent to start, or a supplier that produces another request later. The
 * base and subclass constructors are not public, so code outside the package builds requests
 * through the static factories and reads them through the getters.
 */
package com.calravel.pma.app.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.function.Supplier;

public class NavigationRequest {
    protected NavigationRequest() {}

    public static NavigationRequest fragment(Class<? extends Fragment> fClass, Bundle args) {
        return new ByFragmentClass(fClass, args);
    }

    /**
     * Arguments are null, not an empty Bundle, so readers of getArgs must allow for null.
     */
    public static NavigationRequest fragment(Class<? extends Fragment> fClass) {
        return new ByFragmentClass(fClass, null);
    }

    public static NavigationRequest intent(Intent intent) {
        return new ByIntent(intent);
    }

    /**
     * The supplier is only stored here and is not called. It may return null, as the donation
     * supplier can.
     */
    public static NavigationRequest defer(Supplier<NavigationRequest> supplier) {
        return new Deferred(supplier);
    }

    public static final class ByFragmentClass extends NavigationRequest {
        private final Class<? extends Fragment> fragmentClass;
        private final Bundle args;

        ByFragmentClass(Class<? extends Fragment> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return this.fragmentClass;
        }

        public Bundle getArgs() {
            return this.args;
        }
    }

    public static final class ByIntent extends NavigationRequest {
        private final Intent intent;

        ByIntent(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return this.intent;
        }
    }

    public static final class Deferred extends NavigationRequest {
        private final Supplier<NavigationRequest> supplier;

        Deferred(Supplier<NavigationRequest> supplier) {
            this.supplier = supplier;
        }

        public Supplier<NavigationRequest> getSupplier() {
            return supplier;
        }
    }
}

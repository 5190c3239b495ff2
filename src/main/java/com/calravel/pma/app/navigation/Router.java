/*
 * Forwards navigation requests to whichever AppNavigator the NavigatorHolder currently holds. The
 * fragment overloads wrap a class, and optional bundle, into a fragment request. exit sends the
 * Back command singleton.
 */
package com.calravel.pma.app.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class Router {

    NavigatorHolder navigationHolder = new NavigatorHolder();

    public void navigate(NavigationRequest request) {
        AppNavigator navigator = navigationHolder.getNavigator();

        // With no navigator attached, the request is dropped rather than queued.
        if(navigator == null) return;

        navigator.navigate(request);
    }

    public void navigate(Class<? extends Fragment> destination) {
        navigate(NavigationRequest.fragment(destination));
    }

    public void navigate(Class<? extends Fragment> destination, Bundle bundle) {
        navigate(NavigationRequest.fragment(destination, bundle));
    }

    public void exit() {
        navigate(Command.Back.INSTANCE);
    }

    /**
     * Command requests have private constructors, so Back.INSTANCE is their only instance.
     */
    static class Command extends NavigationRequest {
        private Command(){}

        static final class Back extends Command {
            static final Back INSTANCE = new Back();
            private Back(){}
        }
    }
}

/*
 * Carries out navigation requests inside one activity by dispatching on the request's type.
 * Fragment requests replace whatever is in the container with the given id, intent requests start
 * an activity if one can handle them, and deferred requests build their real request lazily and
 * dispatch it again.
 */
package com.calravel.pma.app.navigation;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calravel.App;
import com.calravel.commons.funx.Funx;

public class AppNavigator {
    private static final String TAG = "AppNavigator";

    private final FragmentActivity activity;
    /**
     * Id of the fragment container that receives replacements and is queried by
     * getLastFragmentClass.
     */
    private final int id;

    public AppNavigator(FragmentActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    public void navigate(NavigationRequest command) {
        // Each branch matches one request type; Router commands go to handle instead of a navigate
        // overload.
        Funx.match(command)
        .is(Router.Command.class).then(this::handle)
        .is(NavigationRequest.ByFragmentClass.class).then(this::navigate)
        .is(NavigationRequest.ByIntent.class).then(this::navigate)
        .is(NavigationRequest.Deferred.class).then(this::navigate);
    }

    private void handle(Router.Command navigationCommand) {
        Router.Command.Back back = Router.Command.Back.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Fragment> getLastFragmentClass() {
        // Requires a fragment already present in the container; with none, findFragmentById
        // returns null and getClass fails.
        return (Class<? extends Fragment>) getFragmentManager().findFragmentById(id).getClass();
    }

    private void navigate(NavigationRequest.ByFragmentClass desc) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        // Replace swaps out the current fragment; the transaction is never added to the back
        // stack, so Back does not restore the previous fragment.
        transaction.replace(id, desc.getFragmentClass(), desc.getArgs());
        transaction.commit();
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    private void navigate(NavigationRequest.ByIntent desc) {
        Intent intent = desc.getIntent();
        // resolveActivity guards against ActivityNotFoundException when no app handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            App.toast("Can't handle action.");
        }
    }

    private void navigate(NavigationRequest.Deferred desc) {
        // The supplier runs only now, and its result may be any request type, including another
        // Deferred.
        navigate(desc.getSupplier().get());
    }

}

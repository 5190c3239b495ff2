/*
 * Holds typed references to the views of the activity_main layout: a DrawerLayout root containing
 * a left drawer frame, a navigation host container, a player control and a cast mini controller.
 * Callers either use inflate, which inflates the layout and passes its root to bind, or call bind
 * on a root that is already inflated. bind looks up each child by ID and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.player.remote.cast.view.RemoteCastMiniController;
import com.calravel.pma.feature.player.view.PlayerControl;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout leftDrawer;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final PlayerControl player;

  @NonNull
  public final RemoteCastMiniController remotePlayerControl;

  /**
   * Private, so every instance comes from bind after each view has been found.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout leftDrawer, @NonNull FragmentContainerView navHostFragment,
      @NonNull PlayerControl player, @NonNull RemoteCastMiniController remotePlayerControl) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.navHostFragment = navHostFragment;
    this.player = player;
    this.remotePlayerControl = remotePlayerControl;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the call returns the layout's own root instead of parent,
    // which is what bind needs; attaching is then done with addView. Passing attachToParent as
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block to the error path. At that point id still
    // holds the ID of the lookup that failed, so the error message names that view.
    missingId: {
      // The root itself is the drawer layout, so rootView and drawerLayout hold the same object; a
      // root of any other type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      FrameLayout leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerControl player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.remote_player_control;
      RemoteCastMiniController remotePlayerControl = ViewBindings.findChildViewById(rootView, id);
      if (remotePlayerControl == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, leftDrawer,
          navHostFragment, player, remotePlayerControl);
    }
    // Turns the numeric ID into its resource name; for example, a missing player view is reported
    // under the name of R.id.player.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

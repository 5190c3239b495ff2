/*
 * Gives typed access to the fragment_player_experimental layout: three MaterialButtons, named for
 * player choices, and the MaterialButtonToggleGroup that holds them. The inflate overloads end in
 * bind, which needs all four views and a LinearLayout root, and otherwise throws naming the first
 * id it could not find.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class FragmentPlayerExperimentalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton exoPlayer;

  @NonNull
  public final MaterialButton sbtPlayer;

  @NonNull
  public final MaterialButton sbtPlayerTweaked;

  @NonNull
  public final MaterialButtonToggleGroup toggleButtonGroup;

  private FragmentPlayerExperimentalBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton exoPlayer, @NonNull MaterialButton sbtPlayer,
      @NonNull MaterialButton sbtPlayerTweaked,
      @NonNull MaterialButtonToggleGroup toggleButtonGroup) {
    this.rootView = rootView;
    this.exoPlayer = exoPlayer;
    this.sbtPlayer = sbtPlayer;
    this.sbtPlayerTweaked = sbtPlayerTweaked;
    this.toggleButtonGroup = toggleButtonGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters without attaching; attachToParent true adds the view
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_player_experimental, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, so when several views are missing the error reports the
    // first one in this order, starting with exo_player.
    missingId: {
      id = R.id.exo_player;
      MaterialButton exoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayer == null) {
        break missingId;
      }

      id = R.id.sbt_player;
      MaterialButton sbtPlayer = ViewBindings.findChildViewById(rootView, id);
      if (sbtPlayer == null) {
        break missingId;
      }

      id = R.id.sbt_player_tweaked;
      MaterialButton sbtPlayerTweaked = ViewBindings.findChildViewById(rootView, id);
      if (sbtPlayerTweaked == null) {
        break missingId;
      }

      // The toggle group is looked up on its own even though it contains the buttons, so callers
      // can use either the group or each button directly.
      id = R.id.toggleButtonGroup;
      MaterialButtonToggleGroup toggleButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonGroup == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type throws
      // ClassCastException.
      return new FragmentPlayerExperimentalBinding((LinearLayout) rootView, exoPlayer, sbtPlayer,
          sbtPlayerTweaked, toggleButtonGroup);
    }
    // id still holds the failed lookup's id, and the error shows its resource name rather than the
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the live playlist item so callers can reach them without
 * repeated lookups. Callers either inflate the layout, which then binds the new root, or pass an
 * already inflated root to bind. Binding looks up each required child by id in a fixed order. It
 * fails with a NullPointerException naming the first id not found, so a returned binding always
 * has every view field set.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class ItemLivePlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView playlistListView;

  /**
   * Same object as the private root: bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final LinearLayout playlistView;

  @NonNull
  public final TextView programTextView;

  @NonNull
  public final TextView title;

  private ItemLivePlaylistBinding(
      @NonNull LinearLayout rootView,
      @NonNull RecyclerView playlistListView,
      @NonNull LinearLayout playlistView,
      @NonNull TextView programTextView,
      @NonNull TextView title
  ) {
    this.rootView = rootView;
    this.playlistListView = playlistListView;
    this.playlistView = playlistView;
    this.programTextView = programTextView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLivePlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLivePlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still lets the inflater build layout params
    // suited to the parent's type. When attachToParent is set, the root is added afterwards with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_live_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLivePlaylistBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.playlistListView;
      RecyclerView playlistListView = ViewBindings.findChildViewById(rootView, id);
      if (playlistListView == null) {
        break missingId;
      }

      LinearLayout playlistView = (LinearLayout) rootView;

      id = R.id.programTextView;
      TextView programTextView = ViewBindings.findChildViewById(rootView, id);
      if (programTextView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemLivePlaylistBinding((LinearLayout) rootView, playlistListView, playlistView,
          programTextView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

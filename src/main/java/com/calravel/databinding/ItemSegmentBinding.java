/*
 * Binds the segment item layout, a RelativeLayout root with an image button view and two texts, to
 * fields. Both inflate overloads end in bind, which finds each child by id and throws naming the
 * first absent one.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class ItemSegmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field drops the underscore of its XML id, item_button; bind maps the one to the other.
   */
  @NonNull
  public final ImageView itemButton;

  @NonNull
  public final TextView segmentDescription;

  @NonNull
  public final TextView segmentTitle;

  private ItemSegmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView itemButton,
      @NonNull TextView segmentDescription, @NonNull TextView segmentTitle) {
    this.rootView = rootView;
    this.itemButton = itemButton;
    this.segmentDescription = segmentDescription;
    this.segmentTitle = segmentTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot create layout params for the root, so its XML layout_
    // attributes are dropped. The container supplies default params when the view is later added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSegmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    // Lookups run in declaration order: button, description, title. With both texts missing, the
    // error names segment_description only.
    missingId: {
      id = R.id.item_button;
      ImageView itemButton = ViewBindings.findChildViewById(rootView, id);
      if (itemButton == null) {
        break missingId;
      }

      id = R.id.segment_description;
      TextView segmentDescription = ViewBindings.findChildViewById(rootView, id);
      if (segmentDescription == null) {
        break missingId;
      }

      id = R.id.segment_title;
      TextView segmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (segmentTitle == null) {
        break missingId;
      }

      return new ItemSegmentBinding((RelativeLayout) rootView, itemButton, segmentDescription,
          segmentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

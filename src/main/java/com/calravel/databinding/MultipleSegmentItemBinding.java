/*
 * Wraps one segment item row: an image button plus title and description text views under a
 * RelativeLayout root. inflate creates the row from R.layout.multiple_segment_item and adds it to
 * a parent only when asked. It then calls bind, which locates the three children by id and fails
 * with a NullPointerException naming the first id not found.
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

public final class MultipleSegmentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemButton;

  @NonNull
  public final TextView segmentDescription;

  @NonNull
  public final TextView segmentTitle;

  private MultipleSegmentItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemButton, @NonNull TextView segmentDescription,
      @NonNull TextView segmentTitle) {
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
  public static MultipleSegmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultipleSegmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attachToRoot false lets the row pick up layout params from parent while
    // attachment stays under this method's control.
    View root = inflater.inflate(R.layout.multiple_segment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipleSegmentItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Checked in the order item_button, segment_description, segment_title; findChildViewById
      // returns null for an absent id, which triggers the break.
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

      // The root is cast only after all three lookups succeed, so a missing child is reported even
      // when the root has the wrong type.
      return new MultipleSegmentItemBinding((RelativeLayout) rootView, itemButton,
          segmentDescription, segmentTitle);
    }
    // id is the last value assigned before the break, so the message names exactly the child that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

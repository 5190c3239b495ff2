/*
 * Binds a visual program sheet item: title and description text views and a LinearLayout named
 * visualImages, all under a LinearLayout root. inflate loads
 * R.layout.pbs_visual_program_sheet_item and calls bind. bind finds the three children by id and
 * throws a NullPointerException naming the first one missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class PbsVisualProgramSheetItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView visualDescription;

  @NonNull
  public final LinearLayout visualImages;

  @NonNull
  public final TextView visualTitle;

  private PbsVisualProgramSheetItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView visualDescription, @NonNull LinearLayout visualImages,
      @NonNull TextView visualTitle) {
    this.rootView = rootView;
    this.visualDescription = visualDescription;
    this.visualImages = visualImages;
    this.visualTitle = visualTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualProgramSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualProgramSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.pbs_visual_program_sheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualProgramSheetItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Checked in the order visual_description, visual_images, visual_title; id is set before
      // each lookup so a break leaves the failing id behind.
      id = R.id.visual_description;
      TextView visualDescription = ViewBindings.findChildViewById(rootView, id);
      if (visualDescription == null) {
        break missingId;
      }

      id = R.id.visual_images;
      LinearLayout visualImages = ViewBindings.findChildViewById(rootView, id);
      if (visualImages == null) {
        break missingId;
      }

      id = R.id.visual_title;
      TextView visualTitle = ViewBindings.findChildViewById(rootView, id);
      if (visualTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new PbsVisualProgramSheetItemBinding((LinearLayout) rootView, visualDescription,
          visualImages, visualTitle);
    }
    // For example, a layout missing only visual_title passes two checks and reports that id's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the add-station layout, whose root LinearLayout holds a TabPageIndicator,
 * a ListView and two nested LinearLayouts. bind casts the root for the addStation field before any
 * lookup. It then finds the four children by id in order and throws naming the first one absent,
 * so a returned binding has every field set.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.ui.TabPageIndicator;

public final class LayoutAddStationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root, exposed publicly with the layout's own type.
   */
  @NonNull
  public final LinearLayout addStation;

  /**
   * Its type comes from the app's feature package, so the layout must declare that custom view
   * with this id, or the assignment in bind fails.
   */
  @NonNull
  public final TabPageIndicator indicator;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout sideIndex;

  private LayoutAddStationBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout addStation,
      @NonNull TabPageIndicator indicator,
      @NonNull LinearLayout indicatorContainer,
      @NonNull ListView list,
      @NonNull LinearLayout sideIndex
  ) {
    this.rootView = rootView;
    this.addStation = addStation;
    this.indicator = indicator;
    this.indicatorContainer = indicatorContainer;
    this.list = list;
    this.sideIndex = sideIndex;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_add_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddStationBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Runs first, so a root of the wrong type throws ClassCastException before any child is
      // searched.
      LinearLayout addStation = (LinearLayout) rootView;

      id = R.id.indicator;
      TabPageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.indicator_container;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.sideIndex;
      LinearLayout sideIndex = ViewBindings.findChildViewById(rootView, id);
      if (sideIndex == null) {
        break missingId;
      }

      return new LayoutAddStationBinding((LinearLayout) rootView, addStation, indicator,
          indicatorContainer, list, sideIndex);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the fragment_live layout so callers use fields instead of id
 * lookups. Both inflate overloads end in bind, which looks up each required child by id, wraps the
 * included station picker in its own binding, and builds the object only when all six are found.
 * If any is missing it throws and names the first missing id.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.core.view.StationGroupView;
import com.calravel.view.UnderwritingWebView;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final ImageView background;

  @NonNull
  public final SwipeRefreshLayout stationGroupSwipeLayout;

  @NonNull
  public final StationGroupView stationGroupView;

  /**
   * A nested binding for the included station picker, built by LayoutStationPickerBinding.bind
   * from the included root view rather than kept as a plain view.
   */
  @NonNull
  public final LayoutStationPickerBinding stations;

  @NonNull
  public final UnderwritingWebView underwritingAdView;

  private FragmentLiveBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout adContainer,
      @NonNull ImageView background, @NonNull SwipeRefreshLayout stationGroupSwipeLayout,
      @NonNull StationGroupView stationGroupView,
      @NonNull LayoutStationPickerBinding stations,
      @NonNull UnderwritingWebView underwritingAdView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.background = background;
    this.stationGroupSwipeLayout = stationGroupSwipeLayout;
    this.stationGroupView = stationGroupView;
    this.stations = stations;
    this.underwritingAdView = underwritingAdView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout parameters without
    // adding the view yet; addView below attaches it only when asked. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block to the one error path below. Because id
    // always holds the last id tried, the error names exactly the view that was not found.
    missingId: {
      id = R.id.adContainer;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.stationGroupSwipeLayout;
      SwipeRefreshLayout stationGroupSwipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupSwipeLayout == null) {
        break missingId;
      }

      id = R.id.stationGroupView;
      StationGroupView stationGroupView = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupView == null) {
        break missingId;
      }

      id = R.id.stations;
      View stations = ViewBindings.findChildViewById(rootView, id);
      if (stations == null) {
        break missingId;
      }
      // The included layout's own children are checked inside its bind, so a gap there fails in
      // that call rather than here.
      LayoutStationPickerBinding binding_stations = LayoutStationPickerBinding.bind(stations);

      id = R.id.underwritingAdView;
      UnderwritingWebView underwritingAdView = ViewBindings.findChildViewById(rootView, id);
      if (underwritingAdView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentLiveBinding((FrameLayout) rootView, adContainer, background,
          stationGroupSwipeLayout, stationGroupView, binding_stations, underwritingAdView);
    }
    // For example, if stationGroupView is absent, id still equals R.id.stationGroupView, and
    // getResourceName gives its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

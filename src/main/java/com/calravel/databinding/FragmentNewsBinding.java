/*
 * Gives typed access to the fragment_news layout: a connection-problem panel, a tab indicator, the
 * news list, a page indicator and a progress bar, all required. The inflate overloads end in bind,
 * which checks each child in turn and builds the binding only when all five exist. The root must
 * be a LinearLayout.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.component.CirclePageIndicator;
import com.calravel.pma.feature.main.ui.PagedTabsView;

public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout connectionProblemLayout;

  @NonNull
  public final PagedTabsView indicator;

  @NonNull
  public final ExpandableListView newsList;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentNewsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout connectionProblemLayout, @NonNull PagedTabsView indicator,
      @NonNull ExpandableListView newsList, @NonNull CirclePageIndicator pageIndicator,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.connectionProblemLayout = connectionProblemLayout;
    this.indicator = indicator;
    this.newsList = newsList;
    this.pageIndicator = pageIndicator;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the view is attached below and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    // If a lookup returns null, control jumps past the constructor to the throw. id keeps the
    // failing id so the message can name that view.
    missingId: {
      id = R.id.connectionProblemLayout;
      LinearLayout connectionProblemLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionProblemLayout == null) {
        break missingId;
      }

      id = R.id.indicator;
      PagedTabsView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.newsList;
      ExpandableListView newsList = ViewBindings.findChildViewById(rootView, id);
      if (newsList == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      // The resource id is progress_bar but the field is progressBar. The id must match the layout
      // XML, and the field name is only the Java side.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This is reached only when all five lookups succeeded. If the layout root is not a
      // LinearLayout, the cast throws.
      return new FragmentNewsBinding((LinearLayout) rootView, connectionProblemLayout, indicator,
          newsList, pageIndicator, progressBar);
    }
    // getResourceName turns the numeric id back into its package:type/name text for a readable
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

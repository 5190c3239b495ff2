/*
 * Binds the activity_tutorial layout: a RelativeLayout root holding a ViewPager, a
 * CirclePageIndicator and a skip text view. inflate creates the layout and delegates to bind. bind
 * finds each child by ID and throws a NullPointerException naming the first one it cannot find.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.calravel.R;
import com.calravel.component.CirclePageIndicator;

public final class ActivityTutorialBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same object as the public rootView field, because bind passes the
   * cast root into both.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView skipTextView;

  @NonNull
  public final ViewPager viewPager;

  private ActivityTutorialBinding(@NonNull RelativeLayout rootView_,
      @NonNull CirclePageIndicator pageIndicator, @NonNull RelativeLayout rootView,
      @NonNull TextView skipTextView, @NonNull ViewPager viewPager) {
    this.rootView_ = rootView_;
    this.pageIndicator = pageIndicator;
    this.rootView = rootView;
    this.skipTextView = skipTextView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached so the inflater returns the layout root that bind expects; the later addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The page indicator is checked before the root is cast, so a missing indicator is reported
      // even when the root is not a RelativeLayout.
      id = R.id.pageIndicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      // This cast root becomes the public rootView field; no child lookup is made for it.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.skipTextView;
      TextView skipTextView = ViewBindings.findChildViewById(rootView, id);
      if (skipTextView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityTutorialBinding((RelativeLayout) rootView, pageIndicator, layout,
          skipTextView, viewPager);
    }
    // id still holds the failed lookup's ID here; for example, a missing pager gives the resource
    // name of R.id.viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the program_list_item layout, whose root is a single TextView with no children to look up;
 * bind only checks for null and casts.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class ProgramListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ProgramListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, leaving the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root is only added to parent below when asked. Passing
    // attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.program_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramListItemBinding bind(@NonNull View rootView) {
    // The null check is explicit because no child lookup runs first that would fail; the message
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView, otherwise the cast throws ClassCastException.
    return new ProgramListItemBinding((TextView) rootView);
  }
}

/*
 * Binds the share layout, a LinearLayout root holding three EditText fields. inflate builds the
 * tree and passes it to bind, which looks the fields up in a fixed order. bind throws on the first
 * missing field and names it by its resource name.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class ShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText messageField;

  @NonNull
  public final EditText subjectField;

  @NonNull
  public final EditText toField;

  private ShareBinding(@NonNull LinearLayout rootView, @NonNull EditText messageField,
      @NonNull EditText subjectField, @NonNull EditText toField) {
    this.rootView = rootView;
    this.messageField = messageField;
    this.subjectField = subjectField;
    this.toField = toField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and added to parent only if asked, which then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Lookup order is messageField, subjectField, toField; the first missing one ends the block
    // with id set to it.
    missingId: {
      id = R.id.messageField;
      EditText messageField = ViewBindings.findChildViewById(rootView, id);
      if (messageField == null) {
        break missingId;
      }

      id = R.id.subjectField;
      EditText subjectField = ViewBindings.findChildViewById(rootView, id);
      if (subjectField == null) {
        break missingId;
      }

      id = R.id.toField;
      EditText toField = ViewBindings.findChildViewById(rootView, id);
      if (toField == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws; all three fields are non-null at this
      // point.
      return new ShareBinding((LinearLayout) rootView, messageField, subjectField, toField);
    }
    // Converts the missing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

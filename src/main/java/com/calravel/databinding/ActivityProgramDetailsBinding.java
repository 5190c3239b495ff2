/*
 * Binds the activity_program_details layout: a RelativeLayout root with previous and next date
 * buttons, a date panel, a date label, a list, a player control and a progress bar. inflate
 * creates the view tree and passes its root to bind. bind resolves the seven children by ID in a
 * fixed order and stops at the first one that is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.player.view.PlayerControl;

public final class ActivityProgramDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonNextDate;

  @NonNull
  public final Button buttonPrevDate;

  @NonNull
  public final RelativeLayout datePanel;

  @NonNull
  public final ListView list;

  @NonNull
  public final PlayerControl player;

  @NonNull
  public final TextView programDate;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so every instance comes from bind after all seven views have been found.
   */
  private ActivityProgramDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonNextDate, @NonNull Button buttonPrevDate,
      @NonNull RelativeLayout datePanel, @NonNull ListView list, @NonNull PlayerControl player,
      @NonNull TextView programDate, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.buttonNextDate = buttonNextDate;
    this.buttonPrevDate = buttonPrevDate;
    this.datePanel = datePanel;
    this.list = list;
    this.player = player;
    this.programDate = programDate;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProgramDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProgramDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root and not parent; with
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_program_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProgramDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order shown and break out at the first null, with id left holding
    // that view's ID. So if both the list and the progress bar are missing, only R.id.list is
    // reported.
    missingId: {
      id = R.id.button_next_date;
      Button buttonNextDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonNextDate == null) {
        break missingId;
      }

      id = R.id.button_prev_date;
      Button buttonPrevDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrevDate == null) {
        break missingId;
      }

      id = R.id.date_panel;
      RelativeLayout datePanel = ViewBindings.findChildViewById(rootView, id);
      if (datePanel == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The search covers only the views under this rootView, so another layout that uses the same
      // player ID does not affect this lookup.
      id = R.id.player;
      PlayerControl player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.program_date;
      TextView programDate = ViewBindings.findChildViewById(rootView, id);
      if (programDate == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a RelativeLayout
      // fails with ClassCastException, not with the missing-view error.
      return new ActivityProgramDetailsBinding((RelativeLayout) rootView, buttonNextDate,
          buttonPrevDate, datePanel, list, player, programDate, progressBar);
    }
    // Builds the message from the resource name of the ID that failed, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

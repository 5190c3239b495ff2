/*
 * Binds the voicerecording__screen layout, whose ConstraintLayout root holds a record image, a
 * hint and a text view, an AnimationView, and two included buttons. The replay and send entries
 * are stored as nested VoicerecordingButtonBinding objects rather than views. inflate creates the
 * layout and hands its root to bind. bind resolves each id in order, binding each included button
 * as soon as it is found. A missing view, either here or inside a button, throws before the holder
 * is built.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pra.voicerecording.view.AnimationView;

public final class VoicerecordingScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView recIv;

  /**
   * A nested binding; the replay button view is replay.getRoot(), and its icon and text are
   * reached through it.
   */
  @NonNull
  public final VoicerecordingButtonBinding replay;

  @NonNull
  public final TextView screenHint;

  @NonNull
  public final VoicerecordingButtonBinding send;

  @NonNull
  public final TextView text;

  @NonNull
  public final AnimationView top;

  private VoicerecordingScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView recIv, @NonNull VoicerecordingButtonBinding replay,
      @NonNull TextView screenHint, @NonNull VoicerecordingButtonBinding send,
      @NonNull TextView text, @NonNull AnimationView top) {
    this.rootView = rootView;
    this.recIv = recIv;
    this.replay = replay;
    this.screenHint = screenHint;
    this.send = send;
    this.text = text;
    this.top = top;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicerecordingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicerecordingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.voicerecording__screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicerecordingScreenBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.rec_iv;
      ImageView recIv = ViewBindings.findChildViewById(rootView, id);
      if (recIv == null) {
        break missingId;
      }

      id = R.id.replay;
      // The replay view is kept as a plain View because it is only passed to the nested bind,
      // which does its own cast and lookups.
      View replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }
      // The nested bind runs before screen_hint is searched. If the included button lacks icon or
      // text, it throws with that inner id, so later screen views are never checked.
      VoicerecordingButtonBinding binding_replay = VoicerecordingButtonBinding.bind(replay);

      id = R.id.screen_hint;
      TextView screenHint = ViewBindings.findChildViewById(rootView, id);
      if (screenHint == null) {
        break missingId;
      }

      id = R.id.send;
      View send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }
      // The send button gets the same nested binding as replay, with the same LinearLayout root
      // and icon/text requirements.
      VoicerecordingButtonBinding binding_send = VoicerecordingButtonBinding.bind(send);

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.top;
      AnimationView top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast. All six child references, including
      // both nested bindings, are non-null at this point.
      return new VoicerecordingScreenBinding((ConstraintLayout) rootView, recIv, binding_replay,
          screenHint, binding_send, text, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

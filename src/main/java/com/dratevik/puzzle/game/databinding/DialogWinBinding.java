/*
 * Wraps the win dialog's layout: two Lottie animation views, a new-game button and a text view for
 * the piece count, under a FrameLayout root. inflate creates the views and passes them to bind,
 * which resolves the four children in a fixed order. The first missing one stops the lookups and
 * is reported by name in a NullPointerException. Only a complete set reaches the private
 * constructor, so every public field is non-null once a binding exists.
 */
package com.dratevik.puzzle.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.dratevik.puzzle.game.R;

public final class DialogWinBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final LottieAnimationView confettiAnimationView;

  @NonNull
  public final MaterialButton dialogNewGameButton;

  @NonNull
  public final TextView piecesCount;

  private DialogWinBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animationView,
      @NonNull LottieAnimationView confettiAnimationView,
      @NonNull MaterialButton dialogNewGameButton, @NonNull TextView piecesCount) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.confettiAnimationView = confettiAnimationView;
    this.dialogNewGameButton = dialogNewGameButton;
    this.piecesCount = piecesCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, which keeps the parent's role to layout parameters; the
    // addView below does the attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_win, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWinBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the break leaves id set to the absent view. If the button is missing, for
    // example, pieces_count is never searched, and the message names dialog_new_game_button.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.confetti_animation_view;
      LottieAnimationView confettiAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (confettiAnimationView == null) {
        break missingId;
      }

      id = R.id.dialog_new_game_button;
      MaterialButton dialogNewGameButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewGameButton == null) {
        break missingId;
      }

      id = R.id.pieces_count;
      TextView piecesCount = ViewBindings.findChildViewById(rootView, id);
      if (piecesCount == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails this cast with
      // ClassCastException after all four lookups have passed.
      return new DialogWinBinding((FrameLayout) rootView, animationView, confettiAnimationView,
          dialogNewGameButton, piecesCount);
    }
    // getResourceName converts the numeric ID to its package-qualified entry name so the exception
    // reads as a layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

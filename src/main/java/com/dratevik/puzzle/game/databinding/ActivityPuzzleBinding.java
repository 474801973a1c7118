/*
 * Wraps the puzzle screen's inflated layout and exposes twelve of its views as typed fields, with
 * the ConstraintLayout root also kept privately for getRoot. inflate creates the view tree and
 * passes it to bind, which looks up each required child in a fixed order and throws on the first
 * one missing. The private constructor runs only after every lookup succeeds, so a binding never
 * holds a null field. The root is reachable twice, through getRoot and through container, and both
 * give the same object.
 */
package com.dratevik.puzzle.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dratevik.puzzle.game.R;

public final class ActivityPuzzleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionFullscreen;

  @NonNull
  public final LinearLayout bottomToolbar;

  /**
   * Holds the same object as rootView; bind takes it from the root itself instead of looking it up
   * by ID.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView moves;

  @NonNull
  public final LinearLayout peekButton;

  @NonNull
  public final LinearLayout puzzleBackground;

  @NonNull
  public final RelativeLayout puzzleBoard;

  @NonNull
  public final LinearLayout puzzleSizeButton;

  @NonNull
  public final TextView puzzleSizeText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarContainer;

  private ActivityPuzzleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionFullscreen, @NonNull LinearLayout bottomToolbar,
      @NonNull ConstraintLayout container, @NonNull ImageView image, @NonNull TextView moves,
      @NonNull LinearLayout peekButton, @NonNull LinearLayout puzzleBackground,
      @NonNull RelativeLayout puzzleBoard, @NonNull LinearLayout puzzleSizeButton,
      @NonNull TextView puzzleSizeText, @NonNull MaterialToolbar toolbar,
      @NonNull FrameLayout toolbarContainer) {
    this.rootView = rootView;
    this.actionFullscreen = actionFullscreen;
    this.bottomToolbar = bottomToolbar;
    this.container = container;
    this.image = image;
    this.moves = moves;
    this.peekButton = peekButton;
    this.puzzleBackground = puzzleBackground;
    this.puzzleBoard = puzzleBoard;
    this.puzzleSizeButton = puzzleSizeButton;
    this.puzzleSizeText = puzzleSizeText;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPuzzleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPuzzleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only contributes layout parameters;
    // attachment happens below only when asked. Passing true with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_puzzle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPuzzleBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id left on the view that was
    // missing, so the exception names only the first gap in this order. A layout lacking both
    // moves and toolbar reports moves.
    missingId: {
      id = R.id.action_fullscreen;
      ImageView actionFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (actionFullscreen == null) {
        break missingId;
      }

      // findChildViewById searches the root's children and their subtrees, not the root, which is
      // why container is taken by casting the root just after this lookup rather than by ID.
      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      // The root view itself is the container
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.moves;
      TextView moves = ViewBindings.findChildViewById(rootView, id);
      if (moves == null) {
        break missingId;
      }

      id = R.id.peekButton;
      LinearLayout peekButton = ViewBindings.findChildViewById(rootView, id);
      if (peekButton == null) {
        break missingId;
      }

      id = R.id.puzzleBackground;
      LinearLayout puzzleBackground = ViewBindings.findChildViewById(rootView, id);
      if (puzzleBackground == null) {
        break missingId;
      }

      id = R.id.puzzleBoard;
      RelativeLayout puzzleBoard = ViewBindings.findChildViewById(rootView, id);
      if (puzzleBoard == null) {
        break missingId;
      }

      id = R.id.puzzleSizeButton;
      LinearLayout puzzleSizeButton = ViewBindings.findChildViewById(rootView, id);
      if (puzzleSizeButton == null) {
        break missingId;
      }

      id = R.id.puzzleSizeText;
      TextView puzzleSizeText = ViewBindings.findChildViewById(rootView, id);
      if (puzzleSizeText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // Casts the root again for the rootView field. A root that is not a ConstraintLayout has
      // already thrown ClassCastException at the container assignment, after the first two
      // lookups.
      return new ActivityPuzzleBinding((ConstraintLayout) rootView, actionFullscreen, bottomToolbar,
          container, image, moves, peekButton, puzzleBackground, puzzleBoard, puzzleSizeButton,
          puzzleSizeText, toolbar, toolbarContainer);
    }
    // getResourceName returns the package-qualified name, in the form package:id/moves, so the
    // message names the view as it appears in the layout rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

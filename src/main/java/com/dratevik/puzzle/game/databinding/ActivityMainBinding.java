/*
 * Wraps the main screen's inflated layout and exposes its list, resume card, saved-game image and
 * toolbar as typed fields. A caller either inflates the layout through inflate, which hands the
 * new view to bind, or passes an existing view straight to bind. bind resolves every child by ID
 * before it calls the private constructor, so an instance exists only once all four views have
 * been found. The fields are final and set only in that constructor, so each reference stays fixed
 * for the binding's lifetime.
 */
package com.dratevik.puzzle.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dratevik.puzzle.game.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final CardView resumeGameDialog;

  @NonNull
  public final ImageView savedGameImageView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recylerview,
      @NonNull CardView resumeGameDialog, @NonNull ImageView savedGameImageView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.recylerview = recylerview;
    this.resumeGameDialog = resumeGameDialog;
    this.savedGameImageView = savedGameImageView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater so the parent only supplies layout parameters, and
    // attaching is done by hand below. If attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: the first lookup that returns null breaks out with id still holding that
    // view's ID, so only the first absent view in this order is reported. For example, a layout
    // lacking the card stops at resumeGameDialog and never looks for the image or toolbar.
    missingId: {
      id = R.id.recylerview;
      RecyclerView recylerview = ViewBindings.findChildViewById(rootView, id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.resumeGameDialog;
      CardView resumeGameDialog = ViewBindings.findChildViewById(rootView, id);
      if (resumeGameDialog == null) {
        break missingId;
      }

      id = R.id.savedGameImageView;
      ImageView savedGameImageView = ViewBindings.findChildViewById(rootView, id);
      if (savedGameImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException even when all four
      // children were found.
      return new ActivityMainBinding((FrameLayout) rootView, recylerview, resumeGameDialog,
          savedGameImageView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

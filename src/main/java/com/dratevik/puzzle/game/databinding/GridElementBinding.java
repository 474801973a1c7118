/*
 * Wraps a single grid cell layout: a ConstraintLayout root holding one ImageView. The
 * three-argument inflate lets a caller pass a parent for layout parameters while leaving
 * attachment off. bind looks up the image, throws if it is absent and otherwise builds the
 * binding.
 */
package com.dratevik.puzzle.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratevik.puzzle.game.R;

public final class GridElementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView gridImageview;

  private GridElementBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView gridImageview) {
    this.rootView = rootView;
    this.gridImageview = gridImageview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching; attachToParent set to true then needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.grid_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridElementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gridImageview;
      ImageView gridImageview = ViewBindings.findChildViewById(rootView, id);
      if (gridImageview == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException even though
      // the image was found.
      return new GridElementBinding((ConstraintLayout) rootView, gridImageview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

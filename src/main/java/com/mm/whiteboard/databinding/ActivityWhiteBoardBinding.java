/*
 * Inflates or binds the activity_white_board layout and checks that its FragmentContainerView with
 * id main exists before building the binding. Both inflate overloads funnel into bind, which looks
 * the child up, casts the root to ConstraintLayout and throws a NullPointerException naming the id
 * when the child is absent.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.R;

public final class ActivityWhiteBoardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  public ActivityWhiteBoardBinding(@NonNull ConstraintLayout root,
      @NonNull FragmentContainerView main) {
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityWhiteBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWhiteBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root, while a
    // non-null parent still supplies layout params; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_white_board, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWhiteBoardBinding bind(@NonNull View rootView) {
    // Every required child view must be present, otherwise the missing id is reported.
    int id;
    missingId: {
      id = R.id.main;
      FragmentContainerView main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      return new ActivityWhiteBoardBinding((ConstraintLayout) rootView, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binding whose root is a SquareFrameLayout kept in a public field and returned by getRoot as is.
 */
package com.mm.whiteboard.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.ui.SquareFrameLayout;

public final class ListItemImageBinding implements ViewBinding {
  @NonNull
  public SquareFrameLayout rootView;

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }
}

/*
 * Binding with a FrameLayout root stored in a public field, which getRoot returns to ViewBinding
 * callers.
 */
package com.mm.whiteboard.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IncludeDrawContentLayoutBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}

/*
 * Binding whose root is a single EditText, held in a public field and returned by getRoot.
 */
package com.mm.whiteboard.databinding;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopupSketchTextBinding implements ViewBinding {
  @NonNull
  public EditText rootView;

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }
}

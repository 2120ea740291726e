/*
 * Binds the two children of the activity_material_remote layout, a back control and the file list,
 * to typed fields. inflate inflates the layout and passes its root to bind. bind finds each child
 * by id and throws a NullPointerException naming the first one missing. The root is cast to
 * LinearLayout.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.R;

/**
 * Holds the views of R.layout.activity_material_remote, each found once when the binding is built.
 */
public final class ActivityMaterialRemoteBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final RecyclerView rvFileList;

  /**
   * No checks here; bind is the method that ensures both views exist.
   */
  public ActivityMaterialRemoteBinding(@NonNull LinearLayout rootView, @NonNull TextView ivBack,
      @NonNull RecyclerView rvFileList) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvFileList = rvFileList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMaterialRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaterialRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view joins parent only when attachToParent is true; otherwise parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_material_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaterialRemoteBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A null lookup jumps out of this block, past the return, with id naming the missing view.
    missingId: {
      id = R.id.ivBack;
      TextView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rvFileList;
      RecyclerView rvFileList = rootView.findViewById(id);
      if (rvFileList == null) {
        break missingId;
      }

      // Needs the layout's root element to be a LinearLayout, or the cast throws.
      return new ActivityMaterialRemoteBinding((LinearLayout) rootView, ivBack, rvFileList);
    }
    // The message carries the resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

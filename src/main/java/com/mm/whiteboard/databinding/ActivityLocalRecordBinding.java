/*
 * Binds the views of the activity_local_record layout to typed fields so callers reach them
 * without repeated lookups. The inflate methods build the view tree and hand its root to bind.
 * bind looks up the six required children by id in a fixed order and throws at the first one
 * absent, naming that id; otherwise it returns a binding that holds the root and all six children.
 * The root must be a LinearLayout, because bind casts it.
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
 * Holds the views of R.layout.activity_local_record, each found once when the binding is built.
 */
public final class ActivityLocalRecordBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final RecyclerView rvFileList;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCheck;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvMine;

  /**
   * Stores the views as given, with no checks of its own; bind is the path that has checked each
   * for null first.
   */
  public ActivityLocalRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView ivBack,
      @NonNull RecyclerView rvFileList, @NonNull TextView tvCancel, @NonNull TextView tvCheck,
      @NonNull TextView tvDelete, @NonNull TextView tvMine) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvFileList = rvFileList;
    this.tvCancel = tvCancel;
    this.tvCheck = tvCheck;
    this.tvDelete = tvDelete;
    this.tvMine = tvMine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated against parent so its layout params resolve, but it is added to parent
   * only when attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static ActivityLocalRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_local_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalRecordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the constructor call, so the
    // code after the block runs only for a missing view, with id still set to the one not found.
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

      id = R.id.tvCancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCheck;
      TextView tvCheck = rootView.findViewById(id);
      if (tvCheck == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = rootView.findViewById(id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvMine;
      TextView tvMine = rootView.findViewById(id);
      if (tvMine == null) {
        break missingId;
      }

      // This cast holds only while the layout's root element is a LinearLayout; any other root
      // type throws ClassCastException here.
      return new ActivityLocalRecordBinding((LinearLayout) rootView, ivBack, rvFileList, tvCancel,
          tvCheck, tvDelete, tvMine);
    }
    // getResourceName gives the package:type/name form of the numeric id, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

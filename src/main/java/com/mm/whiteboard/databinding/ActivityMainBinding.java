/*
 * Binds the views of the activity_main layout, three buttons and two text views, to typed fields
 * so screen code can reach them directly. Both inflate methods inflate the layout and pass its
 * root to bind. bind finds each child by id in declaration order and throws a NullPointerException
 * naming the first id it cannot find. The root must be a LinearLayout, because bind casts it.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.R;

/**
 * Holds the views of R.layout.activity_main, each found once when the binding is built.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnLocalRecord;

  @NonNull
  public final Button btnWhiteBoard;

  @NonNull
  public final Button btnWhiteBoardPort;

  @NonNull
  public final TextView ivLogout;

  @NonNull
  public final TextView tvName;

  /**
   * Assigns the views without checks; go through bind when the views come from a layout.
   */
  public ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnLocalRecord,
      @NonNull Button btnWhiteBoard, @NonNull Button btnWhiteBoardPort, @NonNull TextView ivLogout,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnLocalRecord = btnLocalRecord;
    this.btnWhiteBoard = btnWhiteBoard;
    this.btnWhiteBoardPort = btnWhiteBoardPort;
    this.ivLogout = ivLogout;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with the parent only for its layout params; it is attached afterwards
    // and only on request, and a request to attach needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // When a lookup returns null, execution breaks out of this block to the error code below, with
    // id holding the failed lookup.
    missingId: {
      id = R.id.btnLocalRecord;
      Button btnLocalRecord = rootView.findViewById(id);
      if (btnLocalRecord == null) {
        break missingId;
      }

      id = R.id.btnWhiteBoard;
      Button btnWhiteBoard = rootView.findViewById(id);
      if (btnWhiteBoard == null) {
        break missingId;
      }

      id = R.id.btnWhiteBoardPort;
      Button btnWhiteBoardPort = rootView.findViewById(id);
      if (btnWhiteBoardPort == null) {
        break missingId;
      }

      id = R.id.ivLogout;
      TextView ivLogout = rootView.findViewById(id);
      if (ivLogout == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view; the cast requires a LinearLayout root.
      return new ActivityMainBinding((LinearLayout) rootView, btnLocalRecord, btnWhiteBoard,
          btnWhiteBoardPort, ivLogout, tvName);
    }
    // Turns the failed id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

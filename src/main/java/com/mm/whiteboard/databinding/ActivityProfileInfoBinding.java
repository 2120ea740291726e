/*
 * Binds the views of the activity_profile_info layout: three LinearLayout rows, a header image and
 * text views held as tvName, tvGrade, tvSubject, tvCustom and tvVersion. inflate builds the view
 * tree and hands the root to bind. bind checks ten ids in a fixed order and builds the binding
 * only once every one is found. The first id that finds nothing is named in a NullPointerException
 * instead.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.R;

public final class ActivityProfileInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvGrade;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvCustom;

  @NonNull
  public final TextView tvVersion;

  public ActivityProfileInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull LinearLayout thirdLayout, @NonNull ImageView imageView, @NonNull TextView tvName,
      @NonNull TextView tvGrade, @NonNull TextView tvSubject, @NonNull TextView tvCustom,
      @NonNull TextView textView, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.imageView = imageView;
    this.tvName = tvName;
    this.tvGrade = tvGrade;
    this.tvSubject = tvSubject;
    this.tvCustom = tvCustom;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from the parent
    // while still returning the inflated root. Attaching, when asked, is a separate addView call.
    View root = inflater.inflate(R.layout.activity_profile_info, parent, false);
    if (attachToParent) {
      // A caller passing attachToParent as true must also pass a parent, since addView is called
      // on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Suppose first_layout and second_layout are found but third_layout is not. The break leaves
    // id equal to R.id.third_layout, that name goes into the error, and no later id is looked up.
    missingId: {
      id = R.id.first_layout;
      LinearLayout firstLayout = rootView.findViewById(id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.second_layout;
      LinearLayout secondLayout = rootView.findViewById(id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.third_layout;
      LinearLayout thirdLayout = rootView.findViewById(id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = R.id.header_start;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The text fields take their ids by position: tvName from first_text, tvGrade from
      // second_text, tvSubject from third_text, tvCustom from fourth_text and tvVersion from
      // fifth_text. Renaming any of these ids in the layout needs the matching change here.
      id = R.id.first_text;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView tvGrade = rootView.findViewById(id);
      if (tvGrade == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView tvSubject = rootView.findViewById(id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.fourth_text;
      TextView tvCustom = rootView.findViewById(id);
      if (tvCustom == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.fifth_text;
      TextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ActivityProfileInfoBinding((ConstraintLayout) rootView, firstLayout, secondLayout,
          thirdLayout, imageView, tvName, tvGrade, tvSubject, tvCustom, textView, tvVersion
          );
    }
    // getResourceName returns the full name in package:type/entry form for whichever id failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
